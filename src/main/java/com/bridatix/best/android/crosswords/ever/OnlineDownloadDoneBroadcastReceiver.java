/*
 * Logs each broadcast it receives and passes it to the shared broadcast handler. It then calls the
 * network-change service's handler, which stops that service if one is recorded as running.
 */
package com.bridatix.best.android.crosswords.ever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnlineDownloadDoneBroadcastReceiver extends
		BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
        Log.w(OnlineDownloadDoneBroadcastReceiver.class.getName(), "onReceive");
        // 所有广播都执行
        BroadcastActionHandler.handleBroadcast(context, intent);
        OnlineNetworkChangeService.handleBroadcastAction(context, intent);
    }
}
