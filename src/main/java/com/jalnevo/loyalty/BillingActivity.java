package com.jalnevo.loyalty;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

/**
 * Hosts BillingChooseFragmentNew and forwards purchase results to it.
 */
public class BillingActivity  extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces any process-wide default handler before the layout is built.
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
		setContentView(R.layout.activity_billing);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Utils.setFullBrightnessScreen(this);
		Utils.handleLanguage(this);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Phones rotate within portrait, tablets within landscape
		if (!Utils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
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
			Bundle arguments = new Bundle();
			// The item id from the launching intent is copied into the fragment arguments; it may
			// be null.
			String item_id = getIntent().getStringExtra("item_id");
			arguments.putString("item_id", item_id);
			BillingChooseFragmentNew fragment = new BillingChooseFragmentNew();
			fragment.setArguments(arguments);
			// The tag must match the one looked up in onActivityResult, or results will not
			// reach the fragment.
			getFragmentManager().beginTransaction()
			.add(R.id.billing_container, fragment, BillingChooseFragmentNew.TAG).commit();
		}
	}

	/**
	 * Process press on Up button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpTo(this, new Intent(this, ItemListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	} 
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.d("TAG", "onActivityResult(" + requestCode + "," + resultCode
	        + "," + data);

	    // Results are forwarded by hand because the platform fragment manager does not route
	    // activity results to this fragment.
	    super.onActivityResult(requestCode, resultCode, data);
	    Fragment f = getFragmentManager().findFragmentByTag(BillingChooseFragmentNew.TAG);
	    // The fragment may be absent if the result arrives before it was added.
	    if (f != null) {
	      f.onActivityResult(requestCode, resultCode, data);
	    }
	  }

}
