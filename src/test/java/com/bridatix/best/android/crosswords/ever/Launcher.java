/*
 * Boots MainActivity under Robolectric on a 360x640dp xhdpi screen with native graphics, runs the
 * main looper past the splash, prints every visible text in the main menu fragment's view tree,
 * then renders the whole window into a PNG under target.
 */
package com.bridatix.best.android.crosswords.ever;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts MainActivity, the splash passes, the menu's texts are printed and
 * the screen is drawn to target/screen.png. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five simulated seconds let delayed main-looper work run; read earlier, mainMenuFragment
        // may still be null and getView would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        printTexts(activity.mainMenuFragment.getView());

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view after setup() laid it out; createBitmap rejects
        // a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to target/screen.png");
    }

    private void printTexts(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, so nothing inside a hidden
        // container is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
