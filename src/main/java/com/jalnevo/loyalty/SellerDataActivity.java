package com.jalnevo.loyalty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

/**
 * An activity hosting a {@link SellerDataFragment}.
 */
public class SellerDataActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(
                this));

		setContentView(R.layout.activity_seller_data);
		
		// Hides the notification bar; the screen is also set to full brightness.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide notification bar
		Utils.setFullBrightnessScreen(this);
		
		Utils.handleLanguage(this);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Phones are held in portrait and tablets in landscape, either way round per the sensor.
		if (!Utils.isTablet(this))   {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		
		
		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = getIntent().getBundleExtra("arguments");
		
			// Intents without an "arguments" bundle still get a fresh bundle, so item_id can
			// always be added.
			if (arguments == null) {
				arguments = new Bundle();
			}
			// item_id is copied from the intent over any value of the same key in the bundle, and
			// may be null.
			arguments.putString("item_id", getIntent()
					.getStringExtra("item_id"));
			
			SellerDataFragment fragment = new SellerDataFragment();
			fragment.setArguments(arguments);
			// The tag "SellerDataTag" lets the fragment be found again after a restore.
			getFragmentManager().beginTransaction()
					.add(R.id.sellerdata_container, fragment, "SellerDataTag").commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpTo(this, new Intent(this, ItemListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
