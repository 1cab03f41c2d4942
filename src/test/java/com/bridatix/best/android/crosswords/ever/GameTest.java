/*
 * Robolectric tests that drive the crossword screen through its real menus and then check views,
 * stored preferences and logs. Each test starts from AppTest's reset state and usually opens a
 * puzzle through list and open, which click Play, a language and, for English only, Standard, then
 * the first row; daily instead adds a CrosswordGameFragment directly from a seed. The helpers
 * locate a cell by the grid's toIndex, press keyboard keys by tag, pick popup items by id and
 * answer the latest dialog. Every click idles the main looper, so posted work has run before the
 * next assertion.
 */
package com.bridatix.best.android.crosswords.ever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appbrain.AppBrainBanner;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The game screen, opened the way a user opens it, then the rules the game rests on. English
 * puzzle 1: SUMMER runs across row 3 from column 4, MOUNTAIN down column 6 from row 3, MOTH across
 * row 4, BLUE down column 8, OCEAN is the last across word, CLIMB the first down.
 */
public class GameTest extends AppTest {

    /**
     * list compares the chosen language with this id to decide whether the game-type popup has to
     * be passed before the puzzle list appears.
     */
    static final int ENGLISH = R.id.initial_menu_btn_english;
    /**
     * Clue of the across word through cell (3,6); several steps assert a return to it.
     */
    static final String SUMMER = "Warmest season of the year";

    /** Word selection, typing and the keys; progress kept, listed and restored; each loader. */
    @Test
    public void playsPuzzlesAndKeepsTheirProgress() {
        MainActivity a = startMenu();
        CrosswordGameFragment g = open(a, ENGLISH);
        // 13 is the English grid size that the full-grid loops below also iterate over.
        assertEquals(13, g.gridLayout.getChildCount());
        assertEquals(29, g.keyboardRow1.getChildCount() + g.keyboardRow2.getChildCount()
                + g.keyboardRow3.getChildCount());
        // The first tap on (3,6) selects across, so (3,4), the start of SUMMER, gets the word
        // highlight.
        click(cell(g, 3, 6));
        assertEquals(SUMMER, clue(g));
        assertEquals(R.drawable.game_cell_word_2, bg(cell(g, 3, 4)));
        // A second tap on the same cell turns the selection down, to MOUNTAIN.
        click(cell(g, 3, 6));
        assertEquals("Very high hill", clue(g));
        key(g, "KEYORIENTATIONH");
        assertEquals(SUMMER, clue(g));
        // With across restored, M lands in (3,6) and X in (3,7), leaving the cursor on (3,8),
        // which the pressed background shows.
        key(g, "M");
        key(g, "X");
        assertEquals(R.drawable.game_cell_pressed_2, bg(cell(g, 3, 8)));
        // Backspace on the empty (3,8) clears the cell before it, (3,7), and leaves the M at
        // (3,6).
        key(g, "KEYBACKSPACE");
        assertEquals("M", letter(g, 3, 6));
        assertEquals("", letter(g, 3, 7));
        // NEXT moves on to the following across word, MOTH on row 4.
        key(g, "KEYNEXT");
        assertEquals("Night insect drawn to a flame", clue(g));
        leave(a);

        ListView list = list(a, ENGLISH);
        // One correct letter is already enough for the row to show 1%, and reopening the row
        // restores that letter.
        assertEquals("English #1   1%", row(list, 0));
        click(list.getChildAt(0));
        assertEquals("M", letter(a.gameFragment, 3, 6));
        leave(a);

        g = open(a, R.id.initial_menu_btn_spanish);
        // The Spanish grid has 9 rows, against 13 for English.
        assertEquals(9, g.gridLayout.getChildCount());
        click(cell(g, 2, 0));
        assertEquals("Se bebe cuando hay sed", clue(g));
        leave(a);
        click(cell(open(a, R.id.initial_menu_btn_portuguese), 1, 10));
        assertEquals("Tempero branco do mar", clue(a.gameFragment));
        leave(a);
        // A daily seed goes through the online loader path instead of the bundled English puzzles.
        g = daily(a, 2026121201);
        click(cell(g, 2, 3));
        assertEquals("Round object that is kicked or thrown", clue(g));
    }

