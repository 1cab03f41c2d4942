package com.bridatix.best.android.crosswords.ever;

/**
 * Keys of the analytics trackers that ITSGApplication hands out, one tracker per key.
 */
public enum TrackerKey {
	APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
}
