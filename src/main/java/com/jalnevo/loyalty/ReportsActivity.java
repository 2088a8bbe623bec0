/*
 * Hosts the reports fragment with an up button back to the item list, and opens billing when the
 * fragment reports a purchase press. The fragment is created only on a fresh start and receives
 * the item id from the launching intent as its argument.
 */
package com.jalnevo.loyalty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

public class ReportsActivity extends Activity implements ReportsFragment.OnChangePlanPressListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
		setContentView(R.layout.activity_reports);
		// Hides the status bar while the reports screen is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		Utils.setFullBrightnessScreen(ReportsActivity.this);
		Utils.handleLanguage(ReportsActivity.this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// On recreation the framework restores the fragment, so adding it again would stack a
		// second copy.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			ReportsFragment fragment = new ReportsFragment();
			fragment.setArguments(arguments);
			// Registers this activity so the fragment's purchase press calls onPurchase below.
			fragment.setOnPurchasePressListener(this);
			getFragmentManager().beginTransaction()
					.add(R.id.reports_container, fragment, "ReportsTag")
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up always goes to the item list, whichever screen launched this one.
			Intent parentActivityIntent = new Intent(this, ItemListActivity.class);
			NavUtils.navigateUpTo(this, parentActivityIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts billing with a fixed item id, sent both as a direct extra and inside an arguments
	 * bundle.
	 */
	public void onPurchase() {
		Bundle arguments = new Bundle();
		arguments.putString("item_id", "8");
		Intent billingDetailIntent = new Intent(this, BillingActivity.class);
		billingDetailIntent.putExtra("item_id", "8");
		billingDetailIntent.putExtra("arguments", arguments);
		startActivity(billingDetailIntent);
	}
}
