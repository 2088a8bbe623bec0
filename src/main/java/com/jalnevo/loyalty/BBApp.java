/*
 * Creates the default shared preferences and reads the resource configuration before running the
 * normal Application startup.
 */
package com.jalnevo.loyalty;

import android.app.Application;
import android.preference.PreferenceManager;

public class BBApp extends Application {
	

	@Override
	public void onCreate() {
		PreferenceManager.getDefaultSharedPreferences(this);
		getBaseContext().getResources().getConfiguration();

		super.onCreate();
	}

}
