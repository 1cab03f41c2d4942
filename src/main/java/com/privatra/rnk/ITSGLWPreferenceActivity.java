/*
 * Preference screen that builds a change listener bound to itself when constructed; onCreate only
 * runs the base setup and loads no preferences.
 */
package com.privatra.rnk;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class ITSGLWPreferenceActivity extends PreferenceActivity {
	Preference.OnPreferenceChangeListener preferenceChangeListener = new PreferenceChangeHandler(
			this);

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
