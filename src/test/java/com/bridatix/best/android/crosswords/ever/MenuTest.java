/*
 * Drives the main menu end to end under Robolectric: each test starts MainActivity, clicks buttons
 * and popup rows, and checks which popups show, the rows of the puzzle list, started intents,
 * dialogs and toasts. Puzzle progress is seeded through the fragment's puzzleManager before a list
 * is opened, and the looper is idled after saves and clicks so posted work has run before anything
 * is read. Started activities are popped from the shadow's queue one at a time, so each check
 * consumes the intent the preceding click produced.
 */
package com.bridatix.best.android.crosswords.ever;

import static com.bridatix.best.android.crosswords.ever.SettingsManager.Language.ENGLISH;
import static com.bridatix.best.android.crosswords.ever.SettingsManager.Language.SPANISH;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The main menu and its popups, then the rules they rest on. */
public class MenuTest extends AppTest {

    /**
     * The splash title must equal the itsg string with a half-size span, the tip must come from
     * tip_array, and the menu must still be null after idle(3) yet be visible, with the splash
     * GONE, after one more idle(1).
     */
    @Test
    public void startShowsSplashThenMenuAfterFourSeconds() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle(0) runs what is already posted without moving the clock, so the splash texts are
        // set while the menu is not yet shown.
        idle(0);
        Spanned title = (Spanned) ((TextView) a.findViewById(R.id.splash_layout_itsg_name)).getText();
        RelativeSizeSpan[] half = title.getSpans(0, title.length(), RelativeSizeSpan.class);
        assertEquals(a.getString(R.string.itsg), title.toString());
        // The first RelativeSizeSpan must halve the size and end at index 5; where it starts is
        // not checked.
        assertEquals(0.5f, half[0].getSizeChange(), 0);
        assertEquals(5, title.getSpanEnd(half[0]));
        String tip = ((TextView) a.findViewById(R.id.splash_layout_tip)).getText().toString();
        // The tip is only checked for membership, so any entry of tip_array passes.
        assertTrue(Arrays.asList(a.getResources().getStringArray(R.array.tip_array)).contains(tip));
        idle(3);
        assertNull(a.mainMenuFragment);
        idle(1);
        assertTrue(a.mainMenuFragment.isVisible());
        assertEquals(View.GONE, a.findViewById(R.id.splash_layout).getVisibility());
    }

    /**
     * English first asks for a game type and opens no list, while Spanish and Portuguese go
     * straight to their lists; rows read "<language> #<n>   <percent>%", Spanish starting at #1
     * but Portuguese at #65 then #64.
     */
    @Test
    public void playOpensLanguagesThenGameTypeOrTheListAtOnce() {
        InitialMenuFragment m = startMenu().mainMenuFragment;
        click(m.playButton);
        click(find(m.languagesPopup, R.id.initial_menu_btn_english));
        assertTrue(m.gameTypePopup.isShowing());
        assertFalse(m.languagesPopup.isShowing());
        assertNull(m.puzzleListPopup);
        // Back on the game-type popup returns to the menu so play can be pressed again;
        // puzzleListPopup stayed null because no list was opened.
        click(find(m.gameTypePopup, R.id.initial_menu_btn_back));
        click(m.playButton);
        click(find(m.languagesPopup, R.id.initial_menu_btn_spanish));
        assertEquals(100, list(m).getCount());
        assertEquals("Español #1   0%", row(m, 0));
        click(m.playButton);
        click(find(m.languagesPopup, R.id.initial_menu_btn_portuguese));
        assertEquals(65, list(m).getCount());
        assertEquals("Português #65   0%", row(m, 0));
        assertEquals("Português #64   0%", row(m, 1));
    }

    /**
     * A puzzle at 100% gets a check mark before its label, rows alternate odd and even backgrounds
     * starting with odd at row 0, the filter button hides completed puzzles, and back from the
     * list sets puzzleListPopup to null.
     */
    @Test
    public void puzzleListRowsAndPersistedHideCompletedRow() throws Exception {
        InitialMenuFragment m = startMenu().mainMenuFragment;
        m.puzzleManager.saveGridProgress(ENGLISH, 1, "", 100);
        m.puzzleManager.saveGridProgress(ENGLISH, 2, "", 40);
        openEnglish(m, R.id.initial_menu_game_type_standard);
        assertEquals("\u2713English #1   100%", row(m, 0));
        assertEquals("English #2   40%", row(m, 1));
        assertTrue(same(list(m).getChildAt(0).getBackground(), R.drawable.bg_puzzle_list_item_odd));
        assertTrue(same(list(m).getChildAt(1).getBackground(), R.drawable.bg_puzzle_list_item_even));
        click(find(m.puzzleListPopup, R.id.initial_menu_btn_filter));
        assertEquals("English #2   40%", row(m, 0));
        click(find(m.puzzleListPopup, R.id.initial_menu_btn_back));
        assertNull(m.puzzleListPopup);

        // After resetState and a new start the filter still reads hiding_completed and #1, saved
        // at 100%, stays hidden: the 399 rows are the 400 English puzzles less that one.
        resetState();
        m = startMenu().mainMenuFragment;
        openEnglish(m, R.id.initial_menu_game_type_standard);
        assertEquals(m.getString(R.string.hiding_completed), text(find(m.puzzleListPopup, R.id.initial_menu_btn_filter)));
        assertEquals(399, list(m).getCount());
    }

    /**
     * Six dailies over seven days give 42 rows; today's #1 shows its 50% and the date in the
     * device's short format, while the entry from eight days back is dropped: its percent reads 0
     * and dailyPuzzlesList keeps only today's id with its trailing comma.
     */
    @Test
    public void dailyListHasSevenDaysOfSixAndDropsOutdatedProgress() {
        MainActivity a = startMenu();
        InitialMenuFragment m = a.mainMenuFragment;
        int today = daily(0, 1);
        int old = daily(-8, 2);
        m.puzzleManager.saveGridProgress(ENGLISH, today, "", 50);
        m.puzzleManager.saveGridProgress(ENGLISH, old, "", 30);
        idle(2);
        openEnglish(m, R.id.initial_menu_game_type_daily);
        assertEquals(42, list(m).getCount());
        assertEquals("Daily puzzle " + DateFormat.getDateFormat(a).format(new Date()) + " #1   50%", row(m, 0));
        assertEquals(0, m.puzzleManager.getPercent(ENGLISH, old));
        assertEquals(today + ",", a.getSharedPreferences("dailyPuzzlesList", 0).getString("dailyPuzzlesList", ""));
    }

    /**
     * A confirmed reset shows the deleting snackbar, closes the popup and, after idle(1), zeros
     * both a standard and a daily puzzle; the daily count row flips 6 to 3 through a confirm whose
     * message names both counts; the notifications row cancels and then restores the alarm.
     */
    @Test
    public void settingsResetDailiesNotificationsPrivacyRateBack() {
        MainActivity a = startMenu();
        InitialMenuFragment m = a.mainMenuFragment;
        m.puzzleManager.saveGridProgress(SPANISH, 2, "", 60);
        m.puzzleManager.saveGridProgress(ENGLISH, daily(0, 3), "", 20);
        idle(2);
        click(m.settingsButton);
        PopupWindow p = m.settingsPopup;
        assertEquals("v2.6.92.85-gp", ((TextView) find(p, R.id.initial_menu_settings_version_name)).getText().toString());

        click(find(p, R.id.initial_menu_settings_reset_puzzles));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.deleting), ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(p.isShowing());
        idle(1);
        assertEquals(0, m.puzzleManager.getPercent(SPANISH, 2));
        assertEquals(0, m.puzzleManager.getPercent(ENGLISH, daily(0, 3)));

        // Rows are still found through p after reopening, so the settings popup is expected to be
        // the same object each time it opens.
        click(m.settingsButton);
        View dailies = find(p, R.id.initial_menu_settings_daily_count_config);
        assertEquals("Daily puzzles (6)", text(dailies));
        click(dailies);
        assertEquals("Change the number of daily puzzles from 6 to 3?", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Daily puzzles (3)", text(dailies));

        View notifications = find(p, R.id.initial_menu_settings_notifications);
        AlarmManager alarms = a.getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        click(notifications);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        click(notifications);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        // The latest dialog is captured first so assertNotSame proves the privacy row opened a new
        // dialog rather than a page; only after setInEeaOrUnknown(false) does the row start a view
        // intent for the policy file.
        Object consent = ShadowAlertDialog.getLatestAlertDialog();
        click(find(p, R.id.initial_menu_settings_privacy_policy));
        assertNotSame(consent, ShadowAlertDialog.getLatestAlertDialog());
        SettingsManager.setInEeaOrUnknown(false);
        click(find(p, R.id.initial_menu_settings_privacy_policy));
        assertEquals("https://files.example/privacy-policy.rtf", next(a).getDataString());

        click(find(p, R.id.initial_menu_settings_rate_app));
        assertRated(a);
        click(find(p, R.id.initial_menu_settings_back));
        assertFalse(p.isShowing());
    }

    /**
     * The install state decides each tile: sudoku is not installed, so its store page opens; quiz
     * has a launcher activity, which is started by component; hangman is a bare package with no
     * launcher activity, and no activity is started at all.
     */
    @Test
    public void moreGamesTilesOpenTheInstalledAppOrItsStorePage() {
        MainActivity a = startMenu();
        InitialMenuFragment m = a.mainMenuFragment;
        String quiz = a.getString(R.string.pakage_quiz);
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        ComponentName quizMain = new ComponentName(quiz, quiz + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(quizMain);
        pm.addIntentFilterForActivity(quizMain, launcher);
        pm.addPackage(a.getString(R.string.pakage_hangman));

        click(m.moreGamesButton);
        click(find(m.moreGamesPopup, R.id.mg_sudoku));
        assertEquals(store(a.getString(R.string.pakage_sudoku)), next(a).getDataString());
        click(find(m.moreGamesPopup, R.id.mg_quiz));
        assertEquals(quizMain, next(a).getComponent());
        click(find(m.moreGamesPopup, R.id.mg_hangman));
        assertNull(next(a));
        click(find(m.moreGamesPopup, R.id.initial_menu_btn_back));
        assertFalse(m.moreGamesPopup.isShowing());
    }

    /**
     * Share wraps an ACTION_SEND in a chooser whose text is share_text, one space, then this app's
     * store link; rate opens that store page and shows the thanks toast.
     */
    @Test
    public void shareSendsStoreLinkAndRateOpensStoreWithThanks() {
        MainActivity a = startMenu();
        click(a.mainMenuFragment.shareButton);
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.getString(R.string.share_text) + " " + store(a.getPackageName()), send.getStringExtra(Intent.EXTRA_TEXT));
        click(a.mainMenuFragment.rateButton);
        assertRated(a);
    }

    /**
     * The background colour picks the index: equal to colors[0] gives 0, anything else 1, and the
     * next assert then requires a match with colors[1]; the picture and the clicked store page
     * must use that same index in drawableIds and packageNames.
     */
    @Test
    public void houseAdShowsPictureOnItsColourAndOpensItsPage() {
        MainActivity a = startMenu();
        ImageView ad = a.mainMenuFragment.houseAdImage;
        int color = ((ColorDrawable) ad.getBackground()).getColor();
        int i = color == Color.parseColor(SettingsManager.colors[0]) ? 0 : 1;
        assertEquals(Color.parseColor(SettingsManager.colors[i]), color);
        assertTrue(same(ad.getDrawable(), SettingsManager.drawableIds[i]));
        click(ad);
        assertEquals(store(SettingsManager.packageNames[i]), next(a).getDataString());
    }

    /**
     * Back opens the rate popup with equal-width buttons. Yes rates without finishing, and a
     * second back hides the popup and finishes; on a fresh activity, no hides it and finishes at
     * once.
     */
    @Test
    public void backShowsRatePopupYesThanksNoOrSecondBackCloses() {
        MainActivity a = startMenu();
        a.onBackPressed();
        idle(0);
        assertTrue(a.ratePopup.isShowing());
        View popup = a.ratePopup.getContentView();
        assertEquals(popup.findViewById(R.id.btn_rate_me_yes).getWidth(), popup.findViewById(R.id.btn_rate_me_no).getWidth());
        click(popup.findViewById(R.id.btn_rate_me_yes));
        assertRated(a);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertFalse(a.ratePopup.isShowing());
        assertTrue(a.isFinishing());

        MainActivity b = startMenu();
        b.onBackPressed();
        click(b.ratePopup.getContentView().findViewById(R.id.btn_rate_me_no));
        assertFalse(b.ratePopup.isShowing());
        assertTrue(b.isFinishing());
    }

    /**
     * A count of 3 stored before start is honoured: the row shows 3, a declined confirm keeps it,
     * and the daily list has 21 rows, today's #1 to #3 in rows 0 to 2 and yesterday's #1 at row 3.
     */
    @Test
    public void savedDailiesCountShapesListNewestFirstAndNoKeepsIt() {
        // commit() writes synchronously, so the stored count is in place before startMenu builds
        // the activity that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ITSG_CW_settings", 0).edit().putInt("dailiesCurrentMaxCount", 3).commit();
        MainActivity a = startMenu();
        InitialMenuFragment m = a.mainMenuFragment;
        click(m.settingsButton);
        View dailies = find(m.settingsPopup, R.id.initial_menu_settings_daily_count_config);
        assertEquals("Daily puzzles (3)", text(dailies));
        click(dailies);
        assertEquals("Change the number of daily puzzles from 3 to 6?", answer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Daily puzzles (3)", text(dailies));
        click(find(m.settingsPopup, R.id.initial_menu_settings_back));

        openEnglish(m, R.id.initial_menu_game_type_daily);
        assertEquals(21, list(m).getCount());
        java.text.DateFormat style = DateFormat.getDateFormat(a);
        Calendar c = Calendar.getInstance();
        assertTrue(row(m, 2).endsWith(style.format(c.getTime()) + " #3   0%"));
        c.add(Calendar.DATE, -1);
        assertTrue(row(m, 3).endsWith(style.format(c.getTime()) + " #1   0%"));
    }

    /**
     * Looks the id up inside the popup's content view; the result is null when that layout has no
     * such view.
     */
    private static View find(PopupWindow p, int id) {
        return p.getContentView().findViewById(id);
    }

    /**
     * English is the language that asks for a game type, so this path clicks through all three
     * popups before a list opens.
     */
    private static void openEnglish(InitialMenuFragment m, int gameType) {
        click(m.playButton);
        click(find(m.languagesPopup, R.id.initial_menu_btn_english));
        click(find(m.gameTypePopup, gameType));
    }

    private static ListView list(InitialMenuFragment m) {
        return (ListView) find(m.puzzleListPopup, R.id.puzzleListView);
    }

    /**
     * A row's first child is taken as its label; getChildAt counts laid-out children, so only rows
     * on screen can be read.
     */
    private static String row(InitialMenuFragment m, int i) {
        return ((TextView) ((ViewGroup) list(m).getChildAt(i)).getChildAt(0)).getText().toString();
    }

    /** The daily seed yyyyMMddNN of today plus days. */
    private static int daily(int days, int n) {
        // The day offset may be negative to look back; with n = 3 the suffix is "03", so
        // single-digit n keeps the two-digit NN form.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + "0" + n);
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so comparing the states
     * shows which resource was used without comparing pixels.
     */
    private static boolean same(Drawable d, int id) {
        return d.getConstantState() == RuntimeEnvironment.getApplication().getDrawable(id).getConstantState();
    }

    /** Answers the latest confirm dialog; returns its message. */
    private static String answer(int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click because pressing a button dismisses the dialog;
        // idle(0) then lets the click's posted work finish.
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(button).performClick();
        idle(0);
        return message;
    }

    /**
     * Pops the oldest started activity not yet read, or null if none is left, so consecutive calls
     * see successive launches.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String store(String pkg) {
        return "https://market.android.com/details?id=" + pkg;
    }

    /** This app's store page opened, the thanks toast shown. */
    private static void assertRated(Activity a) {
        // This consumes the next started activity, so the store page must be the first launch
        // still pending.
        assertEquals(store(a.getPackageName()), next(a).getDataString());
        View thanks = ShadowToast.getLatestToast().getView().findViewById(R.id.text_thanks);
        assertEquals(a.getString(R.string.thanks), ((TextView) thanks).getText().toString());
    }
}
