/*
 * Opens SplashActivity in a new task for every broadcast received, since a receiver's context is
 * not an activity and needs that flag.
 */
package com.jalnevo.loyalty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

	public MyBroadcastReceiver() {
	}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intentCheck = new Intent(context, SplashActivity.class);      
			intentCheck.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentCheck);
		}
}
