package com.bridatix.best.android.crosswords.ever;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Persisted state of the online refresh: whether the first check was done and the day of the last
 * refresh, as yyyyMMdd.
 */
public class SettingsStore {

	private static SettingsStore instance = null;
	private SharedPreferences prefs;

	private SettingsStore(Context context) {
		prefs = context.getSharedPreferences("SettingsStore", Context.MODE_PRIVATE);
	}

	public static SettingsStore getInstance(Context context) {
		if (instance == null)
			instance = new SettingsStore(context.getApplicationContext());

		return instance;
	}

	private String today() {
		// Zero-padded yyyyMMdd in the default time zone, so string order is date order: "20261201"
		// sorts before "20261202".
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public boolean isFirstCheckDone() {
		return prefs.getBoolean("firstCheckDone", false);
	}

	public void setFirstCheckDone(boolean val) {
		// apply writes to disk in the background; the new value is readable at once.
		prefs.edit().putBoolean("firstCheckDone", val).apply();
	}

	/**
	 * True when the last refresh was on an earlier day than today, or never happened.
	 */
	public boolean isRefreshNeeded() {
		// A stored day later than today, after the clock is set back, gives false until that day
		// comes.
		return prefs.getString("lastRefresh", "").compareTo(today()) < 0;
	}

	public void refresh() {
		prefs.edit().putString("lastRefresh", today()).apply();
	}
}
