/*
 * Preference change listener whose onPreferenceChange returns true, which lets Android store each
 * new value and update the preference.
 */
package com.privatra.rnk;

import android.app.Activity;
import android.preference.Preference;

/**
 * Change listener of ITSGLWPreferenceActivity; every change is accepted.
 */
public class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {

	private Activity activity;

	public PreferenceChangeHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
}
