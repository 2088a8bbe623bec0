package com.jalnevo.loyalty;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

/**
 * Hosts AttractCustFragment and receives its change-settings callback, which opens the seller
 * settings screen.
 */
public class AttractCustActivity extends FragmentActivity implements AttractCustFragment.OnChangeConfPressListener {

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before the layout is inflated so that crashes during setup also reach this
		// handler; it replaces any process-wide default handler.
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
		setContentView(R.layout.activity_attract_cust);
		// Fullscreen and full brightness are applied after setContentView, once the window content
		// exists.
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
			// The item id from the launching intent is passed through unchanged; it may be null if
			// the caller set no extra.
			String item_id = getIntent().getStringExtra(ARG_ITEM_ID);
		    arguments.putString(ARG_ITEM_ID, item_id);
			AttractCustFragment fragment = new AttractCustFragment();
			fragment.setArguments(arguments);
			fragment.setOnChangeConfPressListener(this);
			// The fragment is added through the platform fragment manager, not the support one,
			// because AttractCustFragment extends android.app.Fragment.
			getFragmentManager().beginTransaction()
					.add(R.id.item_detail_container, fragment, AttractCustFragment.TAG).commit();
		} else {
			// A fragment restored after rotation gets this listener again.
			((AttractCustFragment) getFragmentManager().findFragmentByTag(AttractCustFragment.TAG)).setOnChangeConfPressListener(this);
		}
	}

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

	/**
	 * Opens the seller settings when the change link is pressed
	 */
	@Override
	public void onChangeConf() {
		Bundle arguments = new Bundle();
		// The same item id "7" goes both as a direct extra and inside the "arguments" bundle, so
		// SellerDataActivity can read it either way.
		arguments.putString(ARG_ITEM_ID, "7");
		Intent intent = new Intent(this, SellerDataActivity.class);
		intent.putExtra(ARG_ITEM_ID, "7");
		intent.putExtra("arguments", arguments);
		startActivity(intent);
	}

}
