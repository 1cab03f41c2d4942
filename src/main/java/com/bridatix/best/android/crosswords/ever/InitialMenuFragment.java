/*
 * Drives the crossword app's start screen. It inflates the menu layout, sizes every button and
 * text from the screen dimensions, and opens a chain of full-screen popups: language choice, then
 * for English a daily-or-standard choice, then a list of puzzles. Once the view exists, the
 * lifecycle calls bind the views, style them and attach listeners, and each resume restyles the
 * screen and refreshes the sign-in bar. The language, game-type, settings and more-games popups
 * are built on first use and then reused from their fields, while the puzzle list is rebuilt on
 * every call. Settings are read and written through the SettingsManager instance, and most taps
 * log an analytics event with a screen name before they act.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * rootView and mainActivity are not declared here, so they come from StageFragment. Both are
 * assigned in onCreateView, and every method below that touches a view or logs an event depends on
 * them being set.
 */
public class InitialMenuFragment extends StageFragment {

    /**
     * Logo rows and the container of the main menu buttons. Each menu button is a LinearLayout:
     * styleButtons pads its child 0 and casts its child 1 to a TextView, so the layout must keep
     * that child order.
     */
    LinearLayout menuButtons, logoLine1, logoLine2;
    LinearLayout playButton;
    LinearLayout settingsButton, shareButton, rateButton, moreGamesButton;

    /**
     * Views of the sign-in bar. updateSignInState sets their alpha and the name text, and
     * setupClickListeners gives all of them one shared listener.
     */
    LinearLayout playGamesBar;
    TextView playerNameText;
    ImageView gameControllerButton, achievementsButton, logoutButton;

    /**
     * Receives a randomly chosen house ad image and colour in showHouseAd.
     */
    ImageView houseAdImage;

    /**
     * The shared SettingsManager instance, fetched in onCreateView. It supplies the
     * hide-completed, notification and daily-count flags, the daily ids and the puzzle progress
     * percentages used below.
     */
    SettingsManager puzzleManager;

    /**
     * Each popup field stays null until its popup is first shown. The language, settings,
     * more-games and game-type windows are kept and reused. The puzzle list is replaced on each
     * call and nulled by its own back row. dismissPopup accepts null, so any of these can be
     * passed to it at any time.
     */
    PopupWindow languagesPopup = null;
    PopupWindow settingsPopup = null;
    PopupWindow moreGamesPopup = null;
    PopupWindow gameTypePopup = null;
    PopupWindow puzzleListPopup = null;

    /**
     * Creates the fragment with an empty arguments bundle; it reads no arguments, and all of its
     * state comes from SettingsManager and the activity.
     */
    public static InitialMenuFragment newInstance() {
        InitialMenuFragment fragment = new InitialMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment returns the view and the
        // framework attaches it to the container.
        rootView = inflater.inflate(R.layout.fragment_initial_menu, container, false);
        // The cast throws ClassCastException if the host activity is not a MainActivity. The
        // reference is used for analytics, screen sizing, sign-in and opening other apps.
        mainActivity = (MainActivity)getActivity();
        // Sets the settings instance here, before onViewCreated runs any method that reads a flag
        // through it.
        puzzleManager = SettingsManager.getInstance(mainActivity);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // bindViews must run first, because styleButtons and setupClickListeners dereference the
        // fields it assigns; calling them earlier would throw NullPointerException.
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        styleButtons();
        setupClickListeners();

        // A failure while picking the house ad is caught and logged, so the rest of the menu still
        // works. Examples are a colour string rejected by Color.parseColor, or empty ad arrays
        // making Random.nextInt throw.
        try {showHouseAd();}
        catch (Exception e) {Log.e("ITSG_CW", "setHouseAd ERROR = " + e.getMessage());}
    }

    // SETTINGS POPUP - INITIAL STATE METHODS

    void updateNotificationIcon(ImageView bt) {
        // Chooses the icon from the current flag, so it must be called after each toggle. The
        // settings popup calls it once when it is built and again on every tap of the
        // notifications row.
        bt.setImageResource(puzzleManager.isShowNotification() ? R.drawable.ic_notifications_on : R.drawable.ic_notifications_off);
    }

    /**
     * filterRow must hold an ImageView at child 0 and a TextView at child 1. Both the image and
     * the label are chosen from the same current flag, so call this after toggleHideCompleted, not
     * before.
     */
    void updateHideCompletedRow(LinearLayout filterRow) {
        int imgId = puzzleManager.isHideCompleted() ? R.drawable.ic_eye_hide : R.drawable.ic_eye_show;
        int txtId = puzzleManager.isHideCompleted() ? R.string.hiding_completed : R.string.showing_completed;
        ((ImageView) filterRow.getChildAt(0)).setImageResource(imgId);
        ((TextView) filterRow.getChildAt(1)).setText(txtId);
    }

    /**
     * Defaults to the standard grid type. The Spanish and Portuguese rows and the English standard
     * choice all use this form.
     */
    void showPuzzleList(final SettingsManager.Language language) {
        showPuzzleList(language, PuzzleListAdapter.PuzzleItem.GridType.GRID_TYPE_STANDARD);
    }

    /**
     * Builds a new full-screen list popup on every call. Any list that is still showing is
     * dismissed first, so only one is ever visible, and the field is then pointed at the new
     * window.
     */
    void showPuzzleList(final SettingsManager.Language language, final PuzzleListAdapter.PuzzleItem.GridType gridType) {
        dismissPopup(puzzleListPopup);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.popup_initial_menu_puzzle_list, null);
        puzzleListPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        puzzleListPopup.setFocusable(true);
        puzzleListPopup.setAnimationStyle(R.style.AnimationSlideMenuFade);
        puzzleListPopup.setBackgroundDrawable(new ColorDrawable());
        puzzleListPopup.setOutsideTouchable(true);

