/*
 * Runs one crossword puzzle screen. It builds a square grid of cell views and a three-row
 * on-screen keyboard inside the inflated layout, loads saved letters into both the CrosswordGrid
 * model and the cells, and turns cell taps and key presses into updates of the two. A tap on an
 * enabled cell selects it and its word, rechecks every white cell through checkGrid and saves
 * progress through SettingsManager. A letter key writes into the model and the view, then moves to
 * the next empty cell or the next word start. Option, font, colour, reveal and magnifier popups
 * are built on first use and then reused. When checkGrid finds every white cell correct, it clears
 * the selection and shows an in-layout exit menu that reports achievements at most once per
 * fragment instance.
 */
package com.bridatix.best.android.crosswords.ever;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A StageFragment whose puzzle state lives in two places kept in step by hand: the letters in
 * grid.userGrid and the text of the matching cell TextViews. Code that writes a letter sets both,
 * as the key handler, loadGame and revealSelectedCell do. checkGrid reads only the grid arrays and
 * repaints the views from them, and saves serialize only the grid.
 */
public class CrosswordGameFragment extends StageFragment {

    /**
     * Puzzle language code from the newInstance arguments; onCreate turns it into a Language, and
     * Play Next passes it back to the puzzle list.
     */
    int languageId;
    /**
     * Puzzle seed. Together with the language it keys the saved serial and percent in
     * SettingsManager, and CrosswordGrid loads the puzzle from it.
     */
    int seed;
    /**
     * Compared with the daily grid type code to choose which achievement set a solve counts
     * toward; also logged with every analytics event and passed back on Play Next.
     */
    int gridType;
    /**
     * Share of white cells holding the solution letter, 0 to 100 by integer division, recomputed
     * at the end of each checkGrid and stored with each save.
     */
    private int progressPercent;
    SettingsManager.Language language;

    /**
     * Set by bindViews from the inflated layout; the methods that style or fill these views rely
     * on onCreateView having run first.
     */
    View stageView;
    LinearLayout questionArea;
    ScrollView questionScroll;
    LinearLayout gridLayout;
    LinearLayout keyboardRow1;
    LinearLayout keyboardRow2;
    LinearLayout keyboardRow3;
    TextView questionView;

    /**
     * Found in rootView the first time showExitMenu sets up the menu. Non-null means it is already
     * set up, and resetGame clears it so the menu is prepared again.
     */
    LinearLayout exitMenuLayout;
    /**
     * Check-progress icon inside the game menu popup, looked up once by refreshCheckProgress and
     * then reused.
     */
    ImageView checkProgressIcon;
    /**
     * Base analytics parameters filled in onCreateView. Each logged event clones it and adds its
     * own Screen and details, so the base stays as first built.
     */
    Bundle analyticsBundle;
    SettingsManager settings;

    /**
     * Puzzle model: solution and user letters as size by size char arrays, where '.' marks blank
     * cells in the solution and empty cells in the user grid, plus the mapping between (row, col)
     * and cell view ids.
     */
    CrosswordGrid grid;
    /**
     * View ids of the cells in the currently selected word, used for highlighting in selectCell
     * and as the cells filled by revealWord.
     */
    ArrayList<Integer> selectedCellIds = new ArrayList<>();
    /**
     * Cell that typed letters go into; null means no selection, and key presses other than Next
     * are then ignored.
     */
    private TextView selectedCell = null;
    /**
     * Wall-clock time when onCreateView finished setup; it stays 0 until then, and showExitMenu
     * uses 0 to skip the timer and the achievement report.
     */
    long startTimeMillis;
    /**
     * Milliseconds the game menu is held back while an interstitial is shown.
     */
    final int popupDelayMs = 1000;
    /**
     * Handed to CrosswordGrid, which encodes each cell's view id with it.
     */
    final int cellIdStride = 1000;
    /**
     * Counters refreshed by checkGrid: white cells, white cells matching the solution, and white
     * cells holding any letter.
     */
    private int totalCellCount = 0;
    private int correctCellCount = 0;
    private int filledCellCount = 0;
    /**
     * Modes for setCellBackground: the alternate mode paints the correct-cell background, and any
     * other value the plain one.
     */
    private final int defaultFillMode = 0;
    private final int alternateFillMode = 1;
    /**
     * Cleared by any choice in the reveal menu; a solve with it still true counts toward the
     * unassisted achievements and the time awards.
     */
    boolean noRevealsUsed = true;
    /**
     * Cleared on the first achievement report, so showExitMenu reports at most once per fragment
     * instance.
     */
    private boolean achievementsPending = true;

    /**
     * Popups start null, are created on first show and are then kept, so their listeners are wired
     * once and later shows only refresh the state they display.
     */
    View optionsButton = null;
    PopupWindow gameMenu = null;
    PopupWindow fontMenu = null;
    PopupWindow revealMenu = null;
    PopupWindow colorMenu = null;
    PopupWindow magnifierPopup = null;

    /**
     * Tags of the non-letter keys. createKey uppercases every key tag, so these values must
     * already be uppercase for the click handler's comparisons to match.
     */
    final String keyNext = "KEYNEXT";
    final String keyBackspace = "KEYBACKSPACE";
    final String keyOrientationH = "KEYORIENTATIONH";
    final String keyOrientationV = "KEYORIENTATIONV";

