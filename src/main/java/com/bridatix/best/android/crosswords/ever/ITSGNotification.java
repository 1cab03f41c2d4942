/*
 * Posts a daily reminder notification and keeps its alarm in step with the show-notification
 * setting. scheduleNotification either arms a repeating RTC alarm that first fires one day after
 * the call, or cancels it. Both branches use the PendingIntent from getAlarmIntent, so a later
 * cancel matches the alarm an earlier call set. When the alarm fires, onReceive ensures the
 * channel exists, posts a notification that opens MainActivity, and adds one to the
 * shown-notification counter in SettingsManager.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * The daily reminder: scheduleNotification sets or cancels a daily alarm that reaches this
 * receiver, which posts the reminder.
 */
public class ITSGNotification extends BroadcastReceiver {

	static final String CHANNEL_ID = "daily_reminder";

	private static PendingIntent getAlarmIntent(Context context) {
		// Request code 0 and an explicit intent with no extras give an equal PendingIntent on
		// every call, which AlarmManager needs in order to replace or cancel the earlier alarm.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, ITSGNotification.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * With notifications on, the reminder comes once a day from now on; off, it is cancelled.
	 */
	public static void scheduleNotification(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getAlarmIntent(context);

		if (SettingsManager.getInstance(context).isShowNotification()) {
			// setRepeating replaces an alarm with the same PendingIntent, so each call restarts
			// the cycle a full day ahead; RTC does not wake a sleeping device.
			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
					AlarmManager.INTERVAL_DAY, pi);
		} else {
			alarmManager.cancel(pi);
		}
		Log.w("ITSG_CW", "scheduleNotification: " + SettingsManager.getInstance(context).isShowNotification());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}

		PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_text))
				.setContentIntent(openApp)
				.setAutoCancel(true);
		// A fixed id of 1 makes a new reminder replace one that is still unread.
		manager.notify(1, builder.build());

		SettingsManager settings = SettingsManager.getInstance(context);
		settings.setSuccessfullyShownNotifications(settings.getSuccessfullyShownNotifications() + 1);
	}
}
