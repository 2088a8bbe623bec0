/*
 * Receives a broadcast carrying a "referrer" string extra. When the extra is non-empty it stores
 * it through MySharedPreferences.saveReferralInfo; otherwise it only logs.
 */
package com.jalnevo.loyalty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnevo.loyalty.preference.MySharedPreferences;

public class ReferrerBroadcastReceiver extends BroadcastReceiver {

    final String INSTALL_PREFERENCE = "installPrefrences";
    final String REFERRAL_URL = "InstallReferral";

    @Override
    public void onReceive(Context context, Intent intent) {
        
        Log.e("installReferralTracker", "installReferralTracker Broadcast Receiver info");

        // The referrer extra alone, as RegistrationTabActivity stores it from the install referrer client.
        String referralURL = intent.getStringExtra("referrer");
        
        // A null or empty extra counts as no referral, so nothing is saved and any earlier stored
        // referral is left as it was.
        if (referralURL != null && referralURL.length() > 0)
        {
            Log.i("installReferralTracker", "Referral URI: " + referralURL);

            MySharedPreferences.saveReferralInfo(context, referralURL);

        } else {
            Log.i("installReferralTracker", "No Referral URL.");
        }
    }
}
