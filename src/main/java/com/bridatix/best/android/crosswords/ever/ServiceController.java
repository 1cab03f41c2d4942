/*
 * Keeps one instance bound to the application context, so no Activity passed in is held.
 * applySchedule arms a one-shot RTC alarm an hour ahead that starts OnlineNetworkChangeService,
 * then stops the running task, so each run that ends through this call schedules the next.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Schedules the next run of OnlineNetworkChangeService.
 */
public class ServiceController {

	private static ServiceController instance = null;
	private Context context;

	private ServiceController(Context context) {
		this.context = context;
	}

	public static ServiceController getInstance(Context context) {
		if (instance == null)
			instance = new ServiceController(context.getApplicationContext());

		return instance;
	}

	/**
	 * The service starts again an hour from now; the running one ends here.
	 */
	public void applySchedule(boolean refreshed) {
		Log.w(ServiceController.class.getName(), "applySchedule refreshed: " + refreshed);
		PendingIntent pi = PendingIntent.getService(context, 0,
				new Intent(context, OnlineNetworkChangeService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// set replaces a pending alarm with the same PendingIntent, so repeated calls leave a
		// single future run, not several.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, pi);
		OnlineNetworkChangeService.stopTask();
	}
}
