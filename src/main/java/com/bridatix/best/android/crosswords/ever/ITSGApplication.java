/*
 * Keeps one analytics tracker per TrackerKey, so every caller using the application object shares
 * the same Tracker instance; each tracker is created on the first request for its key.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ITSGApplication extends Application{
	
	HashMap trackers = new HashMap();

	  /**
	   * Synchronized so that two threads asking for a missing key cannot both create and store a
	   * tracker. The app key passes a tracking id string, the global key an XML config, and every
	   * other key the ecommerce XML config.
	   */
	  synchronized Tracker getTracker(TrackerKey trackerId) {
	    if (!trackers.containsKey(trackerId)) {

	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      Tracker t = null;
	      if(trackerId == TrackerKey.APP_TRACKER ){
	    	   t = analytics.newTracker("UA-54831802-2");
	      }else if(trackerId == TrackerKey.GLOBAL_TRACKER ){
	    	   t = analytics.newTracker(R.xml.global_tracker);
	      }else{
	    	   t = analytics.newTracker(R.xml.ecommerce_tracker);
	      }
	      
	      trackers.put(trackerId, t);
	    }
	    return (Tracker) trackers.get(trackerId);
	  }
  
}