    /**
     * Stores the three puzzle parameters under the argument keys that onCreate reads back; the
     * keys in both places must stay identical.
     */
    public static CrosswordGameFragment newInstance(int languageId, int seed, int gridType) {
        CrosswordGameFragment fragment = new CrosswordGameFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("intLanguage", languageId);
        bundle.putInt("intSeed", seed);
        bundle.putInt("intGridType", gridType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Walks the view tree depth first and sets tf on every TextView leaf. Buttons are TextViews,
     * so keys and menu labels change too, and nested groups are searched recursively.
     */
    private void applyTypeface(ViewGroup layout, Typeface tf)
    {
        int childCount = layout.getChildCount();
        for (int index = 0; index < childCount; index++)
        {
            View nextChild = layout.getChildAt(index);
            if (nextChild instanceof ViewGroup) {
                applyTypeface((ViewGroup) nextChild, tf);
            } else if (nextChild instanceof TextView) {
                ((TextView) nextChild).setTypeface(tf);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Reads the puzzle parameters from the arguments; if there are none, the ids stay 0 and
     * language stays null.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            languageId = getArguments().getInt("intLanguage");
            seed = getArguments().getInt("intSeed");
            gridType = getArguments().getInt("intGridType");
            language = SettingsManager.Language.fromCode(languageId);
        }
    }

    /**
     * Builds the whole screen in a fixed order. The views must be bound before the keyboard rows
     * are filled, the grid model must load before buildGrid creates its cells, and the cells must
     * exist before loadGame writes letters into them. Font, colours and the first checkGrid follow
     * so saved letters are painted, and the clock starts last.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_game, viewGroup, false);
        // The banner helper works on the inflated root; no reference to it is kept here.
        new AdBannerHelper(getActivity(), rootView);
        mainActivity = (MainActivity) getActivity();
        settings = SettingsManager.getInstance(mainActivity);

        bindViews();
        buildKeyboard();

        analyticsBundle = new Bundle();
        analyticsBundle.putString("Store", "Google Play");
        analyticsBundle.putString("Language", SettingsManager.Language.fromCode(languageId).toString());
        analyticsBundle.putInt("Game_Type", gridType);
        analyticsBundle.putInt("Color_Scheme", settings.getColorScheme());
        analyticsBundle.putInt("Font_Type", settings.getFontType());
        analyticsBundle.putInt("Seed", seed);
        analyticsBundle.putBoolean("Auto_Check_Grid", settings.isAutoCheckGrid());

        // Cloned so the Screen key added here never enters the shared base bundle.
        Bundle fragmentErrorLog = (Bundle) analyticsBundle.clone();
        fragmentErrorLog.putString("Screen", "Game");
        mainActivity.analytics.logEvent("Start_Puzzle", fragmentErrorLog);

        // If the puzzle cannot be loaded, the view is returned without a grid or game state, and
        // the activity is asked to remove this fragment.
        try{
            grid = new CrosswordGrid(mainActivity, languageId, seed, cellIdStride);
        } catch (CrosswordGrid.GridLoadException gle) {
            Log.w("ITSG_CW", "Error_Attaching_Game_Fragment");
            mainActivity.analytics.logEvent("Error_Attaching_Game_Fragment", fragmentErrorLog);
            mainActivity.removeFragmentWithAnim(this, R.anim.fade_in, R.anim.fade_out);
            return rootView;
        }

        // Any exception while restoring, such as a serial with too few entries, discards the saved
        // grid through resetGame, which deletes it and reattaches this fragment.
        buildGrid();
        try{
            Log.w("ITSG_CW", "loadGame");
            loadGame();
        } catch (Exception ex) {
            Log.w("ITSG_CW", "resetGame");
            resetGame();
        }
        // Applied to the whole root after the cells and keys exist, so they get the stored font
        // too.
        setFontType((ViewGroup) rootView, settings.getFontType());
        applyColorScheme();
        // Paints the restored letters according to the auto-check setting. If the loaded grid is
        // already fully correct, this also opens the exit menu, before startTimeMillis is set.
        checkGrid(settings.isAutoCheckGrid());
        startTimeMillis = System.currentTimeMillis();

        //Display help dialog here.
        if(settings.consumeShowHelp())
        {
            // When consumeShowHelp returns true, the how-to-play text opens in the magnifier popup
            // right after setup.
            mainActivity.analytics.logEvent("Auto_Show_Help", fragmentErrorLog);
            showMagnifier(getString(R.string.how_to_play));
        }
        return rootView;
    }

    /**
     * Maps the stored font code to a typeface and applies it to every TextView under container.
     * Codes outside 1 to 8 fall back to normal sans serif, the same as code 1. showFontMenu and
     * changeFont use the same codes.
     */
    public void setFontType(ViewGroup container, int fontStyle){
        Typeface typeface;
        switch (fontStyle) {
            case 1: //Sans Serif
                typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                break;
            case 2: //Casual
                typeface = Typeface.create("casual", Typeface.NORMAL);
                break;
            case 3: //Serif
                typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                break;
            case 4: //Monospace
                typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
                break;
            case 5: //Bold Sans Serif
                typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                break;
            case 6: //Bold Casual
                typeface = Typeface.create("casual", Typeface.BOLD);
                break;
            case 7: //Bold Serif
                typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                break;
            case 8: //Bold Monospace
                typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
                break;
            default:
                typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                break;
        }
        applyTypeface(container, typeface);
    }

    /**
     * If adController.showInterstitial() returns true, the popup is handed to adController through
     * setPopup rather than dismissed here. Otherwise it is dismissed only when non-null and
     * showing, so a second call on a closed popup does nothing.
     */
    public void dismissPopup(PopupWindow popup){
        if(mainActivity.adController.showInterstitial())
        {
            mainActivity.adController.setPopup(popup);
        } else if(popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Colours the fixed parts of the screen from settings.currentColors. Grid cells and keys take
     * their colours when addGridCell and createKey create them, and cells are repainted on each
     * checkGrid.
     */
    private void applyColorScheme() {
        stageView.setBackgroundColor(settings.currentColors.backgroundColor);
        optionsButton.setBackgroundResource(settings.currentColors.menuButtonRes);
        questionArea.setBackgroundColor(settings.currentColors.hintColor);
        questionView.setTextColor(settings.currentColors.textColor);
        keyboardRow1.setBackgroundColor(settings.currentColors.borderColor);
        keyboardRow2.setBackgroundColor(settings.currentColors.borderColor);
        keyboardRow3.setBackgroundColor(settings.currentColors.borderColor);
    }

    void bindViews()
    {
        optionsButton = rootView.findViewById(R.id.btnShowOptMenu);
        questionView = (TextView) rootView.findViewById(R.id.questionLayout);
        questionScroll = (ScrollView) rootView.findViewById(R.id.questionScroll);
        gridLayout = (LinearLayout) rootView.findViewById(R.id.gridLayout);
        keyboardRow1 = (LinearLayout) rootView.findViewById(R.id.keyboardLayout1);
        keyboardRow2 = (LinearLayout) rootView.findViewById(R.id.keyboardLayout2);
        keyboardRow3 = (LinearLayout) rootView.findViewById(R.id.keyboardLayout3);
        stageView = rootView.findViewById(R.id.stage);
        questionArea = (LinearLayout) rootView.findViewById(R.id.questionArea);

        // Clue text is 6 percent of screen width in pixels, with side padding of 3 percent; on a
        // 1080 px wide screen that is 64.8 px text and 32 px padding after the int cast.
        questionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth()*0.06f);
        int padding = (int) (SettingsManager.getScreenWidth() * 0.03f);
        questionView.setPadding(padding, 0, padding, 0);
        // One listener serves four views. The options button opens the menu. The question area,
        // its scroll view and the clue text open the magnifier with an empty string, which makes
        // it show the current clue.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( view == optionsButton)
                {
                    showOptionsMenu(view);
                } else {
                    showMagnifier("");
                }
                Log.w("ITSG_CW","questionAreaClick - "+view.getId());
            }
        };
        questionArea.setOnClickListener(listener);
        optionsButton.setOnClickListener(listener);
        questionView.setOnClickListener(listener);
        questionScroll.setOnClickListener(listener);
    }

    /**
     * Creates size rows of size cells. Each row's view id is its row index so addGridCell can find
     * it again, and each cell's id comes from grid.toIndex. Cells whose solution is '.' are
     * disabled as soon as they are added.
     */
    void buildGrid() {
        int rows = grid.size;
        int cols = grid.size;
        for(int row = 0; row < rows; ++row) {
            addGridRow(row);
            for(int col = 0; col < cols; ++col) {
                addGridCell(row, grid.toIndex(row, col));
                if(grid.solution[row][col] == '.') {
                    disableCell(grid.toIndex(row, col));
                }
            }
        }
    }

    /**
     * Height 0 with weight 1 gives every row an equal share of gridLayout's height.
     */
    void addGridRow(int rId) {
        LinearLayout row = new LinearLayout(mainActivity);
        row.setId(rId);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1.0f;
        row.setLayoutParams(params);
        row.setOrientation(LinearLayout.HORIZONTAL);
        gridLayout.addView(row);
    }

    /**
     * Finds the row by the id addGridRow gave it. Width 0 with weight 1 splits the row equally
     * among its cells. Text size is 3.6 percent of screen height, for example 69.12 px on a 1920
     * px tall screen.
     */
    private void addGridCell(int rId, int cId) {
        LinearLayout row = (LinearLayout) rootView.findViewById(rId);
        TextView cell = new TextView(mainActivity);
        cell.setId(cId);
        cell.setSoundEffectsEnabled(false);

        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenHeight()*0.036f);
        cell.setTextColor(settings.currentColors.keyTextColor);
        params.weight = 1.0f;
        cell.setPadding(0, 0, 0, 0);
        cell.setLayoutParams(params);
        cell.setBackgroundResource(settings.currentColors.cellRes);
        row.addView(cell);
        // Clicks on disabled (blank) cells are ignored. An enabled cell is selected, then saved
        // without another checkGrid, because selectCell has just run one and refreshed
        // progressPercent. performClick from other methods also lands here.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView cellClick = (TextView)view;
                if(cellClick.isEnabled()) {
                    selectCell(cellClick);
                    saveGame(false, false);
                }
            }
        });
    }

    /**
     * Order matters. checkGrid first repaints every white cell, wiping the previous word's
     * highlight. Then the cells returned by grid.getWordCells get the word background, and the
     * tapped cell gets the pressed background on top. The clue text is refreshed last.
     */
    public void selectCell(TextView cell) {

        Log.w("ITSG_CW","SelectWord");
        checkGrid(settings.isAutoCheckGrid());
        selectedCellIds = grid.getWordCells(cell.getId());

        //Color Selected Cell
        for(int cId : selectedCellIds) {
            rootView.findViewById(cId).setBackgroundResource(settings.currentColors.wordCellRes);
        }

        selectedCell = cell;
        selectedCell.setBackgroundResource(settings.currentColors.pressedCellRes);
        updateQuestionText();
    }

    /**
     * Only alternateFillMode chooses the correct-cell background; every other value, including
     * defaultFillMode, gives the plain cell background.
     */
    public void setCellBackground(TextView view, int colorMode) {
        if(colorMode == alternateFillMode) {
            view.setBackgroundResource(settings.currentColors.correctCellRes);
        } else {
            view.setBackgroundResource(settings.currentColors.cellRes);
        }
    }

    /**
     * Counts and repaints all white cells and reports whether the puzzle is solved. With showWrong
     * true, cells matching the solution get the correct-cell background, and a fully correct grid
     * clears the selection and shows the exit menu. With false, every white cell gets the plain
     * background, but once every white cell is filled it reruns itself with true. Example: 120
     * white cells, 110 filled, 90 correct gives progressPercent 75 and no recheck.
     */
    public boolean checkGrid(boolean showWrong) {

        Log.w("ITSG_CW","checkGrid");
        totalCellCount = 0;
        correctCellCount = 0;
        filledCellCount = 0;
        boolean complete = false;

        for(int r = 0; r < grid.size; ++r) {
            for(int c = 0; c < grid.size; ++c) {
                if(grid.solution[r][c] != '.') {
                    totalCellCount++;
                    // An empty user cell holds '.', the same marker a blank solution cell uses.
                    if(grid.userGrid[r][c] != '.') {
                        filledCellCount++;
                    }
                    TextView cell = (TextView) rootView.findViewById(grid.toIndex(r,c));
                    // An empty user cell holds '.', which never equals a white cell's solution
                    // letter, so empty cells are painted and counted like wrong ones.
                    if(grid.solution[r][c] != grid.userGrid[r][c]) {
                        setCellBackground(cell, defaultFillMode);
                    } else {
                        correctCellCount++;
                        if(showWrong) {
                            setCellBackground(cell, alternateFillMode);
                        } else {
                            setCellBackground(cell, defaultFillMode);
                        }
                    }
                }
            }
        }
        if(showWrong) {
            if(correctCellCount == totalCellCount) {
                clearSelection();
                showExitMenu();
                complete = true;
            }
        } else {
            if(filledCellCount == totalCellCount){
                // The selection is dropped before the recursive check. The recursive call resets
                // and recounts every counter and supplies the result, so the percent below uses
                // its counts.
                selectedCell = null;
                complete = checkGrid(true);
            }
        }
        // Integer division truncates: 89 correct of 120 gives 74, not 74.17.
        progressPercent = (correctCellCount*100) / totalCellCount;
        return complete;
    }

    public void onPuzzleChanged(){

    }

    // Moves the selection to the first cell of the next word in the current direction;
    // past the last word the direction is switched and the search starts over.
    public void selectNextCell() {
        // Scans forward from the selected cell for the next word start and selects it with
        // performClick, which runs the cell's listener, a select plus a save. Across, a start is a
        // white cell whose left neighbour is blank, or which lies in column 0, and whose right
        // neighbour is white; cells in the last column never qualify. Down swaps rows and columns.
        // The selected cell itself is skipped. Reaching the bottom-right cell flips
        // grid.acrossDirection and restarts with no selection.
        if(selectedCell != null) {
            int row = grid.toRow(selectedCell.getId());
            int col = grid.toCol(selectedCell.getId());
            boolean found = false;
            if(grid.acrossDirection)
            {
                while(row < grid.size){
                    while(col < grid.size){
                        // Word start after a blank. In a row whose solution reads . . C A T, the
                        // scan stops at C, unless C is the selected cell.
                        if(selectedCell.getId() != grid.toIndex(row,col) && col > 0 &&
                                grid.solution[row][col - 1] == '.' &&
                                col < grid.size - 1 &&
                                grid.solution[row][col + 1] != '.' &&
                                grid.solution[row][col] != '.') {
                            ((TextView) rootView.findViewById(grid.toIndex(row,col))).performClick();
                            found = true;
                            break;
                        }
                        // Column 0 has no left neighbour, so a white first cell with a white right
                        // neighbour starts a word without further checks.
                        if(col == 0 &&
                                selectedCell.getId() != grid.toIndex(row,col) &&
                                grid.solution[row][col] != '.' &&
                                col < grid.size - 1 &&
                                grid.solution[row][col + 1] != '.') {
                            ((TextView) rootView.findViewById(grid.toIndex(row,col))).performClick();
                            found = true;
                            break;
                        }
                        // Reached only when no word start was found after the selection. The
                        // direction flip makes the recursive call search the other direction from
                        // the top-left.
                        if(row == grid.size - 1 && col == grid.size - 1){
                            grid.acrossDirection = !grid.acrossDirection;
                            selectedCell = null;
                            selectNextCell();
                        }
                        ++col;
                    }
                    // found is set only after a start was clicked; otherwise the scan continues at
                    // column 0 of the next row.
                    if(found) {
                        return;
                    }
                    ++row;
                    col = 0;
                }
            }
            else
            {
                while(col < grid.size){
                    while(row < grid.size){
                        // The same test turned through a right angle: a white cell with a blank
                        // above, or lying in row 0, and a white cell below starts a down word.
                        if(selectedCell.getId() != grid.toIndex(row,col) && row > 0 &&
                                grid.solution[row - 1][col] == '.' &&
                                row < grid.size - 1 &&
                                grid.solution[row + 1][col] != '.' &&
                                grid.solution[row][col] != '.') {
                            ((TextView) rootView.findViewById(grid.toIndex(row,col))).performClick();
                            found = true;
                            break;
                        }
                        if(row == 0 &&
                                selectedCell.getId() != grid.toIndex(row,col) &&
                                grid.solution[row][col] != '.' &&
                                row < grid.size - 1 &&
                                grid.solution[row + 1][col] != '.') {
                            ((TextView) rootView.findViewById(grid.toIndex(row,col))).performClick();
                            found = true;
                            break;
                        }
                        if(row == grid.size - 1 && col == grid.size - 1){
                            grid.acrossDirection = !grid.acrossDirection;
                            selectedCell = null;
                            selectNextCell();
                        }
                        ++row;
                    }
                    if(found) {
                        return;
                    }
                    ++col;
                    row = 0;
                }
            }
        } else {
            // With nothing selected, the top-left cell is clicked if it is white. Otherwise the
            // loop steps one cell at a time in the current direction, wrapping to the next row
            // across or the next column down, and clicks the first white cell. Example: across,
            // with (0,0) and (0,1) blank, it clicks (0,2).
            if (grid.solution[0][0] != '.'){
                rootView.findViewById(grid.toIndex(0, 0)).performClick();
            } else {
                int row = 0, col = 0;
                boolean keepSearching = true;
                do {
                    if (grid.acrossDirection && col < grid.size - 1) {
                        ++col;
                    } else if (grid.acrossDirection && col == grid.size - 1 && row < grid.size - 1) {
                        ++row;
                        col = 0;
                    } else if (!grid.acrossDirection && row < grid.size - 1) {
                        ++row;
                    } else if (!grid.acrossDirection && row == grid.size - 1 && col < grid.size - 1) {
                        ++col;
                        row = 0;
                    }
                    if (grid.solution[row][col] != '.') {
                        rootView.findViewById(grid.toIndex(row, col)).performClick();
                        keepSearching = false;
                    }
                } while (keepSearching);
            }
        }
    }
    /**
     * Moves on after a letter is written: to the cell id from grid.findNextEmptyCell when it is
     * above 0, otherwise to the next word start. A selected cell is required, since its id is read
     * first.
     */
    public void advanceAfterEntry(){
        int nextCell = grid.findNextEmptyCell(selectedCell.getId());
        if(nextCell > 0) {
            rootView.findViewById(nextCell).performClick();
        } else {
            selectNextCell();
        }
    }

    /**
     * The scroll is reset so the new clue is shown from its first line.
     */
    private void updateQuestionText() {
        questionView.setText(grid.getClue());
        questionScroll.scrollTo(0, 0);
    }

    /**
     * Fills the three keyboard rows with 10, 10 and 9 keys. Backspace has weight 2, so each row
     * adds up to 10 weight units and keys match in width across rows. The arrays rows and layout
     * are indexed in step.
     */
    void buildKeyboard(){
        String[][] layout = new String[3][10];
        layout[0] = new String[]{"q","w","e","r","t","y","u","i","o","p"};
        layout[1] = new String[]{"a","s","d","f","g","h","j","k","l", keyOrientationH};
        layout[2] = new String[]{keyNext,"z","x","c","v","b","n","m", keyBackspace};
        LinearLayout[] rows = new LinearLayout[3];
        rows[0] = keyboardRow1;
        rows[1] = keyboardRow2;
        rows[2] = keyboardRow3;
        for(int i = 0; i <= 2; ++i) {
            try{
                for(int j = 0; j < layout[i].length; ++j) {
                    Button keyboardButton = createKey(layout[i][j]);
                    rows[i].addView(keyboardButton);
                }
            } catch (Exception ex) {
                // skip the rest of this row
            }
        }
    }
    /**
     * Builds one key whose tag is the uppercased layout entry. The click handler reads the tag,
     * not the text, so special keys work without visible text. Letter keys display their letter;
     * special keys show only a background taken from the current colour scheme.
     */
    Button createKey(String btnChar) {
        btnChar = btnChar.toUpperCase(Locale.ENGLISH);
        Button keyboardKey = new Button(mainActivity);
        keyboardKey.setSoundEffectsEnabled(false);
        keyboardKey.setTag(btnChar);
        keyboardKey.setGravity(Gravity.CENTER);
        keyboardKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenHeight()*0.038f);
        keyboardKey.setTextColor(settings.currentColors.keyTextColor);

        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);

        params.weight = btnChar.equals(keyBackspace) ? 2 : 1;
        params.setMargins(0, 0, 0, 0);
        keyboardKey.setLayoutParams(params);

        int buttonBackgroundResource = settings.currentColors.keyRes;
        if(btnChar.equals(keyBackspace)) {
            buttonBackgroundResource = settings.currentColors.backspaceKeyRes;
        } else if (btnChar.equals(keyNext)) {
            buttonBackgroundResource = settings.currentColors.nextKeyRes;
        } else if (btnChar.equals(keyOrientationH)) {
            buttonBackgroundResource = settings.currentColors.orientationHRes;
        } else {
            keyboardKey.setText(btnChar);
        }

        keyboardKey.setBackgroundResource(buttonBackgroundResource);
        keyboardKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button clickedButton = (Button) view;
                // Concatenating with an empty string turns the tag into a String, including the
                // orientation tags swapped at runtime.
                String action = "" + clickedButton.getTag();

                // Next works even with no selection, because selectNextCell then starts from the
                // top-left cell.
                if (keyNext.equals(action)) {
                    selectNextCell();
                } else if (selectedCell != null &&
                        (keyOrientationH.equals(action) ||
                                keyOrientationV.equals(action))) {
                    // The orientation key swaps its own tag and icon between H and V, and only
                    // while a cell is selected. Selecting the enabled selected cell again
                    // recomputes the highlighted word and the clue.
                    int orientationButtonResource;
                    if (keyOrientationH.equals(action)) {
                        clickedButton.setTag(keyOrientationV);
                        orientationButtonResource = settings.currentColors.orientationVRes;
                    } else {
                        clickedButton.setTag(keyOrientationH);
                        orientationButtonResource = settings.currentColors.orientationHRes;
                    }
                    clickedButton.setBackgroundResource(orientationButtonResource);
                    if(selectedCell.isEnabled()) {
                        selectCell(selectedCell);
                    }
                } else if (selectedCell != null) {
                    // Backspace on an empty cell first jumps to the previous filled cell from
                    // findPrevFilledCell, if its id is above 0. performClick makes that cell the
                    // selection, so the clearing below removes its letter. On a filled cell it
                    // just clears that cell. Either way the grid gets '.' and the view gets empty
                    // text.
                    if (keyBackspace.equals(action)) {
                        String content = "" + selectedCell.getText();
                        if("".equals(content)) {
                            int prevCell = grid.findPrevFilledCell(selectedCell.getId());
                            if(prevCell > 0){
                                rootView.findViewById(prevCell).performClick();
                            }
                        }
                        grid.setLetter(selectedCell.getId(), '.');
                        selectedCell.setText("");
                    } else {
                        // The tag is already uppercase. The letter goes into both the grid and the
                        // view, and the check and save come from the listener of the cell that
                        // advanceAfterEntry clicks.
                        char typedLetter = view.getTag().toString().toUpperCase(Locale.US).charAt(0);
                        grid.setLetter(selectedCell.getId(), typedLetter);
                        selectedCell.setText("" + typedLetter);
                        advanceAfterEntry();
                    }
                }
            }
        });
        return keyboardKey;
    }

    /**
     * Sets the check-progress icon from the stored auto-check setting, then repaints the grid
     * under that setting and returns it. The icon is looked up once, inside the view passed on the
     * first call, which is the game menu's content view.
     */
    private boolean refreshCheckProgress(View view) {
        if(checkProgressIcon == null) {
            checkProgressIcon = (ImageView) view.findViewById(R.id.ic_check_progress);
        }
        boolean highlightErrors = settings.isAutoCheckGrid();
        int drawableResource;
        if(highlightErrors){
            drawableResource = R.drawable.ic_grid_on;
        } else {
            drawableResource = R.drawable.ic_grid_off;
        }
        final Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(getActivity(),
                drawableResource);
        checkProgressIcon.setImageDrawable(drawable);
        // Clicking the selected cell runs its listener: selectCell rechecks the grid with the
        // current setting and re-highlights the word, and the game is saved. With no selection
        // only the grid is rechecked.
        if(selectedCell != null) {
            selectedCell.performClick();
            selectedCell.performClick();
        } else{
            checkGrid(highlightErrors);
        }
        return highlightErrors;
    }


    /**
     * Shows the exit confirmation and returns true in every case; the fragment is removed only
     * through the dialog's yes button.
     */
    public boolean handleBack() {
        showExitWarning();
        return true;
    }

    /**
     * Yes removes this fragment with slow fades; no only closes the dialog. After show(), the
     * message and buttons are resized relative to screen width: message 5.4 percent, buttons 4.5
     * percent, in the accent colour, and the window is 95 percent of the width.
     */
    private void showExitWarning() {

        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(mainActivity)
                .setMessage(mainActivity.getString(R.string.exit_warning))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mainActivity.removeFragmentWithAnim(CrosswordGameFragment.this,
                                R.anim.fade_in_slow,
                                R.anim.fade_out_slow);
                    }
                }).setNegativeButton(android.R.string.no, null).show();

        TextView dialogMessage = (TextView) alertDialog.findViewById(android.R.id.message);
        TextView positiveButton = (TextView) alertDialog.findViewById(android.R.id.button1);
        TextView negativeButton = (TextView) alertDialog.findViewById(android.R.id.button2);
        dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SettingsManager.getScreenWidth()*0.045f*1.2f);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SettingsManager.getScreenWidth()*0.045f);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SettingsManager.getScreenWidth()*0.045f);
        positiveButton.setTextColor(getResources().getColor(R.color.colorAccentDark));
        negativeButton.setTextColor(getResources().getColor(R.color.colorAccentDark));
        Window window = alertDialog.getWindow();
        window.setLayout((int) (SettingsManager.getScreenWidth() * 0.95), LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a full-screen popup with enlarged text: the given text, or the current clue when
     * showText is empty. The popup, its back button and their sizes are set up once; later calls
     * reuse them and only reset the text, size and font before showing.
     */
    public void showMagnifier(String showText){

        LinearLayout backButton;

        if(magnifierPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View magnifierPopupLayout = layoutInflater.inflate(R.layout.popup_game_question_magnifier, null);

            magnifierPopup = new PopupWindow(magnifierPopupLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            magnifierPopup.setFocusable(true);
            magnifierPopup.setAnimationStyle(R.style.AnimationQuestionMagnifier);
            magnifierPopup.setBackgroundDrawable(new ColorDrawable());
            magnifierPopup.setOutsideTouchable(true);

            TextView magnifierText = (TextView) magnifierPopupLayout.findViewById(R.id.game_question_magnifier_text);
            backButton = (LinearLayout) magnifierPopupLayout.findViewById(R.id.game_question_magnifier_back);

            backButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int)(SettingsManager.getScreenHeight()*0.075)));

            // Paddings scale with screen height: 0.9 percent around the back icon and four times
            // that around the text. A 1920 px tall screen gives 17 px and 68 px after the int
            // cast.
            int padding = (int)(SettingsManager.getScreenHeight()*0.009);
            int textPadding = padding*4;
            magnifierText.setPadding(textPadding, textPadding, textPadding, textPadding);
            backButton.getChildAt(0).setPadding(padding, padding, padding, padding);

            magnifierText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth()*0.08f);
            ((TextView) backButton.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth()*0.06f);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(magnifierPopup);
                }
            });
        }
        View magnifierPopupLayout = magnifierPopup.getContentView();
        TextView textView = (TextView) magnifierPopupLayout.findViewById(R.id.game_question_magnifier_text);

        // A clue uses 4 percent of screen height and other text, such as the help, 3.1 percent.
        // Both replace the width-based size set when the popup was built.
        if (showText.equals("")) {
            textView.setText(questionView.getText());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenHeight()*0.04f);
        } else {
            textView.setText(showText);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenHeight()*0.031f);
        }

        // Applied to the text's parent on every show, so each TextView around the text uses the
        // font stored at that moment.
        setFontType((ViewGroup) textView.getParent(), settings.getFontType());
        magnifierPopup.showAtLocation((View) mainActivity.findViewById(R.id.main_activity_layout_stage), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Logs the click, then opens the game menu after popupDelayMs when
     * adController.showInterstitial() returns true, or with no delay otherwise.
     */
    public void showOptionsMenu(final View view) {
        Bundle errorLog = (Bundle) analyticsBundle.clone();
        errorLog.putString("Screen", "Game_Options_Menu");
        mainActivity.analytics.logEvent("Click_Show_Game_Options_Menu", errorLog);

        int showDelay = mainActivity.adController.showInterstitial() ? popupDelayMs : 0;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameMenu();
            }
        }, showDelay);
    }

    /**
     * Builds the options popup on first use: it sizes its nine rows relative to the screen and
     * wires each row's action. Rows that open another popup show it first and dismiss this menu
     * 250 ms later. Every show also starts the highlight animation on the reveal row's icon.
     */
    public void showGameMenu(){
        // Each opening of the menu asks the activity for a silent sign-in.
        mainActivity.signInSilently();
        LinearLayout rateMeLayout;
        LinearLayout checkProgressLayout;
        LinearLayout showRevealMenuLayout;
        LinearLayout showChangeFontMenuLayout;
        LinearLayout showChangeColorsMenuLayout;
        LinearLayout resetGameLayout;
        LinearLayout quitGameLayout;
        LinearLayout showHelpLayout;
        LinearLayout backLayout;

        if(gameMenu == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View gameMenuLayout = layoutInflater.inflate(R.layout.popup_game_menu, null);

            gameMenu = new PopupWindow(gameMenuLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            gameMenu.setFocusable(true);
            gameMenu.setAnimationStyle(R.style.AnimationSlideMenu);
            gameMenu.setBackgroundDrawable(new ColorDrawable());
            gameMenu.setOutsideTouchable(true);

            LinearLayout gameMenuContainer = (LinearLayout) gameMenuLayout.findViewById(R.id.game_menu);

            rateMeLayout = (LinearLayout) gameMenuLayout.findViewById(R.id.game_menu_exit_rate_me);
            checkProgressLayout = (LinearLayout) gameMenuLayout.findViewById(R.id.game_menu_check_progress);
            showRevealMenuLayout = (LinearLayout) gameMenuLayout.findViewById(R.id.game_menu_reveal_menu);
            showChangeFontMenuLayout = (LinearLayout) gameMenuLayout.findViewById(R.id.game_menu_change_font);
            showChangeColorsMenuLayout = (LinearLayout) gameMenuLayout.findViewById(R.id.game_menu_change_colors);
            resetGameLayout = (LinearLayout) gameMenuLayout.findViewById(R.id.game_menu_exit_reset_game);
            quitGameLayout = (LinearLayout) gameMenuLayout.findViewById(R.id.game_menu_quit_game);
            showHelpLayout = (LinearLayout) gameMenuLayout.findViewById(R.id.game_menu_help);
            backLayout = (LinearLayout) gameMenuLayout.findViewById(R.id.game_menu_exit_back);

            // Side padding is 10 percent of width. Each row is 7.5 percent of screen height tall,
            // with a margin of 1 percent of width above and below, and all rows share one
            // LayoutParams object. On 1080 by 1920 that is 108 px padding, 144 px rows and 10 px
            // margins.
            int screenOffset = (int) (SettingsManager.getScreenWidth()*0.1);
            gameMenuContainer.setPadding(screenOffset, 0, screenOffset, 0);

            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (int)(SettingsManager.getScreenHeight()*0.075));
            int itemMargin = (int)(SettingsManager.getScreenWidth()*0.01);
            itemLayoutParams.setMargins(0,itemMargin,0,itemMargin);
            rateMeLayout.setLayoutParams(itemLayoutParams);
            checkProgressLayout.setLayoutParams(itemLayoutParams);
            showRevealMenuLayout.setLayoutParams(itemLayoutParams);
            showChangeFontMenuLayout.setLayoutParams(itemLayoutParams);
            showChangeColorsMenuLayout.setLayoutParams(itemLayoutParams);
            resetGameLayout.setLayoutParams(itemLayoutParams);
            quitGameLayout.setLayoutParams(itemLayoutParams);
            showHelpLayout.setLayoutParams(itemLayoutParams);
            backLayout.setLayoutParams(itemLayoutParams);

            int padding = (int)(SettingsManager.getScreenHeight()*0.009);

            // Child 0 of each row is its icon and child 1 its label; the casts here and below
            // depend on the layout keeping that order.
            rateMeLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            checkProgressLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            showRevealMenuLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            showChangeFontMenuLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            showChangeColorsMenuLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            resetGameLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            quitGameLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            showHelpLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            backLayout.getChildAt(0).setPadding(padding, padding, padding, padding);

            float textSize = SettingsManager.getScreenWidth() * 0.06f;
            ((TextView) rateMeLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) checkProgressLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) showRevealMenuLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) showChangeFontMenuLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) showChangeColorsMenuLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) resetGameLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) quitGameLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) showHelpLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) backLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            rateMeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rate row logs the click and opens the activity's thanks popup, leaving
                    // this menu open.
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Options_Menu");
                    mainActivity.analytics.logEvent("Click_Rate_App", errorLog);
                    mainActivity.showThanksPopup();
                }
            });
            checkProgressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The setting is flipped before refreshCheckProgress reads it, so the icon and
                    // grid colours follow the new value.
                    boolean enabled = !settings.isAutoCheckGrid();
                    settings.setAutoCheckGrid(enabled);
                    // The clicked row view is passed, but the icon is already cached from the
                    // first showing, so no lookup in it is needed.
                    boolean showMessage = refreshCheckProgress(view);
                    // A snackbar appears only when checking was switched on.
                    if (showMessage) {
                        showSnackbar(getString(R.string.check_progress_toast));
                    }
                    dismissPopup(gameMenu);

                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Options_Menu");
                    errorLog.putBoolean("Check_Progress", enabled);
                    mainActivity.analytics.logEvent("Click_Check_Progress", errorLog);
                }
            });
            showRevealMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reveal menu is shown first and the game menu is dismissed 250 ms later,
                    // so the two overlap briefly; the font, colour and help rows do the same.
                    showRevealMenu();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissPopup(gameMenu);
                        }
                    }, 250);

                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Options_Menu");
                    mainActivity.analytics.logEvent("Click_Show_Reveal_Menu", errorLog);
                }
            });
            showChangeFontMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFontMenu();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissPopup(gameMenu);
                        }
                    }, 250);

                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Options_Menu");
                    mainActivity.analytics.logEvent("Click_Show_Change_Font_Menu", errorLog);
                }
            });
            showChangeColorsMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showColorMenu();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissPopup(gameMenu);
                        }
                    }, 250);

                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Options_Menu");
                    mainActivity.analytics.logEvent("Click_Show_Change_Colors_Menu", errorLog);
                }
            });
            resetGameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Options_Menu");
                    mainActivity.analytics.logEvent("Click_Reset_Puzzle", errorLog);
                    // Opens the reset confirmation and closes this menu; nothing is reset until
                    // the dialog's yes button.
                    showResetDialog(view);
                    dismissPopup(gameMenu);
                }
            });
            quitGameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Options_Menu");
                    mainActivity.analytics.logEvent("Click_Quit_Game", errorLog);
                    // This menu stays open here; showQuitDialog dismisses it before showing the
                    // exit warning.
                    showQuitDialog(view);
                }
            });
            showHelpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Options_Menu");
                    mainActivity.analytics.logEvent("Click_Show_help", errorLog);
                    showMagnifier(getString(R.string.how_to_play));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissPopup(gameMenu);
                        }
                    }, 250);
                }
            });
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Options_Menu");
                    mainActivity.analytics.logEvent("Click_Back", errorLog);
                    dismissPopup(gameMenu);
                }
            });
            // Sets the check-progress icon for the first showing. This also repaints the grid,
            // because refreshCheckProgress rechecks it.
            refreshCheckProgress(gameMenu.getContentView());
        }
        // Shown over the activity's stage view and filling the screen; the reveal icon is looked
        // up again below because the local row references exist only during the first build.
        gameMenu.showAtLocation((View) mainActivity.findViewById(R.id.main_activity_layout_stage), Gravity.NO_GRAVITY, 0, 0);
        ImageView highlightIcon = (ImageView) ((LinearLayout) gameMenu.getContentView().findViewById(R.id.game_menu_reveal_menu)).getChildAt(0);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.highlight);
        highlightIcon.startAnimation(animation);
    }

    /**
     * Font popup built on first use with the same sizing as the game menu. Each row dismisses the
     * menu and passes its fixed code to changeFont: plain sans serif, casual, serif and monospace
     * are 1 to 4, and their bold forms 5 to 8.
     */
    public void showFontMenu(){
        LinearLayout sansSerifBoldLayout;
        LinearLayout casualBoldLayout;
        LinearLayout serifBoldLayout;
        LinearLayout monospaceBoldLayout;
        LinearLayout sansSerifLayout;
        LinearLayout casualLayout;
        LinearLayout serifLayout;
        LinearLayout monospaceLayout;
        LinearLayout backLayout;
        if(fontMenu == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View fontMenuLayout = layoutInflater.inflate(R.layout.popup_game_font_menu, null);

            fontMenu = new PopupWindow(fontMenuLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            fontMenu.setFocusable(true);
            fontMenu.setAnimationStyle(R.style.AnimationSlideMenu);
            fontMenu.setBackgroundDrawable(new ColorDrawable());
            fontMenu.setOutsideTouchable(true);

            LinearLayout fontMenuContainer = (LinearLayout) fontMenuLayout.findViewById(R.id.game_font_menu);

            sansSerifBoldLayout = (LinearLayout) fontMenuLayout.findViewById(R.id.game_font_menu_sans_serif_bold);
            casualBoldLayout = (LinearLayout) fontMenuLayout.findViewById(R.id.game_font_menu_casual_bold);
            serifBoldLayout = (LinearLayout) fontMenuLayout.findViewById(R.id.game_font_menu_serif_bold);
            monospaceBoldLayout = (LinearLayout) fontMenuLayout.findViewById(R.id.game_font_menu_monospace_bold);
            sansSerifLayout = (LinearLayout) fontMenuLayout.findViewById(R.id.game_font_menu_sans_serif);
            casualLayout = (LinearLayout) fontMenuLayout.findViewById(R.id.game_font_menu_casual);
            serifLayout = (LinearLayout) fontMenuLayout.findViewById(R.id.game_font_menu_serif);
            monospaceLayout = (LinearLayout) fontMenuLayout.findViewById(R.id.game_font_menu_monospace);
            backLayout = (LinearLayout) fontMenuLayout.findViewById(R.id.game_font_menu_back);

            int screenOffset = (int) (SettingsManager.getScreenWidth()*0.1);
            fontMenuContainer.setPadding(screenOffset, 0, screenOffset, 0);

            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (int)(SettingsManager.getScreenHeight()*0.075));
            int itemMargin = (int)(SettingsManager.getScreenWidth()*0.01);
            itemLayoutParams.setMargins(0,itemMargin,0,itemMargin);
            sansSerifBoldLayout.setLayoutParams(itemLayoutParams);
            casualBoldLayout.setLayoutParams(itemLayoutParams);
            serifBoldLayout.setLayoutParams(itemLayoutParams);
            monospaceBoldLayout.setLayoutParams(itemLayoutParams);
            sansSerifLayout.setLayoutParams(itemLayoutParams);
            casualLayout.setLayoutParams(itemLayoutParams);
            serifLayout.setLayoutParams(itemLayoutParams);
            monospaceLayout.setLayoutParams(itemLayoutParams);
            backLayout.setLayoutParams(itemLayoutParams);

            int padding = (int)(SettingsManager.getScreenHeight()*0.009);

            sansSerifBoldLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            casualBoldLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            serifBoldLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            monospaceBoldLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            sansSerifLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            casualLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            serifLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            monospaceLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            backLayout.getChildAt(0).setPadding(padding, padding, padding, padding);

            float textSize = SettingsManager.getScreenWidth() * 0.06f;
            ((TextView) sansSerifBoldLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) casualBoldLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) serifBoldLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) monospaceBoldLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) sansSerifLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) casualLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) serifLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) monospaceLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) backLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            sansSerifBoldLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(fontMenu);
                    changeFont(5);
                }
            });
            casualBoldLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(fontMenu);
                    changeFont(6);
                }
            });
            serifBoldLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(fontMenu);
                    changeFont(7);
                }
            });
            monospaceBoldLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(fontMenu);
                    changeFont(8);
                }
            });
            sansSerifLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(fontMenu);
                    changeFont(1);
                }
            });
            casualLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(fontMenu);
                    changeFont(2);
                }
            });
            serifLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(fontMenu);
                    changeFont(3);
                }
            });
            monospaceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(fontMenu);
                    changeFont(4);
                }
            });
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(fontMenu);
                }
            });
        }
        // The radio icons are refreshed on every show, so only the stored font's row is checked; a
        // stored code outside 1 to 8 leaves every row unchecked.
        int currentFont = settings.getFontType();

        ((ImageView) ((LinearLayout) fontMenu.getContentView()
                .findViewById(R.id.game_font_menu_sans_serif))
                .getChildAt(0)).setImageResource(currentFont == 1 ?
                R.drawable.ic_radio_button_checked :
                R.drawable.ic_radio_button_unchecked);
        ((ImageView) ((LinearLayout) fontMenu.getContentView()
                .findViewById(R.id.game_font_menu_casual))
                .getChildAt(0)).setImageResource(currentFont == 2 ?
                R.drawable.ic_radio_button_checked :
                R.drawable.ic_radio_button_unchecked);
        ((ImageView) ((LinearLayout) fontMenu.getContentView()
                .findViewById(R.id.game_font_menu_serif))
                .getChildAt(0)).setImageResource(currentFont == 3 ?
                R.drawable.ic_radio_button_checked :
                R.drawable.ic_radio_button_unchecked);
        ((ImageView) ((LinearLayout) fontMenu.getContentView()
                .findViewById(R.id.game_font_menu_monospace))
                .getChildAt(0)).setImageResource(currentFont == 4 ?
                R.drawable.ic_radio_button_checked :
                R.drawable.ic_radio_button_unchecked);
        ((ImageView) ((LinearLayout) fontMenu.getContentView()
                .findViewById(R.id.game_font_menu_sans_serif_bold))
                .getChildAt(0)).setImageResource(currentFont == 5 ?
                R.drawable.ic_radio_button_checked :
                R.drawable.ic_radio_button_unchecked);
        ((ImageView) ((LinearLayout) fontMenu.getContentView()
                .findViewById(R.id.game_font_menu_casual_bold))
                .getChildAt(0)).setImageResource(currentFont == 6 ?
                R.drawable.ic_radio_button_checked :
                R.drawable.ic_radio_button_unchecked);
        ((ImageView) ((LinearLayout) fontMenu.getContentView()
                .findViewById(R.id.game_font_menu_serif_bold))
                .getChildAt(0)).setImageResource(currentFont == 7 ?
                R.drawable.ic_radio_button_checked :
                R.drawable.ic_radio_button_unchecked);
        ((ImageView) ((LinearLayout) fontMenu.getContentView()
                .findViewById(R.id.game_font_menu_monospace_bold))
                .getChildAt(0)).setImageResource(currentFont == 8 ?
                R.drawable.ic_radio_button_checked :
                R.drawable.ic_radio_button_unchecked);
        fontMenu.showAtLocation((View) mainActivity.findViewById(R.id.main_activity_layout_stage), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Reveal popup built on first use. Letter and word reveals need a selection, whole-solution
     * reveal does not, and every choice is logged with its Reveal type.
     */
    public void showRevealMenu(){

        LinearLayout revealLetterLayout;
        LinearLayout revealWordLayout;
        LinearLayout revealSolutionLayout;
        LinearLayout backLayout;
        if(revealMenu == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View revealMenuLayout = layoutInflater.inflate(R.layout.popup_game_reveal_menu, null);

            revealMenu = new PopupWindow(revealMenuLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            revealMenu.setFocusable(true);
            revealMenu.setAnimationStyle(R.style.AnimationSlideMenu);
            revealMenu.setBackgroundDrawable(new ColorDrawable());
            revealMenu.setOutsideTouchable(true);

            LinearLayout revealMenuContainer = (LinearLayout) revealMenuLayout.findViewById(R.id.game_reveal_menu);

            revealLetterLayout = (LinearLayout) revealMenuLayout.findViewById(R.id.game_reveal_menu_letter);
            revealWordLayout = (LinearLayout) revealMenuLayout.findViewById(R.id.game_reveal_menu_word);
            revealSolutionLayout = (LinearLayout) revealMenuLayout.findViewById(R.id.game_reveal_menu_solution);
            backLayout = (LinearLayout) revealMenuLayout.findViewById(R.id.game_reveal_menu_back);

            int screenOffset = (int) (SettingsManager.getScreenWidth()*0.1);
            revealMenuContainer.setPadding(screenOffset, 0, screenOffset, 0);

            LayoutParams itemLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (int)(SettingsManager.getScreenHeight()*0.075));
            // The margin here is 2 percent of width, twice the game and font menus' margin; the
            // padding and row height match theirs.
            int itemMargin = (int)(SettingsManager.getScreenWidth()*0.02);
            itemLayoutParams.setMargins(0, itemMargin, 0, itemMargin);
            revealLetterLayout.setLayoutParams(itemLayoutParams);
            revealWordLayout.setLayoutParams(itemLayoutParams);
            revealSolutionLayout.setLayoutParams(itemLayoutParams);
            backLayout.setLayoutParams(itemLayoutParams);

            int padding = (int)(SettingsManager.getScreenHeight()*0.009);

            revealLetterLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            revealWordLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            revealSolutionLayout.getChildAt(0).setPadding(padding, padding, padding, padding);
            backLayout.getChildAt(0).setPadding(padding, padding, padding, padding);

            float textSize = SettingsManager.getScreenWidth() * 0.06f;
            ((TextView) revealLetterLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) revealWordLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) revealSolutionLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) backLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            revealLetterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any reveal choice clears noRevealsUsed, even when it ends up revealing
                    // nothing.
                    noRevealsUsed = false;
                    // With no selection, selectNextCell picks a cell first so revealLetter has a
                    // target.
                    if (selectedCell == null) {
                        selectNextCell();
                    }
                    dismissPopup(revealMenu);
                    revealLetter(view);
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Reveal_Menu");
                    errorLog.putString("Reveal", "Reveal_Letter");
                    mainActivity.analytics.logEvent("Click_Reveal_Menu", errorLog);
                }
            });
            revealWordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noRevealsUsed = false;
                    // Same guard as the letter reveal: a cell is selected first so selectedCellIds
                    // holds a word to reveal.
                    if (selectedCell == null) {
                        selectNextCell();
                    }
                    dismissPopup(revealMenu);
                    revealWord(view);
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Reveal_Menu");
                    errorLog.putString("Reveal", "Reveal_Word");
                    mainActivity.analytics.logEvent("Click_Reveal_Menu", errorLog);
                }
            });
            revealSolutionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noRevealsUsed = false;
                    dismissPopup(revealMenu);
                    // revealSolution fills every white cell and saves. The save's checkGrid(false)
                    // then finds every cell filled, rechecks with highlighting and, if every
                    // letter matches the solution, shows the exit menu.
                    revealSolution(view);
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Reveal_Menu");
                    errorLog.putString("Reveal", "Reveal_Solution");
                    mainActivity.analytics.logEvent("Click_Reveal_Menu", errorLog);
                }
            });
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(revealMenu);
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Reveal_Menu");
                    mainActivity.analytics.logEvent("Click_Back", errorLog);
                }
            });
        }
        revealMenu.showAtLocation((View) mainActivity.findViewById(R.id.main_activity_layout_stage), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Colour popup built on first use. Palettes 1 to 4 map to scheme codes 1 to 4, and child 1 of
     * each palette is its selection mark. A tap moves the mark at once; 250 ms later the scheme is
     * applied and the menu dismissed.
     */
    public void showColorMenu(){
        FrameLayout colourPalette1;
        FrameLayout colourPalette2;
        FrameLayout colourPalette3;
        FrameLayout colourPalette4;
        LinearLayout backLayout;
        if(colorMenu == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View colorMenuLayout = layoutInflater.inflate(R.layout.popup_game_menu_change_colors, null);

            colorMenu = new PopupWindow(colorMenuLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            colorMenu.setFocusable(true);
            colorMenu.setAnimationStyle(R.style.AnimationSlideMenu);
            colorMenu.setBackgroundDrawable(new ColorDrawable());
            colorMenu.setOutsideTouchable(true);

            colourPalette1 = (FrameLayout) colorMenuLayout.findViewById(R.id.game_menu_change_colors_palette1);
            colourPalette2 = (FrameLayout) colorMenuLayout.findViewById(R.id.game_menu_change_colors_palette2);
            colourPalette3 = (FrameLayout) colorMenuLayout.findViewById(R.id.game_menu_change_colors_palette3);
            colourPalette4 = (FrameLayout) colorMenuLayout.findViewById(R.id.game_menu_change_colors_palette4);
            backLayout = (LinearLayout) colorMenuLayout.findViewById(R.id.game_menu_change_colors_back);

            // The back row spans the full screen width at 7 percent of screen height; its label is
            // 5.5 percent of width, truncated to whole pixels.
            backLayout.setLayoutParams(new LinearLayout.LayoutParams(SettingsManager.getScreenWidth(),
                    (int)(SettingsManager.getScreenHeight()*0.07)));

            int padding = (int)(SettingsManager.getScreenHeight()*0.009);
            backLayout.getChildAt(0).setPadding(padding, padding, padding, padding);

            ((TextView) backLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int)(SettingsManager.getScreenWidth()*0.055));

            colourPalette1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette1))
                            .getChildAt(1).setVisibility(View.VISIBLE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette2))
                            .getChildAt(1).setVisibility(View.GONE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette3))
                            .getChildAt(1).setVisibility(View.GONE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette4))
                            .getChildAt(1).setVisibility(View.GONE);
                    // The scheme change waits 250 ms after the mark moves, so the new mark is on
                    // screen before the fragment is reattached.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeColorScheme(1);
                            dismissPopup(colorMenu);
                        }
                    }, 250);
                }
            });
            colourPalette2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette1))
                            .getChildAt(1).setVisibility(View.GONE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette2))
                            .getChildAt(1).setVisibility(View.VISIBLE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette3))
                            .getChildAt(1).setVisibility(View.GONE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette4))
                            .getChildAt(1).setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeColorScheme(2);
                            dismissPopup(colorMenu);
                        }
                    }, 250);
                }
            });
            colourPalette3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette1))
                            .getChildAt(1).setVisibility(View.GONE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette2))
                            .getChildAt(1).setVisibility(View.GONE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette3))
                            .getChildAt(1).setVisibility(View.VISIBLE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette4))
                            .getChildAt(1).setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeColorScheme(3);
                            dismissPopup(colorMenu);
                        }
                    }, 250);
                }
            });
            colourPalette4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette1))
                            .getChildAt(1).setVisibility(View.GONE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette2))
                            .getChildAt(1).setVisibility(View.GONE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette3))
                            .getChildAt(1).setVisibility(View.GONE);
                    ((FrameLayout) colorMenu.getContentView()
                            .findViewById(R.id.game_menu_change_colors_palette4))
                            .getChildAt(1).setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeColorScheme(4);
                            dismissPopup(colorMenu);
                        }
                    }, 250);
                }
            });
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(colorMenu);
                }
            });
        }
        // The stored scheme is marked on every show; a scheme outside 1 to 4 leaves no palette
        // marked.
        int scheme = settings.getColorScheme();

        ((FrameLayout) colorMenu.getContentView()
                .findViewById(R.id.game_menu_change_colors_palette1))
                .getChildAt(1)
                .setVisibility(scheme == 1 ? View.VISIBLE : View.GONE);
        ((FrameLayout) colorMenu.getContentView()
                .findViewById(R.id.game_menu_change_colors_palette2))
                .getChildAt(1)
                .setVisibility(scheme == 2 ? View.VISIBLE : View.GONE);
        ((FrameLayout) colorMenu.getContentView()
                .findViewById(R.id.game_menu_change_colors_palette3))
                .getChildAt(1)
                .setVisibility(scheme == 3 ? View.VISIBLE : View.GONE);
        ((FrameLayout) colorMenu.getContentView()
                .findViewById(R.id.game_menu_change_colors_palette4))
                .getChildAt(1)
                .setVisibility(scheme == 4 ? View.VISIBLE : View.GONE);

        colorMenu.showAtLocation((View) mainActivity.findViewById(R.id.main_activity_layout_stage), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Saves the letters and progress first, then stores the new font and asks the activity to
     * reattach this fragment, so the screen is rebuilt from the saved state with the new setting.
     */
    public void changeFont(int fontType){
        Bundle errorLog = (Bundle) analyticsBundle.clone();
        errorLog.putString("Screen", "Game_Change_Font_Menu");
        errorLog.putInt("Font_Type", fontType);
        mainActivity.analytics.logEvent("Click_Show_Game_Options_Menu", errorLog);
        saveGame(false);
        settings.setFontType(fontType);
        mainActivity.reattachFragmentWithSlide(this);
    }
    /**
     * Same order as changeFont: save, store the scheme, then reattach, so letters typed before the
     * change are in the save the rebuilt screen reads.
     */
    public void changeColorScheme(int colorScheme) {
        Bundle errorLog = (Bundle) analyticsBundle.clone();
        errorLog.putString("Screen", "Game_ChangeColors_Menu");
        errorLog.putInt("Color_Scheme", colorScheme);
        mainActivity.analytics.logEvent("Click_Show_Game_Options_Menu", errorLog);
        saveGame(false);
        settings.setColorScheme(colorScheme);
        mainActivity.reattachFragmentWithSlide(this);
    }

    /**
     * A stored 100 percent restores the solution from the grid instead of the saved serial.
     * Otherwise the serial holds one comma-separated entry per cell in row order, so size*size
     * entries: 169 for a 13 by 13 grid. '.' marks an empty cell. An empty serial leaves the grid
     * as it is. A short serial throws, and the caller turns that into a reset.
     */
    private void loadGame() {
        // The stored percent picks the source: exactly 100 uses grid.serializeGrid(false), and any
        // other value uses the saved user serial.
        progressPercent = settings.getPercent(language, seed);
        String allLetters;
        if(progressPercent == 100) {
            allLetters = grid.serializeGrid(false);
        } else {
            allLetters = settings.getUserGridSerial(language, seed);
        }
        if(!"".equals(allLetters)) {
            // Entries are read in row-major order, entry index = row * size + col, so with size 13
            // the cell (2, 5) reads entry 31. Only the first character of each entry is used.
            String[] letters = allLetters.split(",");
            int index = 0;
            for(int row = 0; row < grid.size; ++row){
                for(int col = 0; col < grid.size; ++col){
                    char letter = letters[index].charAt(0);
                    if(letter != '.') {
                        TextView cell = (TextView) rootView.findViewById(this.grid.toIndex(row,col));
                        cell.setText(""+letter);
                    }
                    // Every entry, '.' included, is copied into userGrid, so the model holds
                    // exactly what the serial held, while the view gets text only for letters.
                    grid.userGrid[row][col] = letter;
                    ++index;
                }
            }
        }
    }
    /**
     * Called when the activity pauses, so the letters typed so far are kept.
     */
    public void pauseGame() {
        // Goes through the default save path, so checkGrid(false) refreshes progressPercent before
        // it is stored.
        saveGame(false);
    }

    /**
     * Default path: recheck the grid to refresh the percent, then store.
     */
    private void saveGame(boolean showSnackBar) {
        saveGame(showSnackBar, true);
    }
    /**
     * Stores grid.serializeGrid(true) with progressPercent under language and seed. With
     * fillIncorrectCells true, checkGrid(false) runs first to refresh the percent; it repaints
     * cells without highlights and, if the grid is full, rechecks with highlights, which can open
     * the exit menu. Failures are logged to analytics and do not stop play.
     */
    private void saveGame(boolean showSnackBar, boolean fillIncorrectCells){
        try{
            Log.w("ITSG_CW","saveGame TRUE");
            if(showSnackBar){
                showSnackbar(getString(R.string.saving_progress));
            }
            if(fillIncorrectCells) {
                checkGrid(false);
            }
            settings.saveGridProgress(
                    language,
                    seed,
                    grid.serializeGrid(true),
                    progressPercent);
        } catch (Exception ex) {
            Log.w("ITSG_CW","saveGame Error");
            Bundle errorLog = (Bundle) analyticsBundle.clone();
            errorLog.putString("Screen", "Game");
            mainActivity.analytics.logEvent("Error_Saving_Game", errorLog);
        }
    }

    /**
     * Deletes the saved grid for this puzzle and reattaches the fragment. Clearing exitMenuLayout
     * makes showExitMenu set up and show its menu again on the next solve.
     */
    private void resetGame() {
        exitMenuLayout = null;
        settings.removeGrid(language, seed);
        mainActivity.reattachFragmentWithSlide(this);
    }

    /**
     * Writes the solution letter into the selected cell, then moves on the same way a typed letter
     * does.
     */
    public void revealLetter(View view) {
        if(selectedCell != null) {
            revealSelectedCell();
            advanceAfterEntry();
        }
    }
    /**
     * selectedCell ends on the last cell of the word, so selectNextCell continues from there after
     * the recheck. An empty selectedCellIds reveals nothing.
     */
    public void revealWord(View view) {
        for(int cId: selectedCellIds){
            selectedCell = (TextView) rootView.findViewById(cId);
            revealSelectedCell();
        }
        checkGrid(settings.isAutoCheckGrid());
        selectNextCell();
    }
    /**
     * Visits every white cell, selecting each in turn so revealSelectedCell can be reused, then
     * drops the selection before saving.
     */
    public void revealSolution(View view) {
        for(int r = 0; r < grid.size; ++r) {
            for(int c = 0; c < grid.size; ++c) {
                if(grid.solution[r][c] != '.') {
                    selectedCell = (TextView) rootView.findViewById(grid.toIndex(r,c));
                    revealSelectedCell();
                }
            }
        }
        selectedCell = null;
        saveGame(false);
    }

    /**
     * Clears the selection in both the fragment and the grid model, then refreshes the clue text
     * from the grid.
     */
    public void clearSelection() {
        selectedCell = null;
        selectedCellIds.clear();
        grid.clearWord();
        updateQuestionText();
    }
    /**
     * Writes the grid's solution letter for the selected cell into both the model and the view;
     * does nothing without a selection.
     */
    public void revealSelectedCell() {
        if(selectedCell != null) {
            int cellId = selectedCell.getId();
            char letter = grid.getSolutionLetter(cellId);
            grid.setLetter(cellId, letter);
            selectedCell.setText("" + letter);
        }
    }
    /**
     * Blank cells get the blank background once. checkGrid skips blank cells, so it never repaints
     * them, and their click listener ignores them because they are disabled.
     */
    private void disableCell(int cid) {
        TextView cell = (TextView) rootView.findViewById(cid);
        cell.setBackgroundResource(settings.currentColors.blankCellRes);
        cell.setEnabled(false);
    }

    /**
     * The exit menu's reset and back buttons call this after showExitMenu has set exitMenuLayout.
     */
    public void hideExitMenu(){
        exitMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Reports the solve to achievements, then sets up and shows the exit menu inside the game
     * layout. Achievements are sent only once per fragment, only after setup has finished, and
     * only when signed in with an achievements client. Being signed in without a client logs an
     * analytics event instead.
     */
    public void showExitMenu(){
        Bundle errorLog = (Bundle) analyticsBundle.clone();
        errorLog.putString("Screen", "Game_Exit_Menu");
        mainActivity.analytics.logEvent("Show_Exit_Options_Menu", errorLog);
        // Whole seconds since the puzzle was opened, truncated. A puzzle already solved when it is
        // opened shows this menu during setup, before the clock starts, and earns nothing again.
        int duration = (int)((System.currentTimeMillis() - startTimeMillis)/1000);
        if(achievementsPending && startTimeMillis != 0 &&
                mainActivity.isSignedIn() &&
                mainActivity.achievementsClient != null) {

            Log.w("ITSG_CW", "unlockAchievements");
            achievementsPending = false;

            // Daily puzzles count toward the daily set and any other grid type toward the standard
            // set; each set unlocks one achievement and increments four by 1.
            if (gridType == PuzzleListAdapter.PuzzleItem.GridType.GRID_TYPE_DAILY.getCode()) {

                mainActivity.achievementsClient.unlock(getString(R.string.achievement_this_is_just_the_beginning_daily));
                mainActivity.achievementsClient.increment(getString(R.string.achievement_im_just_warming_up_daily), 1);
                mainActivity.achievementsClient.increment(getString(R.string.achievement_keep_on_moving_daily), 1);
                mainActivity.achievementsClient.increment(getString(R.string.achievement_i_like_it_i_love_it_daily), 1);
                mainActivity.achievementsClient.increment(getString(R.string.achievement_just_cant_get_enough_daily), 1);
            } else {

                mainActivity.achievementsClient.unlock(getString(R.string.achievement_this_is_just_the_beginning_standard));
                mainActivity.achievementsClient.increment(getString(R.string.achievement_im_just_warming_up_standard), 1);
                mainActivity.achievementsClient.increment(getString(R.string.achievement_keep_on_moving_standard), 1);
                mainActivity.achievementsClient.increment(getString(R.string.achievement_i_like_it_i_love_it_standard), 1);
                mainActivity.achievementsClient.increment(getString(R.string.achievement_just_cant_get_enough_standard), 1);
            }

            // Incremented for every reported solve, whatever the grid type.
            mainActivity.achievementsClient.increment(getString(R.string.achievement_im_done), 1);

            // The 7-day and 30-day checks are separate, so a player meeting the 30-day condition
            // can unlock both in one solve.
            if (settings.wasPlayedRecently(7)) {
                mainActivity.achievementsClient.unlock(getString(R.string.achievement_7_is_the_number));
            }

            if (settings.wasPlayedRecently(30)) {
                mainActivity.achievementsClient.unlock(getString(R.string.achievement_unstoppable));
            }

            if (noRevealsUsed) {
                mainActivity.achievementsClient.unlock(getString(R.string.achievement_this_is_just_the_beginning_all_by_myself));
                mainActivity.achievementsClient.increment(getString(R.string.achievement_im_just_warming_up_all_by_myself), 1);
                mainActivity.achievementsClient.increment(getString(R.string.achievement_keep_on_moving_all_by_myself), 1);
                mainActivity.achievementsClient.increment(getString(R.string.achievement_i_like_it_i_love_it_all_by_myself), 1);
                mainActivity.achievementsClient.increment(getString(R.string.achievement_just_cant_get_enough_all_by_myself), 1);
                // The time awards need an unassisted solve. Over 1800 s gives one award. Otherwise
                // the three limits are tested separately: a 25 s solve unlocks all three, a 400 s
                // solve only the under-600 one, and 600 to 1800 s none.
                if (duration > 1800){
                    mainActivity.achievementsClient.unlock(getString(R.string.achievement_good_things_come_to_those_who_wait));
                } else {
                    if (duration < 30) {
                        mainActivity.achievementsClient.unlock(getString(R.string.achievement_at_the_speed_of_light));
                    }
                    if (duration < 300) {
                        mainActivity.achievementsClient.unlock(getString(R.string.achievement_in_a_hurry));
                    }
                    if (duration < 600) {
                        mainActivity.achievementsClient.unlock(getString(R.string.achievement_just_in_time));
                    }
                }
            }
        } else if(mainActivity.isSignedIn() &&
                mainActivity.achievementsClient == null) {
            errorLog = (Bundle) analyticsBundle.clone();
            errorLog.putString("Screen", "Game_Exit_Menu");
            mainActivity.analytics.logEvent("Play_Games_Achievements_NullP", errorLog);
        }
        try {

            // The menu is set up only once; later calls return here without changing its
            // visibility or timer text.
            if(exitMenuLayout != null)
            {
                return;
            }

            // The exit menu is a view in the fragment's own layout, not a popup; it is shown and
            // hidden by visibility and styled in bold.
            exitMenuLayout = (LinearLayout) rootView.findViewById(R.id.game_menu_exit);
            applyTypeface(exitMenuLayout, Typeface.DEFAULT_BOLD);

            TextView title = (TextView) rootView.findViewById(R.id.game_menu_exit_title);
            TextView timer = (TextView) rootView.findViewById(R.id.game_menu_exit_timer);
            LinearLayout achievements = (LinearLayout) rootView.findViewById(R.id.game_menu_exit_achievements);
            LinearLayout rateMe = (LinearLayout) rootView.findViewById(R.id.game_menu_exit_rate_me);
            LinearLayout share = (LinearLayout) rootView.findViewById(R.id.game_menu_exit_share);
            LinearLayout reset = (LinearLayout) rootView.findViewById(R.id.game_menu_exit_reset_game);
            LinearLayout back = (LinearLayout) rootView.findViewById(R.id.game_menu_exit_back);
            LinearLayout playNext = (LinearLayout) rootView.findViewById(R.id.game_menu_exit_play_next);

            // Signed in with a client shows the achievements row and hides share; otherwise share
            // is shown instead.
            if(mainActivity.isSignedIn() &&
                    mainActivity.achievementsClient != null) {
                achievements.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);
            } else {
                achievements.setVisibility(View.GONE);
                share.setVisibility(View.VISIBLE);
            }

            int screenOffset = (int)(SettingsManager.getScreenWidth()*0.1);
            exitMenuLayout.setPadding(screenOffset, 0, screenOffset, 0);

            // All rows share one LayoutParams: 7.5 percent of screen height tall, with 1 percent
            // of width above and below.
            int height = (int)(SettingsManager.getScreenHeight()*0.075);
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    height);
            int itemMargin = (int)(SettingsManager.getScreenWidth()*0.01);
            itemLayoutParams.setMargins(0,itemMargin,0,itemMargin);
            title.setLayoutParams(itemLayoutParams);
            achievements.setLayoutParams(itemLayoutParams);
            rateMe.setLayoutParams(itemLayoutParams);
            share.setLayoutParams(itemLayoutParams);
            reset.setLayoutParams(itemLayoutParams);
            back.setLayoutParams(itemLayoutParams);
            playNext.setLayoutParams(itemLayoutParams);

            int padding = (int)(SettingsManager.getScreenHeight()*0.009);

            achievements.getChildAt(0).setPadding(padding, padding, padding, padding);
            rateMe.getChildAt(0).setPadding(padding, padding, padding, padding);
            share.getChildAt(0).setPadding(padding, padding, padding, padding);
            reset.getChildAt(0).setPadding(padding, padding, padding, padding);
            back.getChildAt(0).setPadding(padding, padding, padding, padding);
            playNext.getChildAt(0).setPadding(padding, padding, padding, padding);

            float mediumSize = SettingsManager.getScreenWidth() * 0.06f;
            // Timer text is 2.1 percent of height, the title 10 percent of width and the labels 6
            // percent of width; on 1080 by 1920 that is 40, 108 and 64.8 px.
            int smallSize = (int)(SettingsManager.getScreenHeight()*0.021);

            timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth()*0.1));
            ((TextView) achievements.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
            ((TextView) rateMe.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
            ((TextView) share.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
            ((TextView) reset.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
            ((TextView) back.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
            ((TextView) playNext.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);

            // Formats the duration as mm:ss after a prefix character, padding each part to two
            // digits: 754 s gives 12:34 and 65 s gives 01:05. Minutes above 99 keep all their
            // digits.
            if(startTimeMillis != 0) {
                int minutes = duration / 60;
                int seconds = duration - minutes * 60;
                String durationText = "\u231b";
                if(minutes==0){
                    durationText+="00";
                } else if(minutes<10){
                    durationText+="0"+minutes;
                } else{
                    durationText+=minutes;
                }
                durationText += ":";
                if(seconds<10) {
                    durationText += "0" + seconds;
                } else {
                    durationText += seconds;
                }
                timer.setText(durationText);
            }
            achievements.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Exit_Menu");
                    mainActivity.analytics.logEvent("Click_Achievements_Exit_Menu", errorLog);
                    mainActivity.showAchievements();
                }
            });
            rateMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Exit_Menu");
                    mainActivity.analytics.logEvent("Click_Rate_App", errorLog);
                    mainActivity.showThanksPopup();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Exit_Menu");
                    mainActivity.analytics.logEvent("Click_Share", errorLog);
                    mainActivity.shareApp();
                }
            });
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Exit_Menu");
                    mainActivity.analytics.logEvent("Click_Reset_Puzzle", errorLog);
                    // Reset hides the exit menu and any game menu first, then asks for
                    // confirmation; resetGame runs only on yes.
                    hideExitMenu();
                    dismissPopup(gameMenu);
                    showResetDialog(view);
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Exit_Menu");
                    mainActivity.analytics.logEvent("Click_Back", errorLog);
                    hideExitMenu();
                }
            });
            playNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle errorLog = (Bundle) analyticsBundle.clone();
                    errorLog.putString("Screen", "Game_Exit_Menu");
                    mainActivity.analytics.logEvent("Click_Play_Next", errorLog);
                    // Play Next closes the game and returns to the puzzle list for the same
                    // language and grid type.
                    mainActivity.closeGameAndShowPuzzleList(CrosswordGameFragment.this,
                            R.anim.fade_in_slow,
                            R.anim.fade_out_slow,
                            languageId,
                            gridType);
                }
            });
            exitMenuLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // Any failure while setting up the menu is only logged, with the Game_Exit_Menu screen
            // tag built above.
            Log.w("ITSG_CW", "Error_Showing_Exit_Menu");
            mainActivity.analytics.logEvent("Error_Showing_Exit_Menu", errorLog);
        }
    }

    /**
     * Asks before resetting: yes calls resetGame and no only closes. The message and buttons get
     * the same screen-relative sizes and accent colour as the exit warning.
     */
    public void showResetDialog(View view) {

        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(mainActivity)
                .setMessage(mainActivity.getString(R.string.reset_current_puzzle_warning))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        resetGame();
                     }
                }).setNegativeButton(android.R.string.no, null).show();

        TextView dialogMessage = (TextView) alertDialog.findViewById(android.R.id.message);
        TextView positiveButton = (TextView) alertDialog.findViewById(android.R.id.button1);
        TextView negativeButton = (TextView) alertDialog.findViewById(android.R.id.button2);
        dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SettingsManager.getScreenWidth()*0.045f*1.2f);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SettingsManager.getScreenWidth()*0.045f);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SettingsManager.getScreenWidth()*0.045f);
        positiveButton.setTextColor(getResources().getColor(R.color.colorAccentDark));
        negativeButton.setTextColor(getResources().getColor(R.color.colorAccentDark));
        Window window = alertDialog.getWindow();
        window.setLayout((int) (SettingsManager.getScreenWidth() * 0.95), LayoutParams.WRAP_CONTENT);
    }

    public void showQuitDialog(View view) {
        // The game menu is closed before the exit warning opens, so only the dialog remains over
        // the game.
        dismissPopup(gameMenu);
        showExitWarning();
    }

    /**
     * Long snackbar on the activity's stage view, stretched to the full screen width, with bold
     * text of up to three lines sized at 5.5 percent of width.
     */
    void showSnackbar(String s) {
        Snackbar snackbar = Snackbar.make(
                mainActivity.findViewById(R.id.main_activity_layout_stage),
                s,
                Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setMinimumWidth(SettingsManager.getScreenWidth());
        snackbarLayout.setBackgroundResource(R.color.colorAccent);

        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.055f);
        textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

        snackbar.show();

    }
    /**
     * Each resume replays the highlight animation on the options button; optionsButton comes from
     * bindViews, so the view must have been created by then.
     */
    @Override
    public void onResume(){
        super.onResume();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.highlight);
        optionsButton.startAnimation(animation);
    }

}
