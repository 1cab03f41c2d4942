/*
 * Background service that, while on Wi-Fi, refreshes settings and applies the schedule at most
 * once an hour. onStartCommand records the running instance in a static field and compares the
 * current time with a next-check time kept in private shared preferences. It then either moves
 * that time one hour ahead and calls refreshSchedule, or stops itself through stopTask. Receivers
 * also reach stopTask through handleBroadcastAction, and the static instance is how those static
 * calls find the live service.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OnlineNetworkChangeService extends Service {

	/**
	 * Set in onStartCommand and cleared in stopTask; while it is null, stopTask does nothing.
	 */
	private static OnlineNetworkChangeService instance;

	private String formatTime(Calendar c) {
		// Fixed-width digit strings with the most significant field first, so plain string
		// comparison orders them the same way as the times they encode.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime());
	}

	 public static void stopTask() {
	        Log.w(OnlineNetworkChangeService.class.getName(), "doBroadcastReceiverAction.finishTask");

	        // Clearing the field after stopSelf keeps a second call from stopping a service that
	        // has already been told to stop.
	        if(null != instance) {

	        	instance.stopSelf();
	        	instance = null;
	        }
	    }

	public static void refreshSchedule(Context context) {
		// On the first call the refresh always runs and the first-check flag is set. On later
		// calls the refresh runs only when the settings store reports that one is needed. In both
		// cases the schedule is applied with that decision.
		boolean shouldRefresh = true;
		boolean refreshNeeded = SettingsStore.getInstance(context).isRefreshNeeded();
		if (!SettingsStore.getInstance(context).isFirstCheckDone())
			SettingsStore.getInstance(context).setFirstCheckDone(true);
		else
			shouldRefresh = refreshNeeded;
		if (shouldRefresh)
			SettingsStore.getInstance(context).refresh();
		ServiceController.getInstance(context).applySchedule(shouldRefresh);
	}

	public static void handleBroadcastAction(Context context,
			Intent intent) {
		Log.w(OnlineNetworkChangeService.class.getName(), "doBroadcastReceiverAction");
		stopTask();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w(OnlineNetworkChangeService.class.getName(), "onStartCommand");
		instance = this;
		if (OnlineNetworkStateChangeReceiver.isWifiConnected(this)) {
			SharedPreferences st = getSharedPreferences(
					"OnlineNetworkChangeService_LastCheck",
					Context.MODE_PRIVATE);
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			String strNow = formatTime(c);
			c.add(Calendar.HOUR, 1);
			// 每个小时访问一次
			String strNextTime = formatTime(c);
			// With no stored value the default is now itself, so the first run always passes the
			// check below.
			String strLastChecked = st.getString("nextCheck", strNow);
			Log.w(OnlineNetworkChangeService.class.getName(), "strNow: " + strNow + ", strLastChecked: "
					+ strLastChecked);
			// strNow >= strLastChecked则执行
			if (strNow.compareTo(strLastChecked) >= 0) {
				SharedPreferences.Editor editor = st.edit();
				editor.putString("nextCheck", strNextTime);
				editor.commit();
				Log.w(OnlineNetworkChangeService.class.getName(), "Enter__ strNow: " + strNow + ", strLastChecked: "
						+ strLastChecked);
				refreshSchedule(this);
			} else {
				stopTask();
			}
		}else
		{
			stopTask();
		}
		// START_STICKY asks the system to recreate the service if its process is killed while it
		// is started.
		return Service.START_STICKY;
	}

}
