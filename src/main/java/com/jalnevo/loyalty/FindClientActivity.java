package com.jalnevo.loyalty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import com.jalnevo.loyalty.businessClasses.Client;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

/**
 * Activity hosting a {@link FindClientFragment}. When a client is found,
 * the client card is opened in a {@link ClientCardActivity}.
 */
public class FindClientActivity extends Activity implements FindClientFragment.OnSearchClientListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is installed before any layout work, so a crash during setup already goes to this
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));

		setContentView(R.layout.activity_find_client);

		// Remove notification bar
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Utils.setFullBrightnessScreen(this);


		Utils.handleLanguage(this);


		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Phones are kept in portrait and tablets in landscape. Either way the sensor may still
		// flip the screen 180°.
		if(!Utils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity.
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString(FindClientFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(FindClientFragment.ARG_ITEM_ID));
            FindClientFragment fragment = new FindClientFragment();
			fragment.setArguments(arguments);
            // The listener is attached only to a newly created fragment. After recreation the
            // re-added fragment has no listener, and FindClientFragment then reaches this activity
            // through its own class check.
            fragment.setOnSearchClientListener(this);
			getFragmentManager().beginTransaction()
					.add(R.id.find_client_container, fragment, FindClientFragment.TAG)
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button. Use NavUtils to
			// navigate up one level in the application structure.
			NavUtils.navigateUpTo(this, new Intent(this, ItemListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


    @Override
    public void onSearchClientDone(Client client) {
		// A null client means the search found no one. The user stays on the search screen.
		if(client != null) {
			Bundle arguments = client.getClientBundle();
			// "item_id" is set to "1" both inside the bundle and as a top-level extra, so
			// ClientCardActivity can read it from either place.
			arguments.putString("item_id", "1");
			Intent detailIntent = new Intent(this, ClientCardActivity.class);
			detailIntent.putExtra("item_id", "1");
			detailIntent.putExtra("arguments", arguments);
			startActivity(detailIntent);
		}
    }
}