    /** The check-progress toggle paints correct cells; a solved grid shows the exit menu. */
    @Test
    public void checksProgressAndShowsTheExitMenuWhenSolved() {
        MainActivity a = startMenu();
        CrosswordGameFragment g = open(a, ENGLISH);
        // S at (3,4) is correct for SUMMER and X at (3,5) is wrong; tapping (4,0) moves the
        // selection off row 3 before the check is toggled.
        click(cell(g, 3, 4));
        key(g, "S");
        key(g, "X");
        click(cell(g, 4, 0));
        menu(g, R.id.game_menu_check_progress);
        // Only the correct cell is painted; the wrong X keeps the plain background.
        assertEquals(R.drawable.game_cell_correct_2, bg(cell(g, 3, 4)));
        assertEquals(R.drawable.game_cell_2, bg(cell(g, 3, 5)));
        // The toggle is persisted as autoCheckGrid, and a second toggle clears the painting.
        assertTrue(settings(a).getBoolean("autoCheckGrid", false));
        menu(g, R.id.game_menu_check_progress);
        assertEquals(R.drawable.game_cell_2, bg(cell(g, 3, 4)));

        // type skips blocks, so this fills every open cell with its solution letter, which solves
        // the grid.
        for (int r = 0; r < 13; r++)
            for (int c = 0; c < 13; c++)
                type(g, r, c, g.grid.solution[r][c]);
        assertEquals(View.VISIBLE, g.exitMenuLayout.getVisibility());
        // The timer reads as an hourglass followed by mm:ss, for example ⌛03:07.
        assertTrue(((TextView) g.rootView.findViewById(R.id.game_menu_exit_timer)).getText().toString()
                .matches("\u231b\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, g.rootView.findViewById(R.id.game_menu_exit_share).getVisibility());
        assertEquals(View.GONE, g.rootView.findViewById(R.id.game_menu_exit_achievements).getVisibility());
        click(g.rootView.findViewById(R.id.game_menu_exit_rate_me));
        // Rate me starts an activity whose data string ends with this app's package name.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith(a.getPackageName()));
        click(g.rootView.findViewById(R.id.game_menu_exit_back));
        assertEquals(View.GONE, g.exitMenuLayout.getVisibility());
        leave(a);

        ListView list = list(a, ENGLISH);
        // A solved puzzle's row gets a check-mark prefix and 100%.
        assertEquals("\u2713English #1   100%", row(list, 0));
        click(list.getChildAt(0));
        g = a.gameFragment;
        assertEquals(View.VISIBLE, g.exitMenuLayout.getVisibility());
        // Play next removes the game and shows the puzzle list again.
        click(g.rootView.findViewById(R.id.game_menu_exit_play_next));
        assertFalse(g.isAdded());
        assertTrue(a.mainMenuFragment.puzzleListPopup.isShowing());
    }

    /** Reveal a letter (first word when none is selected), the word, the whole solution. */
    @Test
    public void revealsALetterAWordAndTheSolution() {
        MainActivity a = startMenu();
        CrosswordGameFragment g = open(a, ENGLISH);
        // With no word selected, the revealed letter is B at (0,8), the first cell of BLUE.
        reveal(g, R.id.game_reveal_menu_letter);
        assertEquals("B", letter(g, 0, 8));
        assertEquals(1, filled(g));
        // Revealing the word fills the rest of BLUE down column 8, so four cells now hold letters
        // and (3,8) holds E.
        reveal(g, R.id.game_reveal_menu_word);
        assertEquals("E", letter(g, 3, 8));
        assertEquals(4, filled(g));
        reveal(g, R.id.game_reveal_menu_solution);
        // After revealing the solution, the user's serialised grid equals the solution's
        // serialised grid, and the stored percent reaches 100.
        assertEquals(g.grid.serializeGrid(false), g.grid.serializeGrid(true));
        assertEquals(View.VISIBLE, g.exitMenuLayout.getVisibility());
        assertEquals(100, grid(a).getInt("percent", 0));
    }

    /** Font and colour scheme are marked, stored, and rebuild the screen with the letters. */
    @Test
    public void changesFontAndColoursKeepingTheLetters() {
        MainActivity a = startMenu();
        CrosswordGameFragment g = open(a, ENGLISH);
        type(g, 3, 6, 'M');
        menu(g, R.id.game_menu_change_font);
        // Before any change, sans serif bold is the checked font.
        assertTrue(radioChecked(g, R.id.game_font_menu_sans_serif_bold));
        assertFalse(radioChecked(g, R.id.game_font_menu_serif));
        // Choosing serif redraws the cells with the serif family, keeps the typed M, and stores
        // fontType 3.
        pick(g.fontMenu, R.id.game_font_menu_serif);
        assertEquals("M", letter(g, 3, 6));
        assertEquals("serif", shadowOf(cell(g, 3, 6).getTypeface()).getFontDescription().getFamilyName());
        assertEquals(3, settings(a).getInt("fontType", 0));
        menu(g, R.id.game_menu_change_font);
        assertTrue(radioChecked(g, R.id.game_font_menu_serif));
        assertFalse(radioChecked(g, R.id.game_font_menu_sans_serif_bold));
        pick(g.fontMenu, R.id.game_font_menu_back);

        menu(g, R.id.game_menu_change_colors);
        // Before any change, palette 2 carries the visible mark.
        assertEquals(View.VISIBLE, mark(g, R.id.game_menu_change_colors_palette2));
        // Palette 4 is stored as colorScheme 4 and changes both the clue colour and the cell
        // drawables, while the typed M survives the rebuild.
        pick(g.colorMenu, R.id.game_menu_change_colors_palette4);
        assertEquals(4, settings(a).getInt("colorScheme", 0));
        assertEquals(0xFF666666, g.questionView.getCurrentTextColor());
        assertEquals(R.drawable.game_cell_4, bg(cell(g, 3, 7)));
        assertEquals("M", letter(g, 3, 6));
        menu(g, R.id.game_menu_change_colors);
        assertEquals(View.VISIBLE, mark(g, R.id.game_menu_change_colors_palette4));
        assertEquals(View.GONE, mark(g, R.id.game_menu_change_colors_palette2));
    }

    /** Reset asks first, quit asks and leaves, the back key asks the exit question. */
    @Test
    public void resetsQuitsAndAsksOnBack() {
        MainActivity a = startMenu();
        CrosswordGameFragment g = open(a, ENGLISH);
        type(g, 3, 6, 'M');
        menu(g, R.id.game_menu_exit_reset_game);
        // Declining the reset warning leaves the board as it was.
        answer(false, a.getString(R.string.reset_current_puzzle_warning));
        assertEquals("M", letter(g, 3, 6));
        menu(g, R.id.game_menu_exit_reset_game);
        // Confirming the reset clears every cell and removes the stored serial.
        answer(true, a.getString(R.string.reset_current_puzzle_warning));
        assertEquals(0, filled(g));
        assertEquals("", grid(a).getString("userGridSerial", ""));

        // The back key raises the exit warning; answering no keeps the game on screen.
        a.onBackPressed();
        answer(false, a.getString(R.string.exit_warning));
        assertTrue(g.isVisible());
        menu(g, R.id.game_menu_quit_game);
        // Confirming quit from the menu removes the game and shows the main menu again.
        answer(true, a.getString(R.string.exit_warning));
        assertFalse(g.isAdded());
        assertTrue(a.mainMenuFragment.isVisible());
    }

    /** The first game shows the help by itself, once; clue magnifier; help from the menu. */
    @Test
    public void magnifiesTheClueAndShowsHelp() {
        MainActivity a = startMenu();
        CrosswordGameFragment g = open(a, ENGLISH);
        String help = a.getString(R.string.how_to_play);
        // The help opens by itself on the first game, before any tap.
        assertEquals(help, magnified(g));
        pick(g.magnifierPopup, R.id.game_question_magnifier_back);
        assertNull(magnified(g));
        click(cell(g, 3, 6));
        // Tapping the question area magnifies the current clue, here SUMMER's.
        click(g.questionArea);
        assertEquals(SUMMER, magnified(g));
        pick(g.magnifierPopup, R.id.game_question_magnifier_back);
        menu(g, R.id.game_menu_help);
        assertEquals(help, magnified(g));
        pick(g.magnifierPopup, R.id.game_question_magnifier_back);
        leave(a);
        // On the second opening the help does not appear, so no magnifier popup is ever created.
        assertNull(open(a, ENGLISH).magnifierPopup);
    }

    /** Banner units 1, 2, 3 then the house banner; the menu opens with no interstitial; consent. */
    @Test
    public void fallsBackToTheHouseBannerAndAsksForConsent() {
        MainActivity a = startMenu();
        InterstitialManager before = a.adController;
        // startMenu shows the consent dialog; a yes answer replaces the ad controller with a new
        // one.
        answer(true, null);
        assertNotSame(before, a.adController);
        assertNotNull(a.adController);
        Dialog chosen = ShadowDialog.getLatestDialog();
        ShadowLog.clear();
        CrosswordGameFragment g = open(startMenu(), ENGLISH);
        // The latest dialog is still the consent dialog, so opening a fresh menu and a game showed
        // no other dialog.
        assertSame(chosen, ShadowDialog.getLatestDialog());
        // Two seconds let the banner units fail one after another; the unit number is the last
        // character of each AdBannerHelper loadAd log line.
        idle(2);
        List<String> units = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ITSG_CW"))
            if (item.msg.startsWith("AdBannerHelper loadAd call = "))
                units.add(item.msg.substring(item.msg.length() - 1));
        assertEquals(Arrays.asList("1", "2", "3"), units);
        ViewGroup banner = (ViewGroup) g.rootView.findViewById(R.id.bannerContainer);
        assertEquals(1, banner.getChildCount());
        // After units 1, 2 and 3, the container holds exactly one view, the AppBrain banner.
        assertTrue(banner.getChildAt(0) instanceof AppBrainBanner);
        g.optionsButton.performClick();
        idle(0);
        assertTrue(g.gameMenu.isShowing());

        // Resetting consent to UNKNOWN makes the next startMenu ask again, and this time the
        // answer is no.
        ConsentInformation.getInstance(a).setConsentStatus(ConsentStatus.UNKNOWN);
        a = startMenu();
        before = a.adController;
        answer(false, null);
        assertNotSame(before, a.adController);
        assertNotNull(a.adController);
    }

    /** A saved serial shorter than the grid cannot be restored: the puzzle starts again. */
    @Test
    public void shortSavedSerialResetsThePuzzle() {
        MainActivity a = startMenu();
        // A serial of two cells is far shorter than the 169 cells of a 13 by 13 grid, so it cannot
        // be restored.
        grid(a).edit().putString("userGridSerial", "S,U,").putInt("percent", 7).commit();
        CrosswordGameFragment g = open(a, ENGLISH);
        assertTrue(g.isVisible());
        assertEquals(0, filled(g));
        // The puzzle's whole preference file is cleared, including the stored percent of 7.
        assertTrue(grid(a).getAll().isEmpty());
    }

    /** A daily with no grid file (no May shard) throws GridLoadException; the game is removed. */
    @Test
    public void missingGridFileLeavesTheGame() throws Exception {
        MainActivity a = startMenu();
        try {
            // Seed 2026050101 falls in May; constructing the grid directly throws
            // GridLoadException.
            new CrosswordGrid(a, 1, 2026050101, 1000);
            fail();
        } catch (CrosswordGrid.GridLoadException expected) {
        }
        CrosswordGameFragment g = daily(a, 2026050101);
        // Through the fragment the same failure leaves grid null, removes the game and returns to
        // the main menu, leaving one back-stack entry.
        assertNull(g.grid);
        assertFalse(g.isAdded());
        assertTrue(a.mainMenuFragment.isVisible());
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A full grid with one wrong letter is not solved, and its percent is truncated below 100. */
    @Test
    public void fullGridWithAWrongLetterIsNotSolved() {
        MainActivity a = startMenu();
        CrosswordGameFragment g = open(a, ENGLISH);
        int total = 0;
        for (int r = 0; r < 13; r++)
            for (int c = 0; c < 13; c++)
                if (type(g, r, c, r == 10 && c == 6 ? 'X' : g.grid.solution[r][c]))
                    total++;
        // The exit menu layout was never inflated, so it is null rather than hidden.
        assertNull(g.exitMenuLayout);
        click(cell(g, 0, 8));
        // Integer division truncates the percent: for example, with 120 open cells, 119 * 100 /
        // 120 gives 99, never 100.
        assertEquals((total - 1) * 100 / total, grid(a).getInt("percent", -1));
    }

    /** NEXT past the last across word goes on to the first down word. */
    @Test
    public void nextWordPastTheLastSwitchesDirection() {
        MainActivity a = startMenu();
        CrosswordGameFragment g = open(a, ENGLISH);
        // (10,2) lies in OCEAN, the last across word, and NEXT from there reaches CLIMB, the first
        // down word.
        click(cell(g, 10, 2));
        assertEquals("Atlantic or Pacific, for example", clue(g));
        key(g, "KEYNEXT");
        assertEquals("Go up a ladder or a mountain", clue(g));
    }

    /** Play, the language and (English) Standard: the puzzle list. */
    static ListView list(MainActivity a, int language) {
        InitialMenuFragment m = a.mainMenuFragment;
        click(m.playButton);
        pick(m.languagesPopup, language);
        // Spanish and Portuguese go straight from the language to the puzzle list.
        if (language == ENGLISH)
            pick(m.gameTypePopup, R.id.initial_menu_game_type_standard);
        return (ListView) m.puzzleListPopup.getContentView().findViewById(R.id.puzzleListView);
    }

    /** Opens the first puzzle of the list. */
    static CrosswordGameFragment open(MainActivity a, int language) {
        click(list(a, language).getChildAt(0));
        return a.gameFragment;
    }

    /** A daily, added the way PuzzleListAdapter.openGrid adds it. */
    static CrosswordGameFragment daily(MainActivity a, int seed) {
        a.addFragment(CrosswordGameFragment.newInstance(1, seed, 2), R.anim.fade_in, R.anim.fade_out, true);
        // Idling lets the fragment transaction run, so gameFragment is set before it is read.
        idle(1);
        return a.gameFragment;
    }

    static String row(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.puzzle_list_view)).getText().toString();
    }

    static TextView cell(CrosswordGameFragment g, int row, int col) {
        // Cell views use the grid's toIndex value as their view id.
        return (TextView) g.rootView.findViewById(g.grid.toIndex(row, col));
    }

    static String letter(CrosswordGameFragment g, int row, int col) {
        return cell(g, row, col).getText().toString();
    }

    static String clue(CrosswordGameFragment g) {
        return g.questionView.getText().toString();
    }

    static void key(CrosswordGameFragment g, String tag) {
        // Each key view is tagged with its letter or with a name such as KEYNEXT or KEYBACKSPACE.
        click(g.rootView.findViewWithTag(tag));
    }

    /** Taps an open cell and types the letter; false for a block. */
    static boolean type(CrosswordGameFragment g, int row, int col, char letter) {
        // '.' marks a block in the solution; returning false lets callers count only the open
        // cells.
        if (g.grid.solution[row][col] == '.')
            return false;
        click(cell(g, row, col));
        key(g, "" + letter);
        return true;
    }

    static int filled(CrosswordGameFragment g) {
        int n = 0;
        for (int r = 0; r < g.grid.size; r++)
            for (int c = 0; c < g.grid.size; c++)
                if (letter(g, r, c).length() > 0)
                    n++;
        return n;
    }

    static int bg(View view) {
        // Compares backgrounds by the drawable resource they were created from, as Robolectric
        // records it.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void pick(PopupWindow popup, int id) {
        click(popup.getContentView().findViewById(id));
    }

    static void menu(CrosswordGameFragment g, int item) {
        click(g.optionsButton);
        pick(g.gameMenu, item);
    }

    static void reveal(CrosswordGameFragment g, int item) {
        menu(g, R.id.game_menu_reveal_menu);
        pick(g.revealMenu, item);
    }

    static boolean radioChecked(CrosswordGameFragment g, int item) {
        // A font row's first child is its radio image, and the row is checked when that image was
        // created from the checked drawable.
        ImageView radio = (ImageView) ((ViewGroup) g.fontMenu.getContentView().findViewById(item)).getChildAt(0);
        return shadowOf(radio.getDrawable()).getCreatedFromResId() == R.drawable.ic_radio_button_checked;
    }

    static int mark(CrosswordGameFragment g, int palette) {
        // A palette row's second child is the selection mark; its visibility tells which palette
        // is current.
        return ((ViewGroup) g.colorMenu.getContentView().findViewById(palette)).getChildAt(1).getVisibility();
    }

    static String magnified(CrosswordGameFragment g) {
        // Null means either that no magnifier was ever created or that it has been dismissed.
        if (g.magnifierPopup == null || !g.magnifierPopup.isShowing())
            return null;
        return ((TextView) g.magnifierPopup.getContentView().findViewById(R.id.game_question_magnifier_text))
                .getText().toString();
    }

    /** Answers the dialog on screen, after checking its message when one is given. */
    static void answer(boolean yes, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (message != null)
            assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button and button2 its negative one.
        click(dialog.findViewById(yes ? android.R.id.button1 : android.R.id.button2));
    }

    static void leave(MainActivity a) {
        // Back raises the exit warning, and confirming it leaves the game.
        a.onBackPressed();
        answer(true, null);
    }

    static SharedPreferences settings(MainActivity a) {
        return a.getSharedPreferences("ITSG_CW_settings", 0);
    }

    /** The stored progress of English puzzle 1. */
    static SharedPreferences grid(MainActivity a) {
        return a.getSharedPreferences("grid1_1", 0);
    }
}
