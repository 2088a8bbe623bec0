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
 * Hosts ClientCardFragment and sends its navigate requests on to ReportsActivity.
 */
public class ClientCardActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
		
		Utils.handleLanguage(this);
		setContentView(R.layout.activity_client_card);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Utils.setFullBrightnessScreen(this);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Tablets are locked to landscape and phones to portrait, each still following the sensor
		// within that orientation.
		if (Utils.isTablet(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
		} else {
			// phone
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		/*
		 * savedInstanceState is non-null when there is fragment state saved
		 * from previous configurations of this activity (e.g. when rotating the
		 * screen from portrait to landscape). In this case, the fragment will
		 * automatically be re-added to its container so we don't need to
		 * manually add it.
		 */
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.

			Bundle arguments = getIntent().getBundleExtra(
					"arguments");

			if (arguments == null) {
				arguments = new Bundle();
			}

			arguments.putString("item_id",
					getIntent().getStringExtra("item_id"));

			ClientCardFragment fragment = new ClientCardFragment();
			fragment.setOnNavigateListener(new ClientCardFragment.OnNavigateListener() {
			
				@Override
				public void doNavigate(int searchType) {
					// searchType is ignored; every navigate request opens the same reports entry.
					doNavigateAct(searchType);		
				}
			});
			fragment.setArguments(arguments);
			getFragmentManager().beginTransaction()
					.add(R.id.client_card_container, fragment, "ClientCardTag")
					.commit();
		}
	}
	
	// Start reports activity
	public void doNavigateAct(int searchType) {
		Bundle args = new Bundle();
		// "8" is passed both as a direct extra and inside the arguments bundle, matching the
		// layout this activity reads its own input from.
		args.putString("item_id", "8");
		Intent intent = new Intent(this, ReportsActivity.class);
		intent.putExtra("item_id",
				"8");
		intent.putExtra("arguments", args);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button. Use NavUtils to
			// navigate up to the item list.
			NavUtils.navigateUpTo(this, new Intent(this, ItemListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
