package com.jalnevo.loyalty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

	public MyBroadcastReceiver() {
	}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent targets SplashActivity but is passed to startService.
			Intent intentCheck = new Intent(context, SplashActivity.class);      
			context.startService(intentCheck);
		}
}