        final LinearLayout backRow = (LinearLayout) v.findViewById(R.id.initial_menu_btn_back);
        final LinearLayout filterRow = (LinearLayout) v.findViewById(R.id.initial_menu_btn_filter);

        // Each header row spans the full screen width and is 7% of the screen height tall: on a
        // 1080x1920 screen, 1080 by (int)134.4 = 134 px.
        int rowWidth = SettingsManager.getScreenWidth();
        int rowHeight = (int)(SettingsManager.getScreenHeight() * 0.07);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(rowWidth, rowHeight);
        backRow.setLayoutParams(rowLayoutParams);
        filterRow.setLayoutParams(rowLayoutParams);

        // Icon padding is 0.9% of the height, so 1920 gives (int)17.28 = 17 px on each side.
        int rowPadding = (int)(SettingsManager.getScreenHeight() * 0.009);
        backRow.getChildAt(0).setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
        filterRow.getChildAt(0).setPadding(rowPadding, rowPadding, rowPadding, rowPadding);

        TextView backTitle = ((TextView)backRow.getChildAt(1));
        // Header text is 5.5% of the width, so 1080 gives (int)59.4 = 59 px.
        backTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.055));
        TextView filterTitle = ((TextView)filterRow.getChildAt(1));
        filterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.055));

        // The list starts empty when the adapter is constructed. It is filled by one of the
        // branches below and then handed over through updateItems, which also applies the
        // hide-completed filter.
        List<PuzzleListAdapter.PuzzleItem> items = new ArrayList<>();
        final PuzzleListAdapter adapter = new PuzzleListAdapter(mainActivity, items, puzzleListPopup);
        ListView listView = (ListView) v.findViewById(R.id.puzzleListView);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        if (gridType == PuzzleListAdapter.PuzzleItem.GridType.GRID_TYPE_DAILY) {

            // Runs the daily cleanup before reading the ids, so the list is built from the set
            // that the cleanup leaves.
            puzzleManager.cleanupDailyPuzzles(true);

            for (String puzzleSeed : puzzleManager.getDailyPuzzleIds()) {

                PuzzleListAdapter.PuzzleItem item = new PuzzleListAdapter.PuzzleItem();
                item.type = PuzzleListAdapter.PuzzleItem.GridType.GRID_TYPE_DAILY;

                // Reads the id as year in characters 0-3, month in 4-5 and day in 6-7, and
                // rebuilds them as dd/MM/yyyy for the parser. The id must therefore be at least 10
                // characters long, because index 9 is read below.
                String puzzleDate = puzzleSeed.substring(6,8) + "/" + puzzleSeed.substring(4,6) + "/" + puzzleSeed.substring(0,4);
                // A new parser is made for each item; the parsed date is then reformatted in the
                // device's local date style.
                SimpleDateFormat seedDateParser = new SimpleDateFormat("dd/MM/yyyy");
                // If parsing fails, the exception is swallowed and the label keeps the dd/MM/yyyy
                // text built above.
                try {
                    Date parsedDate = seedDateParser.parse(puzzleDate);
                    java.text.DateFormat formatter = DateFormat.getDateFormat(mainActivity);
                    puzzleDate = formatter.format(parsedDate);
                } catch (Exception e) {
                }
                // The whole id is parsed as an integer for both the progress lookup and the seed.
                // This happens outside the try, so a non-numeric id throws and stops the popup
                // from being built.
                item.percent = puzzleManager.getPercent(language, Integer.parseInt(puzzleSeed));
                // The label uses the local date followed by the single character at index 9 after
                // '#'.
                item.name = "Daily puzzle " + puzzleDate + " #" + puzzleSeed.substring(9,10);
                item.languageCode = language.getCode();
                item.seed = Integer.parseInt(puzzleSeed);
                items.add(item);
            }

        } else {
            // The standard range is 1 to the puzzle count inclusive, with end exclusive: a count
            // of 3 gives start 1 and end 4.
            int start = 1;
            int end = language.getPuzzleCount() + 1;
            int step = 1;

            // Portuguese puzzles are listed in descending order, the others in ascending order
            if (language == SettingsManager.Language.PORTUGUESE) {
                start = language.getPuzzleCount();
                end = 0;
                step = -1;
            }
            // Testing i != end instead of i < end lets one loop serve both directions. For
            // Portuguese with a count of 3, i runs 3, 2, 1 and stops at 0. For other languages it
            // runs 1, 2, 3 and stops at 4. With a count of 0, start equals end in both cases and
            // no items are added.
            for (int i=start; i!=end; i+=step) {

                PuzzleListAdapter.PuzzleItem item = new PuzzleListAdapter.PuzzleItem();
                item.type = PuzzleListAdapter.PuzzleItem.GridType.GRID_TYPE_STANDARD;
                // The progress percent is looked up by language and puzzle number, which also
                // becomes the item's seed.
                item.percent = puzzleManager.getPercent(language, i);
                item.name = language.toString() + " #" + i;
                item.languageCode = language.getCode();
                item.seed = i;
                items.add(item);
            }
        }

        // Hands the full list to the adapter together with the current hide-completed flag, so a
        // new list opens already filtered if the user hid completed puzzles earlier.
        adapter.updateItems(items, puzzleManager.isHideCompleted());

        // Sets the filter row's icon and label to match the flag the adapter was just given.
        updateHideCompletedRow(filterRow);

        filterRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // toggleHideCompleted returns the new flag value. Both the row and the adapter are
                // updated from that value, and later lists read the same flag through
                // isHideCompleted.
                boolean isFiltered = puzzleManager.toggleHideCompleted();

                updateHideCompletedRow(filterRow);

                adapter.filterItems(isFiltered);

                Bundle params = new Bundle();
                params.putString("Screen", "InitialMenu_Puzzle_List");
                params.putString("Store", "Google Play");
                params.putBoolean("Hide_Puzzle_List", isFiltered);
                mainActivity.analytics.logEvent("Click_Hide_Completed_Puzzles", params);
            }
        });

        backRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Back dismisses the list and clears the field. Later dismissPopup calls then skip
                // it, and the next showPuzzleList builds a new window anyway.
                dismissPopup(puzzleListPopup);
                puzzleListPopup = null;
                Bundle params = new Bundle();
                params.putString("Screen", "InitialMenu_Puzzle_List");
                params.putString("Store", "Google Play");
                mainActivity.analytics.logEvent("Click_Back", params);
            }
        });

        // Every popup in this class is anchored to the activity's stage layout at offset 0,0 with
        // no gravity. Because each window is MATCH_PARENT in both directions, it covers the stage
        // completely.
        View stageLayout = mainActivity.findViewById(R.id.main_activity_layout_stage);
        puzzleListPopup.showAtLocation(stageLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Returns true only when it actually dismissed a showing window. For null or an already-hidden
     * popup it does nothing and returns false.
     */
    boolean dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Logs the call and always returns false, whichever popup is open.
     */
    public boolean handleBackPressed() {
        Log.w("ITSG_CW", "InitialMenuFragment - isBackPressedAlreadyHandled");
        return false;
    }

    // INITIATE SCREEN VIEWS, LISTENERS AND CLASS VARIABLES

    void bindViews() {
        // Resolves every view from rootView, which onCreateView must already have inflated. All of
        // these ids belong to fragment_initial_menu.
        menuButtons = (LinearLayout) rootView.findViewById(R.id.initial_menu_btns);
        logoLine1 = (LinearLayout) rootView.findViewById(R.id.CWLogo_line1);
        logoLine2 = (LinearLayout) rootView.findViewById(R.id.CWLogo_line2);

        playButton = (LinearLayout) rootView.findViewById(R.id.initial_menu_btn_play);
        moreGamesButton = (LinearLayout) rootView.findViewById(R.id.initial_menu_btn_more_games);
        shareButton = (LinearLayout) rootView.findViewById(R.id.initial_menu_btn_share);
        rateButton = (LinearLayout) rootView.findViewById(R.id.initial_menu_btn_rate);
        settingsButton = (LinearLayout) rootView.findViewById(R.id.initial_menu_btn_settings);

        houseAdImage = (ImageView) rootView.findViewById(R.id.house_ad_image_view);

        playGamesBar = (LinearLayout) rootView.findViewById(R.id.play_games_bar);
        gameControllerButton = (ImageView) rootView.findViewById(R.id.bt_play_game_controller);
        playerNameText = (TextView) rootView.findViewById(R.id.txt_play_game_player_name);
        achievementsButton = (ImageView) rootView.findViewById(R.id.bt_play_game_achievements);
        logoutButton = (ImageView) rootView.findViewById(R.id.bt_play_game_logout);
    }
    void styleButtons() {

        // Refreshes the stored screen size before any dimension is read, so the sizes below match
        // the current screen. This method also runs on every resume.
        mainActivity.updateScreenSize();

        // Side padding for the logo and button column is 10% of the width, so 1080 gives 108 px.
        int buttonMargin = (int)(SettingsManager.getScreenWidth() * 0.1);
        // The cast applies to the product before the division: on a 1080 px screen with 6 letters
        // in the first logo row, (int)648.0 / 6 = 108 px per letter. Both rows use the first row's
        // child count, and that row must not be empty, or the integer division throws
        // ArithmeticException.
        int logoTextSize = (int)(SettingsManager.getScreenWidth() * 0.6) / logoLine1.getChildCount();

        // Every child of both logo rows is cast to TextView, so the rows must contain only text
        // views.
        LinearLayout[] logo = {logoLine1, logoLine2};

        for (int i = 0; i < logo.length; i++) {
            logo[i].setPadding(buttonMargin, 0, buttonMargin, 0);
            for (int j = 0; j < logo[i].getChildCount(); j++) {
                ((TextView) logo[i].getChildAt(j)).setTextSize(TypedValue.COMPLEX_UNIT_PX, logoTextSize);
            }
        }

        menuButtons.setPadding(buttonMargin, 0, buttonMargin, 0);
        // One LayoutParams object is shared by all five buttons: each is MATCH_PARENT wide, 7.5%
        // of the height tall (1920 gives 144 px), and has a vertical margin of 2% of the width
        // (1080 gives 21 px). Changing this object changes all five.
        LinearLayout.LayoutParams initialMenuButtonLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(SettingsManager.getScreenHeight() * 0.075));
        int margin = (int)(SettingsManager.getScreenWidth() * 0.02);
        initialMenuButtonLayoutParam.setMargins(0, margin, 0, margin);

        playButton.setLayoutParams(initialMenuButtonLayoutParam);
        settingsButton.setLayoutParams(initialMenuButtonLayoutParam);
        shareButton.setLayoutParams(initialMenuButtonLayoutParam);
        rateButton.setLayoutParams(initialMenuButtonLayoutParam);
        moreGamesButton.setLayoutParams(initialMenuButtonLayoutParam);

        // Icon padding inside each button is 0.9% of the screen height, the same ratio the popups
        // use.
        int imageMargin = (int)(SettingsManager.getScreenHeight() * 0.009);
        playButton.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
        settingsButton.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
        shareButton.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
        rateButton.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
        moreGamesButton.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);

        TextView playText = (TextView) playButton.getChildAt(1);
        // The Play label is sized at 7% of the width, and the other four labels at 6%: 75 px
        // against 64 px on a 1080 px screen.
        playText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.07));
        TextView settingsText = (TextView) settingsButton.getChildAt(1);
        settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.06));
        TextView shareText = (TextView) shareButton.getChildAt(1);
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.06));
        TextView rateText = (TextView) rateButton.getChildAt(1);
        rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.06));
        TextView moreGamesText = (TextView) moreGamesButton.getChildAt(1);
        moreGamesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.06));

        // The sign-in bar gets 4% of the width as padding on every side, and the player name gets
        // 3% of the width on its left and right.
        int padding = (int)(SettingsManager.getScreenWidth() * 0.04);
        playGamesBar.setPadding(padding, padding, padding, padding);

        playerNameText.setPadding((int)(SettingsManager.getScreenWidth() * 0.03), 0, (int)(SettingsManager.getScreenWidth() * 0.03), 0);
        playerNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.045));
    }

    /**
     * Runs only from onResume, so the bar reflects the sign-in state whenever the screen returns.
     * When signed in it shows MainActivity.playerId at full alpha. Otherwise it shows the
     * tap-to-sign-in prompt and dims the three buttons to 0.4.
     */
    void updateSignInState() {
        float playGamesButtonAlpha;
        if (mainActivity.isSignedIn()) {
            playerNameText.setText(MainActivity.playerId);
            playGamesButtonAlpha = 1.0f;
        } else {
            playerNameText.setText(getString(R.string.tap_to_sign_in));
            playGamesButtonAlpha = 0.4f;
        }
        gameControllerButton.setAlpha(playGamesButtonAlpha);
        achievementsButton.setAlpha(playGamesButtonAlpha);
        logoutButton.setAlpha(playGamesButtonAlpha);
    }

    void setupClickListeners() {
        // One listener serves all five bar views. When signed out, any tap starts sign-in. When
        // signed in, only logout and achievements act; taps on the bar, the controller icon or the
        // name do nothing.
        View.OnClickListener playGamesClickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!mainActivity.isSignedIn()) {
                    mainActivity.startSignIn();
                } else if (view.equals(logoutButton)) {
                    mainActivity.confirmSignOut();
                } else if (view.equals(achievementsButton)) {
                    mainActivity.showAchievements();
                }
            }
        };
        playGamesBar.setOnClickListener(playGamesClickListener);
        gameControllerButton.setOnClickListener(playGamesClickListener);
        playerNameText.setOnClickListener(playGamesClickListener);
        achievementsButton.setOnClickListener(playGamesClickListener);
        logoutButton.setOnClickListener(playGamesClickListener);

        // Each main button logs its click event, with this class's simple name as the screen,
        // before performing its action.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("Screen", InitialMenuFragment.class.getSimpleName());
                params.putString("Store", "Google Play");
                mainActivity.analytics.logEvent("Click_Play", params);
                // Play opens the language popup; from there a puzzle list is reached directly or
                // through the game-type popup.
                showLanguagePopup();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("Screen", InitialMenuFragment.class.getSimpleName());
                params.putString("Store", "Google Play");
                mainActivity.analytics.logEvent("Click_Settings", params);
                showSettingsPopup();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("Screen", InitialMenuFragment.class.getSimpleName());
                params.putString("Store", "Google Play");
                mainActivity.analytics.logEvent("Click_Share", params);
                mainActivity.shareApp();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("Screen", InitialMenuFragment.class.getSimpleName());
                params.putString("Store", "Google Play");
                mainActivity.analytics.logEvent("Click_Rate_App", params);
                mainActivity.showThanksPopup();
            }
        });
        moreGamesButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("Screen", InitialMenuFragment.class.getSimpleName());
                params.putString("Store", "Google Play");
                mainActivity.analytics.logEvent("Click_More_Games", params);
                showMoreGamesPopup();
            }
        });
    }

    void showHouseAd() {
        // The Random is seeded with the current time, and the index is drawn from [0,
        // drawableIds.length). packageNames and colors are indexed with the same value, so they
        // must be at least as long as drawableIds.
        final int adIndex = new Random(System.currentTimeMillis()).nextInt(SettingsManager.drawableIds.length);
        // The package name is captured as a final local, so a click always opens the app whose
        // image is on screen, even if the arrays change afterwards.
        final String selectedHouseAd = SettingsManager.packageNames[adIndex];
        houseAdImage.setImageResource(SettingsManager.drawableIds[adIndex]);
        houseAdImage.setBackgroundColor(Color.parseColor(SettingsManager.colors[adIndex]));
        houseAdImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("Screen", InitialMenuFragment.class.getSimpleName());
                params.putString("Store", "Google Play");
                params.putString("House_Ad_Id", selectedHouseAd);
                mainActivity.analytics.logEvent("Click_House_Ad", params);
                mainActivity.openApp(selectedHouseAd);
            }
        });
    }

    // LANGUAGE POPUP METHODS

    void showLanguagePopup() {

        // Hides the window if it is already up, so the showAtLocation call at the end of this
        // method always starts from a hidden popup.
        dismissPopup(languagesPopup);

        // The window and its listeners are built only on the first call. Later calls reuse the
        // same window, including the sizes computed on that first call.
        if (languagesPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View v = inflater.inflate(R.layout.popup_initial_menu_languages, null);
            languagesPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            languagesPopup.setFocusable(true);
            languagesPopup.setAnimationStyle(R.style.AnimationSlideMenu);
            languagesPopup.setBackgroundDrawable(new ColorDrawable());
            languagesPopup.setOutsideTouchable(true);

            TextView title = (TextView) v.findViewById(R.id.initial_menu_languages_title);
            LinearLayout english = (LinearLayout) v.findViewById(R.id.initial_menu_btn_english);
            LinearLayout spanish = (LinearLayout) v.findViewById(R.id.initial_menu_btn_spanish);
            LinearLayout portuguese = (LinearLayout) v.findViewById(R.id.initial_menu_btn_portuguese);
            LinearLayout back = (LinearLayout) v.findViewById(R.id.initial_menu_btn_back);

            // Options are 80% of the width by 7.5% of the height: 864 by 144 px on a 1080x1920
            // screen.
            int languageWidth = (int) (SettingsManager.getScreenWidth() * 0.8);
            int languageHeight = (int) (SettingsManager.getScreenHeight() * 0.075);
            // One shared LayoutParams object, with a vertical margin of 2% of the width, sizes the
            // title and all four rows.
            LinearLayout.LayoutParams languageOptionLayoutParam = new LinearLayout.LayoutParams(languageWidth, languageHeight);
            int margin = (int) (SettingsManager.getScreenWidth() * 0.02);
            languageOptionLayoutParam.setMargins(0, margin, 0, margin);

            title.setLayoutParams(languageOptionLayoutParam);
            english.setLayoutParams(languageOptionLayoutParam);
            spanish.setLayoutParams(languageOptionLayoutParam);
            portuguese.setLayoutParams(languageOptionLayoutParam);
            back.setLayoutParams(languageOptionLayoutParam);

            int imageMargin = (int) (SettingsManager.getScreenHeight() * 0.009);
            english.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            spanish.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            portuguese.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            back.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);

            // The title is set at 10% of the width, language names at 7%, and the back label at
            // 6%.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.1));
            TextView englishName = (TextView) english.getChildAt(1);
            englishName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.07));
            TextView spanishName = (TextView) spanish.getChildAt(1);
            spanishName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.07));
            TextView portugueseName = (TextView) portuguese.getChildAt(1);
            portugueseName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.07));
            TextView selectBack = (TextView) back.getChildAt(1);
            selectBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));

            // English leads to the daily-or-standard choice. Spanish and Portuguese go straight to
            // the standard puzzle list.
            english.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {

                    showGameTypePopup();

                    // The next popup is shown first, and the language popup is dismissed 250 ms
                    // later on the main thread. The stage therefore stays covered while the new
                    // window animates in.
                    final int delay = 250; // milliseconds
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            dismissPopup(languagesPopup);
                        }
                    }, delay);

                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Select_Language");
                    params.putString("Store", "Google Play");
                    params.putString("Language", "English");
                    mainActivity.analytics.logEvent("Click_Language", params);
                }
            });
            // Spanish opens the standard list in ascending order.
            spanish.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    showPuzzleList(SettingsManager.Language.SPANISH);

                    final int delay = 250; // milliseconds
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            dismissPopup(languagesPopup);
                        }
                    }, delay);

                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Select_Language");
                    params.putString("Store", "Google Play");
                    params.putString("Language", "Spanish");
                    mainActivity.analytics.logEvent("Click_Language", params);
                }
            });
            // Portuguese opens the standard list, which showPuzzleList builds in descending order
            // for this language.
            portuguese.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    showPuzzleList(SettingsManager.Language.PORTUGUESE);

                    final int delay = 250; // milliseconds
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            dismissPopup(languagesPopup);
                        }
                    }, delay);

                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Select_Language");
                    params.putString("Store", "Google Play");
                    params.putString("Language", "Portuguese");
                    mainActivity.analytics.logEvent("Click_Language", params);
                }
            });
            // Back only hides the window; the field keeps it for reuse on the next Play tap.
            back.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dismissPopup(languagesPopup);
                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Select_Language");
                    params.putString("Store", "Google Play");
                    mainActivity.analytics.logEvent("Click_Back", params);
                }
            });
        }

        // Shows either the newly built window or the reused one.
        View stageLayout = mainActivity.findViewById(R.id.main_activity_layout_stage);
        languagesPopup.showAtLocation(stageLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    // GAME TYPE POPUP METHODS

    void showGameTypePopup() {

        // As with the language popup, any showing instance is hidden first, and the window is
        // built only once.
        dismissPopup(gameTypePopup);

        if (gameTypePopup == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View v = inflater.inflate(R.layout.popup_initial_menu_game_type, null);
            gameTypePopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gameTypePopup.setFocusable(true);
            gameTypePopup.setAnimationStyle(R.style.AnimationSlideMenu);
            gameTypePopup.setBackgroundDrawable(new ColorDrawable());
            gameTypePopup.setOutsideTouchable(true);

            TextView title = (TextView) v.findViewById(R.id.initial_menu_game_type_title);
            LinearLayout daily = (LinearLayout) v.findViewById(R.id.initial_menu_game_type_daily);
            LinearLayout standard = (LinearLayout) v.findViewById(R.id.initial_menu_game_type_standard);
            LinearLayout back = (LinearLayout) v.findViewById(R.id.initial_menu_btn_back);

            // Uses the same sizing as the language popup: 80% of the width by 7.5% of the height,
            // with a 2% vertical margin.
            int languageWidth = (int) (SettingsManager.getScreenWidth() * 0.8);
            int languageHeight = (int) (SettingsManager.getScreenHeight() * 0.075);
            LinearLayout.LayoutParams languageOptionLayoutParam = new LinearLayout.LayoutParams(languageWidth, languageHeight);
            int margin = (int) (SettingsManager.getScreenWidth() * 0.02);
            languageOptionLayoutParam.setMargins(0, margin, 0, margin);

            title.setLayoutParams(languageOptionLayoutParam);
            daily.setLayoutParams(languageOptionLayoutParam);
            standard.setLayoutParams(languageOptionLayoutParam);
            back.setLayoutParams(languageOptionLayoutParam);

            int imageMargin = (int) (SettingsManager.getScreenHeight() * 0.009);
            daily.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            standard.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            back.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);

            // The title is set at 10% of the width, and the two choices and the back label at 6%.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.1));
            TextView dailyName = (TextView) daily.getChildAt(1);
            dailyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));
            TextView standardName = (TextView) standard.getChildAt(1);
            standardName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));
            TextView selectBack = (TextView) back.getChildAt(1);
            selectBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));

            // Set button listeners
            daily.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The daily list is always English, because only the English row leads here.
                    showPuzzleList(SettingsManager.Language.ENGLISH, PuzzleListAdapter.PuzzleItem.GridType.GRID_TYPE_DAILY);

                    // The game-type popup stays up for 250 ms after the list is shown, for the
                    // same reason as in the language popup.
                    final int delay = 250; // milliseconds
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            dismissPopup(gameTypePopup);
                        }
                    }, delay);

                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Select_Game_Type");
                    params.putString("Store", "Google Play");
                    params.putString("Language", "English");
                    params.putString("Game_Type", "Daily");
                    mainActivity.analytics.logEvent("Click_Game_Type", params);
                }
            });
            standard.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The standard choice uses the one-argument overload, which selects the
                    // standard grid type.
                    showPuzzleList(SettingsManager.Language.ENGLISH);

                    final int delay = 250; // milliseconds
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            dismissPopup(gameTypePopup);
                        }
                    }, delay);

                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Select_Game_Type");
                    params.putString("Store", "Google Play");
                    params.putString("Language", "English");
                    params.putString("Game_Type", "Standard");
                    mainActivity.analytics.logEvent("Click_Game_Type", params);
                }
            });
            // Back here only dismisses; unlike the other back rows, it logs no event.
            back.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dismissPopup(gameTypePopup);
                }
            });
        }

        View stageLayout = mainActivity.findViewById(R.id.main_activity_layout_stage);
        gameTypePopup.showAtLocation(stageLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    // SETTINGS POPUP METHODS

    void showSettingsPopup() {

        // The settings window and its listeners are built once; later taps show the same window
        // again.
        if (settingsPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View v = inflater.inflate(R.layout.popup_initial_menu_settings, null);
            settingsPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            settingsPopup.setFocusable(true);
            settingsPopup.setAnimationStyle(R.style.AnimationSlideMenu);
            settingsPopup.setBackgroundDrawable(new ColorDrawable());
            settingsPopup.setOutsideTouchable(true);

            LinearLayout settings = (LinearLayout) v.findViewById(R.id.initial_menu_settings);
            TextView title = (TextView) v.findViewById(R.id.initial_menu_settings_title);

            LinearLayout reset = (LinearLayout) v.findViewById(R.id.initial_menu_settings_reset_puzzles);
            LinearLayout dailiesCount = (LinearLayout) v.findViewById(R.id.initial_menu_settings_daily_count_config);
            LinearLayout notifications = (LinearLayout) v.findViewById(R.id.initial_menu_settings_notifications);
            LinearLayout privacy = (LinearLayout) v.findViewById(R.id.initial_menu_settings_privacy_policy);
            LinearLayout help = (LinearLayout) v.findViewById(R.id.initial_menu_settings_help);
            LinearLayout rate = (LinearLayout) v.findViewById(R.id.initial_menu_settings_rate_app);

            LinearLayout back = (LinearLayout) v.findViewById(R.id.initial_menu_settings_back);
            TextView version = (TextView) v.findViewById(R.id.initial_menu_settings_version_name);

            version.setText("v2.6.92.85-gp");

            // The settings column gets 10% of the width as padding on every side, so 1080 gives
            // 108 px.
            int settingsMargin = (int) (SettingsManager.getScreenWidth() * 0.1);
            settings.setPadding(settingsMargin, settingsMargin, settingsMargin, settingsMargin);

            // Every row is MATCH_PARENT wide and 7.5% of the height tall, and all of them share
            // one LayoutParams object with a 2% vertical margin.
            int buttonWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            int buttonHeight = (int) (SettingsManager.getScreenHeight() * 0.075);
            LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);

            int margin = (int) (SettingsManager.getScreenWidth() * 0.02);
            buttonLayoutParam.setMargins(0, margin, 0, margin);

            title.setLayoutParams(buttonLayoutParam);
            help.setLayoutParams(buttonLayoutParam);
            dailiesCount.setLayoutParams(buttonLayoutParam);
            rate.setLayoutParams(buttonLayoutParam);
            notifications.setLayoutParams(buttonLayoutParam);
            privacy.setLayoutParams(buttonLayoutParam);
            reset.setLayoutParams(buttonLayoutParam);
            back.setLayoutParams(buttonLayoutParam);

            int imageMargin = (int) (SettingsManager.getScreenHeight() * 0.009);
            help.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            dailiesCount.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            rate.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            notifications.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            privacy.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            reset.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
            back.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);

            // The title is set at 10% of the width, and every row label at 6%.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.1));
            TextView helpName = (TextView) help.getChildAt(1);
            helpName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));
            TextView dailiesName = (TextView) dailiesCount.getChildAt(1);
            dailiesName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));
            TextView rateName = (TextView) rate.getChildAt(1);
            rateName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));
            TextView notificationsName = (TextView) notifications.getChildAt(1);
            notificationsName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));
            TextView privacyName = (TextView) privacy.getChildAt(1);
            privacyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));
            TextView resetName = (TextView) reset.getChildAt(1);
            resetName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));
            TextView selectBack = (TextView) back.getChildAt(1);
            selectBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SettingsManager.getScreenWidth() * 0.06));

            // The icon view is captured as final so the notifications listener can refresh it
            // after each toggle.
            final ImageView notificationIcon = (ImageView) notifications.getChildAt(0);
            // Sets the notification icon to match the stored flag when the popup is first built.
            updateNotificationIcon(notificationIcon);

            // The daily row label shows the current maximum, for example "(6)". Because the popup
            // is reused, the positive button below updates this label itself after a change.
            dailiesName.setText(getString(R.string.daily_puzzles) + " (" + puzzleManager.getDailiesMaxCount() + ")");

            // Set button listeners

            help.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                }
            });

            rate.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Settings");
                    params.putString("Store", "Google Play");
                    mainActivity.analytics.logEvent("Click_Rate_App", params);
                    mainActivity.showThanksPopup();
                }
            });

            dailiesCount.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {

                    // The current setting decides which two numbers the confirmation text shows.
                    boolean isDailiesMaxSix = puzzleManager.isDailiesMaxSix();

                    // [a] gets the current count and [b] the new one: when the maximum is six, [a]
                    // becomes 6 and [b] becomes 3, and the reverse otherwise.
                    String confirmationText = getString(R.string.change_dailies_count).replace("[a]",(isDailiesMaxSix?6:3)+"").replace("[b]",(isDailiesMaxSix?3:6)+"");

                    new AlertDialog
                            .Builder(getActivity())
                            .setMessage(confirmationText)
                            .setIcon(R.drawable.ic_day)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
                                // Flips the setting and returns the new count, which is written
                                // into the row label. The row is found again through the captured
                                // popup view v.
                                int newCount = puzzleManager.setDailiesMaxCount(!puzzleManager.isDailiesMaxSix());

                                LinearLayout dailiesRow = (LinearLayout) v.findViewById(R.id.initial_menu_settings_daily_count_config);
                                ((TextView) dailiesRow.getChildAt(1)).setText(getString(R.string.daily_puzzles) + " (" + newCount + ")");

                                Bundle params = new Bundle();
                                params.putString("Screen", "InitialMenu_Settings");
                                params.putString("Store", "Google Play");
                                // The event is recorded after the flip, so "Full_Count" means the
                                // new setting is six.
                                params.putString("Dailies_Count", puzzleManager.isDailiesMaxSix() ? "Full_Count" : "Half_Count");
                                mainActivity.analytics.logEvent("Click_Change_Dailies_Count", params);
                            }})
                            .setNegativeButton(android.R.string.no, null)
                            .show();

                }
            });
            notifications.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // toggleNotification returns the new value. The icon is refreshed and the
                    // notification is rescheduled after every toggle, whichever way it went.
                    boolean notification = puzzleManager.toggleNotification();
                    updateNotificationIcon(notificationIcon);
                    ITSGNotification.scheduleNotification(mainActivity);
                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Settings");
                    params.putString("Store", "Google Play");
                    params.putBoolean("Toggle_Notifications", notification);
                    mainActivity.analytics.logEvent("Click_Toggle_Notifications", params);
                }
            });
            privacy.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Settings");
                    params.putString("Store", "Google Play");
                    // The tap is logged first, and the branch below then chooses between the
                    // consent form and the external policy page.
                    mainActivity.analytics.logEvent("Show_Change_DGPR_Option", params);

                    // Users in the EEA or of unknown location get the consent form; others open the
                    // policy in an external viewer.
                    if (SettingsManager.isInEeaOrUnknown()) {
                        mainActivity.showConsentForm();
                    } else {
                        Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example/privacy-policy.rtf"));
                        startActivity(privacyPolicyIntent);
                    }
                }
            });
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tap is logged before the confirmation. A separate "_Done" event is
                    // logged only after the reset has actually run.
                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Settings");
                    params.putString("Store", "Google Play");
                    mainActivity.analytics.logEvent("Click_Reset_All_Puzzles", params);

                    // The dialog is built and shown in one chain, and the styling that follows it
                    // relies on that: the dialog's message and button views exist only once it has
                    // been shown. button1 is the positive button and button2 the negative one.
                    AlertDialog resetWarning = new AlertDialog
                            .Builder(getActivity())
                            .setMessage(getString(R.string.reset_all_warning))
                            .setIcon(R.drawable.ic_warning)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // An indefinite snackbar is attached to the fragment's own
                                    // view, and it stays up until the delayed task below dismisses
                                    // it.
                                    final Snackbar bar = Snackbar.make(getView(), R.string.deleting, Snackbar.LENGTH_INDEFINITE);
                                    Snackbar.SnackbarLayout group = (Snackbar.SnackbarLayout) bar.getView();
                                    // The bar is stretched to the full screen width, and its text
                                    // is bold at 5.5% of the width (59.4 px on a 1080 px screen).
                                    group.setMinimumWidth(SettingsManager.getScreenWidth());
                                    group.setBackgroundResource(R.color.colorAccent);
                                    TextView text = (TextView) group.findViewById(R.id.snackbar_text);
                                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.055f);
                                    text.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                                    text.setTypeface(text.getTypeface(), Typeface.BOLD);
                                    bar.show();

                                    // Removes the full-screen settings popup, which sits above the
                                    // activity window and would otherwise hide the snackbar.
                                    dismissPopup(settingsPopup);

                                    // The reset runs 1000 ms later, on the main thread that posted
                                    // it. The snackbar is dismissed only after resetAllGrids
                                    // returns, and then the completion event is logged.
                                    new Handler().postDelayed(new Runnable() { @Override public void run() {
                                        puzzleManager.resetAllGrids();
                                        bar.dismiss();
                                        Bundle params = new Bundle();
                                        params.putString("Screen", "InitialMenu_Settings");
                                        params.putString("Store", "Google Play");
                                        mainActivity.analytics.logEvent("Click_Reset_All_Puzzles_Done", params);
                                    }}, 1000);

                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();

                    ((TextView)resetWarning.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.045f * 1.2f);
                    ((TextView)resetWarning.findViewById(android.R.id.button1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.045f);
                    ((TextView)resetWarning.findViewById(android.R.id.button2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.045f);

                    ((TextView)resetWarning.findViewById(android.R.id.button1)).setTextColor(getResources().getColor(R.color.colorAccentDark));
                    ((TextView)resetWarning.findViewById(android.R.id.button2)).setTextColor(getResources().getColor(R.color.colorAccentDark));

                    // The dialog is widened to 95% of the screen (1026 px on a 1080 px screen),
                    // and its height still wraps its content.
                    resetWarning.getWindow().setLayout((int)(SettingsManager.getScreenWidth() * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);
                }
            });
            // Back hides the reused settings window and logs the tap.
            back.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dismissPopup(settingsPopup);
                    Bundle params = new Bundle();
                    params.putString("Screen", "InitialMenu_Settings");
                    params.putString("Store", "Google Play");
                    mainActivity.analytics.logEvent("Click_Back", params);
                }
            });
        }

        // Shows the settings window, whether it was just built or kept from an earlier call.
        View stageLayout = mainActivity.findViewById(R.id.main_activity_layout_stage);
        settingsPopup.showAtLocation(stageLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    // MORE GAMES POPUP METHODS

    void showMoreGamesPopup() {

        // Follows the same pattern as the language popup: hide any showing instance, build only on
        // the first call, then show.
        dismissPopup(moreGamesPopup);

        if (moreGamesPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View v = inflater.inflate(R.layout.popup_initial_menu_more_games, null);
            moreGamesPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            moreGamesPopup.setFocusable(true);
            moreGamesPopup.setAnimationStyle(R.style.AnimationSlideMenu);
            moreGamesPopup.setBackgroundDrawable(new ColorDrawable());
            moreGamesPopup.setOutsideTouchable(true);

            LinearLayout sudoku = (LinearLayout) v.findViewById(R.id.mg_sudoku);
            LinearLayout quiz = (LinearLayout) v.findViewById(R.id.mg_quiz);
            LinearLayout numbers = (LinearLayout) v.findViewById(R.id.mg_numbers);
            LinearLayout hangman = (LinearLayout) v.findViewById(R.id.mg_hangman);

            LinearLayout back = (LinearLayout) v.findViewById(R.id.initial_menu_btn_back);

            // Each game tile gets 5% of the width as padding on every side.
            int padding = (int)(SettingsManager.getScreenWidth() * 0.05);
            sudoku.setPadding(padding, padding, padding, padding);
            quiz.setPadding(padding, padding, padding, padding);
            numbers.setPadding(padding, padding, padding, padding);
            hangman.setPadding(padding, padding, padding, padding);

            // In these tiles the name is child index 2, not 1 as in the menu rows, so the tile
            // layout must keep at least three children in that order.
            TextView sudokuName = (TextView) sudoku.getChildAt(2);
            sudokuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.05));
            TextView quizName = (TextView) quiz.getChildAt(2);
            quizName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.05));
            TextView numbersName = (TextView) numbers.getChildAt(2);
            numbersName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.05));
            TextView hangmanName = (TextView) hangman.getChildAt(2);
            hangmanName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.05));

            // The back row here spans the full screen width and is 7.5% of the height tall.
            int languageWidth = SettingsManager.getScreenWidth();
            int languageHeight = (int)(SettingsManager.getScreenHeight() * 0.075);
            LinearLayout.LayoutParams languageOptionLayoutParam = new LinearLayout.LayoutParams(languageWidth, languageHeight);

            back.setLayoutParams(languageOptionLayoutParam);

            int imageMargin = (int)(SettingsManager.getScreenHeight() * 0.009);
            back.getChildAt(0).setPadding(imageMargin, imageMargin, imageMargin, imageMargin);

            TextView selectBack = (TextView) back.getChildAt(1);
            selectBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SettingsManager.getScreenWidth() * 0.06));

            // Each tile opens another app through MainActivity, using a package name taken from
            // string resources.
            sudoku.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    mainActivity.openApp(getString(R.string.pakage_sudoku));
                }
            });
            quiz.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    mainActivity.openApp(getString(R.string.pakage_quiz));
                }
            });
            numbers.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    mainActivity.openApp(getString(R.string.pakage_numbers));
                }
            });
            hangman.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    mainActivity.openApp(getString(R.string.pakage_hangman));
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dismissPopup(moreGamesPopup);
                }
            });
        }

        View stageLayout = mainActivity.findViewById(R.id.main_activity_layout_stage);
        moreGamesPopup.showAtLocation(stageLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Hides every popup, but keeps the field references. The four reusable popups therefore come
     * back as they were on the next open, and the puzzle list field keeps its old window until the
     * next showPuzzleList replaces it.
     */
    void dismissAllPopups() {
        dismissPopup(languagesPopup);
        dismissPopup(settingsPopup);
        dismissPopup(moreGamesPopup);
        dismissPopup(gameTypePopup);
        dismissPopup(puzzleListPopup);
    }

    public void cleanup() {
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onResume follows onViewCreated, so on first display the buttons are styled twice. Each later
     * resume re-measures the screen, restyles the menu and refreshes the sign-in bar.
     */
    @Override public void onResume() {
        super.onResume();
        styleButtons();
        updateSignInState();
    }
}
