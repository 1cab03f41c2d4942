/*
 * Keeps app-wide settings and per-puzzle progress in SharedPreferences behind a lazily created
 * single instance. The first getInstance call supplies the context, and that call loads every
 * stored setting into fields; each setter changes a field and writes it back at once through
 * saveSetting. Each puzzle's progress sits in its own preferences file, named from language code
 * and number. Daily puzzles, whose numbers exceed 999999, are also listed in a separate
 * comma-separated list that cleanupDailyPuzzles prunes against the ids getDailyPuzzleIds builds.
 * Screen size and the EEA flag are static values that read 0 or false until their setters run.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettingsManager extends HouseAdConfig{
	// singleton
	private static SettingsManager instance = null;
	Activity activity;
	
	/**
	 * Every preference read and write goes through this context, so it must be set before
	 * loadSettings runs.
	 */
	private Context context;
	ColorScheme currentColors;
	int fontType = 5;
	int colorScheme = 2;
	private static int screenWidth;
	private static int screenHeight;
	private static boolean inEeaOrUnknown;
	/**
	 * Daily puzzles offered per day, either 6 or 3.
	 */
	private int dailiesMaxCount = 6;
	// dates as yyyyMMdd + ';', newest first, at most 270 characters
	private String daysPlayed = "";
	private boolean showNotification = true;
	private boolean hideCompleted = false;
	private boolean autoCheckGrid = false;
	
	// if true, will show helping screen at least once
	private boolean showHelp = false;
	
	// Number of times a notification was shown.
	private int successfullyShownNotifications = 0;

	private SettingsManager() {
	}

	private void applyChanges(Editor edit) {
		edit.apply();
	}

	// get single instance of the class, initialised with the given context
	public static SettingsManager getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsManager();
			instance.context = context;
			instance.loadSettings();
		}

		return instance;
	}
	
	// returns instance of this class
	public static SettingsManager getInstance(MainActivity activity)
	{
		if (instance == null) {
			instance = new SettingsManager();
			instance.activity = activity;
			// The application context is kept, so stored preferences do not depend on the
			// activity's lifetime.
			instance.context = activity.getApplicationContext();
			instance.loadSettings();
		} 
		
		return instance;
	}

	/**
	 * Integer, Long and Boolean values are stored by type; any other value must be a String, or
	 * the cast fails.
	 */
	private void saveSetting(String name, Object value) {
		SharedPreferences prefs = context.getSharedPreferences("ITSG_CW_settings", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();

		if (value.getClass().equals(Integer.class)) {
			edit.putInt(name, (Integer) value);
		} else if (value.getClass().equals(Long.class)) {
			edit.putLong(name, (Long) value);
		} else if (value.getClass().equals(Boolean.class)) {
			edit.putBoolean(name, (Boolean) value);
		} else {
			edit.putString(name, (String) value);
		}

		applyChanges(edit);
	}
	
	public static void setScreenHeight(int val)
	{
		screenHeight = val;
	}
	
	public static void setScreenWidth(int val)
	{
		screenWidth = val;
	}
	
	public static void setInEeaOrUnknown(boolean val)
	{
		inEeaOrUnknown = val;
	}
	
	/**
	 * Language code 1 and number 42 give the file name "grid1_42".
	 */
	private String getGridPrefsName(Language type, int number)
	{
		return String.format("grid%s_%s", type.getCode(),number);
	}
	
	public static boolean isInEeaOrUnknown()
	{
		return inEeaOrUnknown;
	}
	
	public static int getScreenHeight()
	{
		return screenHeight;
	}
	
	public static int getScreenWidth()
	{
		return screenWidth;
	}

	/**
	 * The defaults here apply when a key was never saved, as on first launch.
	 */
	private void loadSettings() {
		SharedPreferences prefs = context.getSharedPreferences("ITSG_CW_settings", Context.MODE_PRIVATE);
		this.showNotification = prefs.getBoolean("showNotification", true);
		this.hideCompleted = prefs.getBoolean("hideCompleted", false);
		this.fontType = prefs.getInt("fontType", 5);
		this.colorScheme = prefs.getInt("colorScheme", 2);
		this.autoCheckGrid = prefs.getBoolean("autoCheckGrid", false);
		this.daysPlayed = prefs.getString("daysPlayed", "");
		this.successfullyShownNotifications = prefs.getInt("successfullyShownNotifications", 0);
		
		this.dailiesMaxCount = prefs.getInt("dailiesCurrentMaxCount", 6);
		
		this.showHelp = prefs.getBoolean("showHelp", true);

		// Colours are rebuilt from the loaded scheme number, so currentColors always matches
		// colorScheme after loading.
		this.currentColors = new ColorScheme(this.colorScheme);
	}
	
	public int getSuccessfullyShownNotifications()
	{
		return successfullyShownNotifications;
	}
	
	public void setSuccessfullyShownNotifications(int val)
	{
		successfullyShownNotifications = val;
		
		saveSetting("successfullyShownNotifications", successfullyShownNotifications);
	}
	
	public void removeGrid(Language type, int number)
	{
		Log.w("ITSG_CW", "removing language:" + type.toString() + " seed: " + number);
		
		SharedPreferences prefs = context.getSharedPreferences(getGridPrefsName(type, number), Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.clear();
		applyChanges(edit);
	}
	
	/**
	 * A finished puzzle stores an empty player grid with percent 100, so only the completion
	 * percent remains.
	 */
	public void saveGridProgress(final Language type, final int number, String userGrid, int percent)
	{
		// if puzzle is complete already, reset stored user grid
		if(percent == 100)
			userGrid = "";
		
		SharedPreferences prefs = context.getSharedPreferences(getGridPrefsName(type, number), Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putString("userGridSerial", userGrid);
		edit.putInt("percent", percent);
		applyChanges(edit);
		
		// if a daily grid, add it to daily grids list
		if(number > 999999)
		{
			// the list is updated after a short delay
			Handler handler = new Handler();
			// Runs 1.5 s later on a Handler tied to the calling thread's looper. The id is added
			// only if missing, and empty entries from splitting an empty string are dropped, so
			// the stored list ends with one comma and holds no blanks.
			handler.postDelayed(new Runnable() {
				public void run() {
					String newGridIndex = String.valueOf(number);
					SharedPreferences prefs = context.getSharedPreferences("dailyPuzzlesList", Context.MODE_PRIVATE);
					Editor editListDaily = prefs.edit();
					String strSavedDailyPuzzleList = prefs.getString("dailyPuzzlesList", "");
					List<String> dailyPuzzleList = new ArrayList<String>(Arrays.asList(strSavedDailyPuzzleList.split(",")));
					
					if(!dailyPuzzleList.contains(newGridIndex))
						dailyPuzzleList.add(newGridIndex);
					
					String strNewDailyPuzzlesList = "";
					
					for(String s : dailyPuzzleList)
						if(!s.isEmpty())
							strNewDailyPuzzlesList += s + ",";
					
					editListDaily.putString("dailyPuzzlesList", strNewDailyPuzzlesList);
					applyChanges(editListDaily);
					Log.w("ITSG_CW", "strSavedDailyPuzzleList = " + strSavedDailyPuzzleList);
					Log.w("ITSG_CW", "strNewDailyPuzzlesList = " + strNewDailyPuzzlesList);
				}
			}, 1500);
		}		
	}
	
	// remove all daily puzzles or only outdated ones
	public void cleanupDailyPuzzles(boolean onlyOutdated)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyPuzzlesList", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		String strSavedDailyPuzzleList = prefs.getString("dailyPuzzlesList", "");
		ArrayList<String> dailyPuzzleList = new ArrayList<String>(Arrays.asList(strSavedDailyPuzzleList.split(",")));
		
		// removing only outdated puzzles
		if(onlyOutdated)
		{
			ArrayList<String> dailyPuzzleIds = getDailyPuzzleIds();
			
			for(String currentDaily : dailyPuzzleList)
			{
				if(currentDaily.isEmpty())
					continue;
				
				// An id is outdated when it is not among the last seven days' ids. Its entry is
				// cut from the stored string by matching the id followed by its comma.
				if(!dailyPuzzleIds.contains(currentDaily))
				{
					removeGrid(Language.ENGLISH, Integer.parseInt(currentDaily));
					strSavedDailyPuzzleList = strSavedDailyPuzzleList.replace(currentDaily + ",", "");
					Log.w("ITSG_CW", strSavedDailyPuzzleList);
				}
			}
			
			edit.putString("dailyPuzzlesList", strSavedDailyPuzzleList);
		}
		else
		{
			for(String currentDaily : dailyPuzzleList)
			{
				if(currentDaily.isEmpty())
					continue;
				
				removeGrid(Language.ENGLISH, Integer.parseInt(currentDaily));
			}
			
			// Clearing the whole preferences file empties the daily list along with its key.
			edit.clear();
		}
		
		applyChanges(edit);
	}
	
	/**
	 * Removes progress files numbered 1 to puzzleCount for each language (400, 65 and 100), then
	 * every daily grid.
	 */
	public void resetAllGrids()
	{
		for (Language type : Language.values())
		{
			for(int i = 1; i <= type.getPuzzleCount(); i ++)
				SettingsManager.getInstance((MainActivity) activity).removeGrid(type, i);
		}

		cleanupDailyPuzzles(false);
	}
	
	public int getPercent(Language type, int number)
	{
		SharedPreferences prefs = context.getSharedPreferences(getGridPrefsName(type, number), Context.MODE_PRIVATE);
		return prefs.getInt("percent", 0);
	}
	
	public int setDailiesMaxCount(boolean maxSix)
	{
		dailiesMaxCount = maxSix ? 6 : 3;
		saveSetting("dailiesCurrentMaxCount", dailiesMaxCount);
		
		return dailiesMaxCount;
	}
	
	public String getUserGridSerial(Language type, int number)
	{
		SharedPreferences prefs = context.getSharedPreferences(getGridPrefsName(type, number), Context.MODE_PRIVATE);
		return prefs.getString("userGridSerial", "");
	}
	
	/**
	 * Builds dailiesMaxCount ids per day for today and the six days before, newest first: with a
	 * count of 6 that is 42 ids, each the yyyyMMdd date plus a two-digit index from 01.
	 */
	public ArrayList<String> getDailyPuzzleIds()
	{
		ArrayList<String> ids = new ArrayList<String>();
		// ids for today and the 6 days before
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(new Date());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		
		for(int i = 1; i <= 7; i ++)
		{
			String curDate = dateFormat.format(currentCal.getTime());
			
			// the more crosswords, the larger the iteration
			for(int j = 1; j <= getDailiesMaxCount(); j ++)
				ids.add(curDate + String.format("%02d", j));
			
			// decrease number of days to check
			currentCal.add(Calendar.DATE, -1);
		}
		
		return ids;
	}
	
	public int getDailiesMaxCount()
	{
		return dailiesMaxCount;
	}

	public void setFontType(int val) {
		this.fontType = val;

		saveSetting("fontType", this.fontType);
	}

	public void setAutoCheckGrid(boolean val) {
		this.autoCheckGrid = val;

		saveSetting("autoCheckGrid", this.autoCheckGrid);
	}

	public void setColorScheme(int val) {
		this.colorScheme = val;

		saveSetting("colorScheme", this.colorScheme);

		this.currentColors = new ColorScheme(this.colorScheme);
	}
	
	public boolean isDailiesMaxSix()
	{
		return dailiesMaxCount == 6;
	}
	
	/**
	 * Returns true only on the first call after help was enabled, and saves false so later
	 * launches skip it.
	 */
	public boolean consumeShowHelp()
	{
		boolean result = showHelp;
		
		if(showHelp)
		{
			showHelp = false;
			saveSetting("showHelp", showHelp);
		}
		
		return result;
	}
	
	/**
	 * Also records today in the history, adding it at the front if missing. The history is cut to
	 * 270 characters, which is 30 nine-character entries, and saved only when it changed.
	 */
	public boolean wasPlayedRecently(int numberOfDays)
	{
		String daysPlayedTemp = daysPlayed;
		
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(new Date());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		
		String curDate = dateFormat.format(currentCal.getTime()) + ";";
		
		if(!daysPlayedTemp.contains(curDate))
			daysPlayedTemp = curDate + daysPlayedTemp;
		
		// limit stored history length
		if(daysPlayedTemp.length() > 270)
			daysPlayedTemp = daysPlayedTemp.substring(0, 270);

		if(!daysPlayed.equals(daysPlayedTemp))
		{
			daysPlayed = daysPlayedTemp;
			saveSetting("daysPlayed", daysPlayed);
			
			Log.w("ITSG_CW", "SAVING daysPlayedTemp = " + daysPlayedTemp);
		}
		
		// build the run of consecutive days ending today
		String datesToFind = "";
		
		for(int i = 1; i <= numberOfDays; i ++)
		{
			// currentCal still holds today at this point, so the run starts from today.
			datesToFind += dateFormat.format(currentCal.getTime()) + ";";
			currentCal.add(Calendar.DATE, -1);
		}
		
		return daysPlayedTemp.contains(datesToFind);
	}

	public boolean isShowNotification() {
		return showNotification;
	}

	// return new value
	public boolean toggleNotification() {
		showNotification = !showNotification;
		saveSetting("showNotification", this.showNotification);

		return isShowNotification();
	}

	public boolean isHideCompleted() {
		return hideCompleted;
	}

	// return new value
	public boolean toggleHideCompleted() {
		hideCompleted = !hideCompleted;
		saveSetting("hideCompleted", this.hideCompleted);

		return isHideCompleted();
	}

	public boolean isAutoCheckGrid() {
		return autoCheckGrid;
	}

	public int getFontType() {
		return fontType;
	}

	public int getColorScheme() {
		return colorScheme;
	}

	public class ColorScheme {
		int backgroundColor;
		int textColor;
		int borderColor;
		int selectedColor;
		int hintColor;
		int nextKeyRes;
		int backspaceKeyRes;
		int orientationHRes;
		int orientationVRes;
		int menuButtonRes;
		int cellRes;
		int blankCellRes;
		int wordCellRes;
		int pressedCellRes;
		int correctCellRes;
		int keyRes;
		int inactiveColor;
		int keyTextColor;
		int accentColor;
		int accentTextColor;

		/**
		 * Schemes 2, 3 and 4 are set explicitly, and any other number, including 1, falls to the
		 * default. Only the default sets a non-zero accentColor.
		 */
		public ColorScheme(int scheme) {
			switch (scheme) {
			case 2:
				backgroundColor = Color.parseColor("#002244");
				textColor = Color.parseColor("#ffffff");
				borderColor = Color.parseColor("#000000");
				selectedColor = Color.parseColor("#ff7c00");
				hintColor = Color.parseColor("#ff9900");
				nextKeyRes = R.drawable.game_key_next_2;
				backspaceKeyRes = R.drawable.game_key_backspace_2;
				orientationHRes = R.drawable.game_key_orientation_h_2;
				orientationVRes = R.drawable.game_key_orientation_v_2;
				menuButtonRes = R.drawable.game_btn_menu_2;
				cellRes = R.drawable.game_cell_2;
				blankCellRes = R.drawable.game_cell_blank_2;
				wordCellRes = R.drawable.game_cell_word_2;
				pressedCellRes = R.drawable.game_cell_pressed_2;
				correctCellRes = R.drawable.game_cell_correct_2;
				keyRes = R.drawable.game_key_2;
				inactiveColor = Color.parseColor("#999999");
				keyTextColor = Color.parseColor("#000000");
				accentColor = 0;
				accentTextColor = Color.parseColor("#003366");
				break;
			case 3:
				backgroundColor = Color.parseColor("#000000");
				textColor = Color.parseColor("#ffffff");
				borderColor = Color.parseColor("#000000");
				selectedColor = Color.parseColor("#333333");
				hintColor = Color.parseColor("#444444");
				nextKeyRes = R.drawable.game_key_next_3;
				backspaceKeyRes = R.drawable.game_key_backspace_3;
				orientationHRes = R.drawable.game_key_orientation_h_3;
				orientationVRes = R.drawable.game_key_orientation_v_3;
				menuButtonRes = R.drawable.game_btn_menu_3;
				cellRes = R.drawable.game_cell_3;
				blankCellRes = R.drawable.game_cell_blank_3;
				wordCellRes = R.drawable.game_cell_word_3;
				pressedCellRes = R.drawable.game_cell_pressed_3;
				correctCellRes = R.drawable.game_cell_correct_3;
				keyRes = R.drawable.game_key_3;
				inactiveColor = Color.parseColor("#000000");
				keyTextColor = Color.parseColor("#000000");
				accentColor = 0;
				accentTextColor = Color.parseColor("#333333");
				break;
			case 4:
				backgroundColor = Color.parseColor("#000000");
				textColor = Color.parseColor("#666666");
				borderColor = Color.parseColor("#000000");
				selectedColor = Color.parseColor("#333333");
				hintColor = Color.parseColor("#444444");
				nextKeyRes = R.drawable.game_key_next_4;
				backspaceKeyRes = R.drawable.game_key_backspace_4;
				orientationHRes = R.drawable.game_key_orientation_h_4;
				orientationVRes = R.drawable.game_key_orientation_v_4;
				menuButtonRes = R.drawable.game_btn_menu_4;
				cellRes = R.drawable.game_cell_4;
				blankCellRes = R.drawable.game_cell_blank_4;
				wordCellRes = R.drawable.game_cell_word_4;
				pressedCellRes = R.drawable.game_cell_pressed_4;
				correctCellRes = R.drawable.game_cell_correct_4;
				keyRes = R.drawable.game_key_4;
				inactiveColor = Color.parseColor("#000000");
				keyTextColor = Color.parseColor("#000000");
				accentColor = 0;
				accentTextColor = Color.parseColor("#333333");
				break;
			default:
				backgroundColor = Color.parseColor("#3062ab");
				textColor = Color.parseColor("#ffffff");
				borderColor = Color.parseColor("#000000");
				selectedColor = Color.parseColor("#ff7c00");
				hintColor = Color.parseColor("#ff9900");
				nextKeyRes = R.drawable.game_key_next_1;
				backspaceKeyRes = R.drawable.game_key_backspace_1;
				orientationHRes = R.drawable.game_key_orientation_h_1;
				orientationVRes = R.drawable.game_key_orientation_v_1;
				menuButtonRes = R.drawable.game_btn_menu_1;
				cellRes = R.drawable.game_cell_1;
				blankCellRes = R.drawable.game_cell_blank_1;
				wordCellRes = R.drawable.game_cell_word_1;
				pressedCellRes = R.drawable.game_cell_pressed_1;
				correctCellRes = R.drawable.game_cell_correct_1;
				keyRes = R.drawable.game_key_1;
				inactiveColor = Color.parseColor("#999999");
				keyTextColor = Color.parseColor("#000000");
				accentColor = Color.parseColor("#df8821");
				accentTextColor = Color.parseColor("#003366");
				break;
			}
		}

	}
	
	public enum Language
	{
		/**
		 * The third value is the puzzle count that resetAllGrids iterates.
		 */
		ENGLISH ("English", 1, 400),
		PORTUGUESE ("Português", 2, 65),
		SPANISH ("Español", 3, 100);
		
		private String label;
		private int code;
		private int puzzleCount;
		
		Language(String label, int code, int puzzleCount)
		{
			this.label = label;
			this.code = code;
			this.puzzleCount = puzzleCount;
		}
		
		/**
		 * Any unknown code falls back to ENGLISH.
		 */
		public static Language fromCode(int code)
		{
			if(code == PORTUGUESE.getCode())
				return PORTUGUESE;
			
			return (code == SPANISH.getCode()) ? SPANISH : ENGLISH;
		}
		
		public int getCode()
		{
			return code;
		}
		
		public int getPuzzleCount()
		{
			return puzzleCount;
		}
		
		@Override
		public String toString() 
		{
			 return label;
		}
	}
}
