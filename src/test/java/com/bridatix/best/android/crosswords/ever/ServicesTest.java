/*
 * Exercises the app's background and account paths through Robolectric shadows: Play Games sign-in
 * and achievement steps, the daily reminder and its notification, the widget and vote screens, the
 * connectivity-driven OnlineNetworkChangeService with SettingsStore's day check, the preference
 * screen and per-key trackers. The static helpers reach the application, its alarm shadow, the
 * active network and a started service. Results are read back from the shadows' queues of started
 * activities, services, alarms and log lines, and taking an entry consumes it, so each check sees
 * what the preceding step produced.
 */
package com.bridatix.best.android.crosswords.ever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.privatra.rnk.ITSGLWPreferenceActivity;
import com.privatra.rnk.ITSGWidget;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ServicesTest extends AppTest {

    /**
     * The application Robolectric built from the manifest; applicationHandsOutOneTrackerPerKey
     * casts it to ITSGApplication.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The achievements screen that the activity opened last. */
    static Intent achievementsScreen(Activity activity) {
        // Consumes the next for-result launch and requires request code 5001; the returned intent
        // carries the steps bundle and the list of unlocked ids.
        IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, shown.requestCode);
        return shown.intent;
    }

    /**
     * A RESULT_OK carrying an account name signs in, and the shown name is the part before the @.
     * Solving one puzzle adds one step to achievement_im_done and unlocks the standard beginner
     * achievement; a second game, opened but not solved, leaves the steps where they were.
     */
    @Test
    public void playGamesSignInAchievementsSilentSignInAndSignOut() {
        MainActivity activity = startMenu();
        InitialMenuFragment menu = activity.mainMenuFragment;
        click(menu.playGamesBar);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "ann@example.com"));
        idle(1);
        assertEquals("ann", menu.playerNameText.getText().toString());
        String solvedId = activity.getString(R.string.achievement_im_done);
        click(menu.achievementsButton);
        int solvedBefore = achievementsScreen(activity).getBundleExtra(AchievementsClient.EXTRA_STEPS).getInt(solvedId);

        // showPuzzleList opens the English list directly, skipping the game-type popup; row 0
        // starts a game and revealSolution(null) completes it.
        menu.showPuzzleList(SettingsManager.Language.ENGLISH);
        idle(1);
        click(((ListView) menu.puzzleListPopup.getContentView().findViewById(R.id.puzzleListView)).getChildAt(0));
        activity.gameFragment.revealSolution(null);
        idle(1);
        click(activity.findViewById(R.id.game_menu_exit_achievements));
        Intent after = achievementsScreen(activity);
        assertEquals(solvedBefore + 1, after.getBundleExtra(AchievementsClient.EXTRA_STEPS).getInt(solvedId));
        assertTrue(after.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED)
                .contains(activity.getString(R.string.achievement_this_is_just_the_beginning_standard)));
        // Play next returns to the puzzle list; the game opened again from row 0 is not solved, so
        // the step count must not move.
        click(activity.findViewById(R.id.game_menu_exit_play_next));
        click(((ListView) menu.puzzleListPopup.getContentView().findViewById(R.id.puzzleListView)).getChildAt(0));
        click(activity.findViewById(R.id.game_menu_exit_achievements));
        Intent reopened = achievementsScreen(activity);
        assertEquals(solvedBefore + 1, reopened.getBundleExtra(AchievementsClient.EXTRA_STEPS).getInt(solvedId));
        assertFalse(reopened.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED)
                .contains(activity.getString(R.string.achievement_good_things_come_to_those_who_wait)));

        // Clearing the static playerId and starting anew checks that sign-in comes back without
        // the picker; a confirmed logout then signs out and restores tap_to_sign_in.
        MainActivity.playerId = "";
        MainActivity again = startMenu();
        assertEquals("ann", again.mainMenuFragment.playerNameText.getText().toString());
        click(again.mainMenuFragment.logoutButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertFalse(again.isSignedIn());
        assertEquals(again.getString(R.string.tap_to_sign_in), again.mainMenuFragment.playerNameText.getText().toString());
    }

    /**
     * Starting the menu schedules a reminder repeating daily; firing it posts a notification whose
     * content intent starts MainActivity, and the shown counter reaches 1.
     */
    @Test
    public void dailyReminderIsSetAtStartShownWhenDueAndOpensTheApp() throws Exception {
        MainActivity activity = startMenu();
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarms().fireAlarm(alarm);
        idle(0);
        Notification reminder = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // Sending the content PendingIntent is recorded by the application shadow, which is why
        // the started activity is read from app() rather than the activity.
        reminder.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, SettingsManager.getInstance(activity).getSuccessfullyShownNotifications());
    }

    /**
     * The widget's click view must carry an intent that starts MainActivity.
     */
    @Test
    public void widgetTapOpensTheApp() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        int id = shadowOf(manager).createWidget(ITSGWidget.class, R.layout.itsg_widget);
        shadowOf(manager).getViewFor(id).findViewById(R.id.itsg_widget_click).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Yes opens a view intent whose id query parameter is this package, no starts nothing, and
     * both finish; the Tracker log must hold the yes event first and the no event second, the
     * order the two activities ran in.
     */
    @Test
    public void voteYesOpensTheStorePageNoJustClosesBothTracked() {
        AskToVoteActivity yes = Robolectric.buildActivity(AskToVoteActivity.class).setup().get();
        yes.findViewById(R.id.btn_vote_yes).performClick();
        Intent store = shadowOf(yes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app().getPackageName(), store.getData().getQueryParameter("id"));
        assertTrue(yes.isFinishing());

        AskToVoteActivity no = Robolectric.buildActivity(AskToVoteActivity.class).setup().get();
        no.findViewById(R.id.btn_vote_no).performClick();
        assertNull(shadowOf(no).getNextStartedActivity());
        assertTrue(no.isFinishing());
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        assertTrue(hits.get(0).msg.contains("&el=Yes"));
        assertTrue(hits.get(1).msg.contains("&el=No"));
    }

    /**
     * null removes the active network; any type installs a connected NetworkInfo of that type.
     */
    static void network(Integer type) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static OnlineNetworkChangeService startService(Intent intent) {
        // create() then startCommand(0, 1) runs onStartCommand once with flags 0 and start id 1;
        // the intent may be null.
        return Robolectric.buildService(OnlineNetworkChangeService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * After the download-complete broadcast isRefreshNeeded is false. A connectivity broadcast on
     * Wi-Fi starts the service, which marks the first check done, stops itself and sets an alarm
     * about an hour ahead whose PendingIntent restarts the same service.
     */
    @Test
    public void networkChangeOnWifiRefreshesAndSchedulesDownloadDoneIsHandedOn() {
        SettingsStore store = SettingsStore.getInstance(app());
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(0);
        assertFalse(store.isRefreshNeeded());

        network(ConnectivityManager.TYPE_WIFI);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(OnlineNetworkChangeService.class.getName(), started.getComponent().getClassName());
        // now is taken before the service runs, so trigger minus now is at least one hour; the
        // extra minute absorbs the run's own time, e.g. a trigger 3 600 500 ms after now falls
        // inside the window.
        long now = System.currentTimeMillis();
        OnlineNetworkChangeService service = startService(started);
        assertTrue(store.isFirstCheckDone());
        assertTrue(shadowOf(service).isStoppedBySelf());
        ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        long wait = next.getTriggerAtMs() - now;
        assertTrue(wait >= AlarmManager.INTERVAL_HOUR && wait < AlarmManager.INTERVAL_HOUR + 60000);
        assertEquals(started.getComponent(), shadowOf(next.operation).getSavedIntent().getComponent());
    }

    /**
     * Without Wi-Fi the service stops at once, records no first check and sets no alarm. On Wi-Fi
     * the first run sets the alarm; the run that alarm triggers stops itself and leaves no alarm
     * behind.
     */
    @Test
    public void serviceRefreshesOnlyOnWifiAndAtMostHourly() {
        assertTrue(shadowOf(startService(null)).isStoppedBySelf());
        network(null);
        assertTrue(shadowOf(startService(null)).isStoppedBySelf());
        assertFalse(SettingsStore.getInstance(app()).isFirstCheckDone());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        startService(null);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        OnlineNetworkChangeService again = startService(shadowOf(app()).getNextStartedService());
        assertTrue(shadowOf(again).isStoppedBySelf());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * A new store needs a refresh and refresh() clears that. lastRefresh is kept as yyyyMMdd;
     * yesterday's value makes a refresh due, and so does the last day of the previous year, whose
     * month and day are not below today's, so the year must count.
     */
    @Test
    public void refreshIsNeededOnlyAfterAnEarlierDay() {
        SettingsStore store = SettingsStore.getInstance(app());
        assertTrue(store.isRefreshNeeded());
        store.refresh();
        assertFalse(store.isRefreshNeeded());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        SharedPreferences prefs = app().getSharedPreferences("SettingsStore", Context.MODE_PRIVATE);
        prefs.edit().putString("lastRefresh", new SimpleDateFormat("yyyyMMdd").format(day.getTime())).commit();
        assertTrue(store.isRefreshNeeded());
        prefs.edit().putString("lastRefresh", (day.get(Calendar.YEAR) - 1) + "1231").commit();
        assertTrue(store.isRefreshNeeded());
    }

    /**
     * Toggling the reminder row off empties the scheduled alarms, and toggling it on again sets a
     * daily repeating one.
     */
    @Test
    public void reminderToggledOffIsCancelledAndOnAgainIsSet() {
        MainActivity activity = startMenu();
        activity.mainMenuFragment.showSettingsPopup();
        View row = activity.mainMenuFragment.settingsPopup.getContentView().findViewById(R.id.initial_menu_settings_notifications);
        click(row);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        click(row);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().getIntervalMs());
    }

    /**
     * The screen starts without finishing; its private preferenceChangeListener is read by
     * reflection and must accept the value "on" by returning true.
     */
    @Test
    public void preferenceScreenOpensAndItsHandlerAcceptsAChange() throws Exception {
        ITSGLWPreferenceActivity screen = Robolectric.buildActivity(ITSGLWPreferenceActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        Field handler = ITSGLWPreferenceActivity.class.getDeclaredField("preferenceChangeListener");
        handler.setAccessible(true);
        assertTrue(((Preference.OnPreferenceChangeListener) handler.get(screen)).onPreferenceChange(new Preference(screen), "on"));
    }

    /**
     * getTracker caches per key: the same key returns the same instance, while different keys
     * return different ones.
     */
    @Test
    public void applicationHandsOutOneTrackerPerKey() {
        ITSGApplication application = (ITSGApplication) app();
        assertSame(application.getTracker(TrackerKey.APP_TRACKER), application.getTracker(TrackerKey.APP_TRACKER));
        assertNotSame(application.getTracker(TrackerKey.APP_TRACKER), application.getTracker(TrackerKey.GLOBAL_TRACKER));
        assertNotSame(application.getTracker(TrackerKey.GLOBAL_TRACKER), application.getTracker(TrackerKey.ECOMMERCE_TRACKER));
    }
}
