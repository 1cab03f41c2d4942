package com.bridatix.best.android.crosswords.ever;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Shared start of the app's tests: the singletons are dropped (their context belongs to an earlier
 * test), nobody is signed in, and startMenu runs MainActivity past its splash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    @Before
    public void resetState() throws Exception {
        // Each singleton keeps the context of the test that first asked for it. Clearing the
        // static field makes the next getInstance build one on this test's application. The field
        // must stay named instance.
        for (Class<?> c : new Class<?>[] {SettingsManager.class, SettingsStore.class, ServiceController.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // playerId is static and outlives a test; it is reset so no player carries over.
        MainActivity.playerId = "";
        GoogleSignIn.getClient(null, null).signOut();
        // Runs what is already due on the main looper, such as the sign-out, without moving the
        // clock.
        idle(0);
    }

    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** MainActivity as a user sees it: the splash has passed and the menu is shown. */
    static MainActivity startMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds of looper time are what this test relies on to pass the splash.
        idle(5);
        return activity;
    }

    /** Clicks a row or control and lets the posted work run. */
    static void click(View view) {
        view.performClick();
        idle(1);
    }

    static String text(View row) {
        // The row's text is its child at index 1.
        return ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
    }
}
