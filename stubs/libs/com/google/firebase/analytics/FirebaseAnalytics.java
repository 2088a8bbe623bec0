// Stand-in for Firebase Analytics: records the screen names it is given (readable by tests).
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
	private static final List<String> SCREENS = new ArrayList<String>();

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		// Only stores the name; nothing is logged.
		SCREENS.add(screenName);
	}

	/** For tests: the screen names recorded so far, in order (the live list). */
	public static List<String> getRecordedScreens() {
		return SCREENS;
	}
}
