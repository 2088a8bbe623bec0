package com.jalnevo.loyalty.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The kiosk flag and the install referral, in the preferences file and under the key that
 * ReferrerBroadcastReceiver names (INSTALL_PREFERENCE, REFERRAL_URL).
 */
public class MySharedPreferences {
	/**
	 * These are the stored file and key names; renaming them loses the saved values.
	 */
	private static final String INSTALL_PREFERENCE = "installPrefrences";
	private static final String REFERRAL_URL = "InstallReferral";
	private static final String KIOSK_MODE = "KioskMode";

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(INSTALL_PREFERENCE, Context.MODE_PRIVATE);
	}

	public static boolean isInKioskMode(Context c) {
		return prefs(c).getBoolean(KIOSK_MODE, false);
	}

	public static void setKioskMode(Context c, boolean on) {
		// commit writes synchronously, before this returns.
		prefs(c).edit().putBoolean(KIOSK_MODE, on).commit();
	}

	public static void saveReferralInfo(Context c, String referral) {
		prefs(c).edit().putString(REFERRAL_URL, referral).commit();
	}

	public static String getReferralInfo(Context c) {
		// "" when no referral was saved.
		return prefs(c).getString(REFERRAL_URL, "");
	}
}
