package com.bridatix.best.android.crosswords.ever;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the broadcasts that OnlineDownloadDoneBroadcastReceiver gets.
 */
public class BroadcastActionHandler {

	/**
	 * A finished download is a finished refresh: it is recorded for today, so the service does
	 * not ask for another one until tomorrow.
	 */
	public static void handleBroadcast(Context context, Intent intent) {
		Log.w(BroadcastActionHandler.class.getName(), "handleBroadcast: " + intent.getAction());
		// Storing today's date keeps isRefreshNeeded false until the date changes. Every action
		// counts the same; the action is only logged.
		SettingsStore.getInstance(context).refresh();
	}
}
