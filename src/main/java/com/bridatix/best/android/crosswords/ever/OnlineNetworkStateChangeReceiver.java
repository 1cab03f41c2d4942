/*
 * Starts the network-change service on each connectivity broadcast. It also provides static
 * helpers that the service uses to check whether the active network is a connected Wi-Fi link.
 */
package com.bridatix.best.android.crosswords.ever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * This is the BroadcastReceiver that is used to listen for 
 * Crossword Network Connectivity Change broadcasts 
 * to process the broadcast.
 */
public class OnlineNetworkStateChangeReceiver  extends BroadcastReceiver {
	
	public static NetworkInfo getActiveNetworkInfo(Context context){
		 ConnectivityManager cm = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);

	        // Returns null when no network is active, and isWifiConnected treats that case as not
	        // connected.
	        return cm.getActiveNetworkInfo();
	}
	
	public static boolean isWifiConnected(Context context){
		 NetworkInfo ni = OnlineNetworkStateChangeReceiver.getActiveNetworkInfo(context);
	        if(ni != null){
	            int type = ni.getType();
	            // True only when the active network is connected and of Wi-Fi type; mobile data,
	            // or a Wi-Fi link that is still connecting, gives false.
	            if(ni.isConnected() && type == ConnectivityManager.TYPE_WIFI)
	                return true;
	            else
	                return false;
	        }else
	            return false;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        Log.w(OnlineNetworkStateChangeReceiver.class.getName(), "onReceive");
    	// Each broadcast starts the service, which then uses the Wi-Fi state and the hourly check
    	// to decide whether to do any work.
    	context.startService(new Intent(context, OnlineNetworkChangeService.class));
    }
}
