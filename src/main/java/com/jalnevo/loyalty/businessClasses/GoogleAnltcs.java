/*
 * Reports the current screen name to Firebase Analytics for a given activity.
 */
package com.jalnevo.loyalty.businessClasses;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GoogleAnltcs {
    public static void initGoogleAnalytics(Context c) {
    }

    /**
     * function sends data to google Analytics, connects to specific screen
     */
    public static void sendDataToGooleAnalytics(Activity activity, String screen) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Passing null as the class override lets Firebase use the activity's own class name.
        mFirebaseAnalytics.setCurrentScreen(activity, screen, null);
    }
}
