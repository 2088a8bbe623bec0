/*
 * Hosts the merchant referral screen. It sets up a full-screen, full-brightness window with the
 * app language and an orientation chosen by device type, then adds one ReferMerchantFragment on
 * first creation and acts as its OnChangeConfPressListener. The Up button returns to
 * ItemListActivity, and onChangeConf opens SellerDataActivity for item "7".
 */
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

public class ReferMerchantActivity extends FragmentActivity
        implements ReferMerchantFragment.OnChangeConfPressListener {
    public static final String ARG_ITEM_ID = "item_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs BBUncaughtExceptionHandler for the whole process, replacing any default handler
        // set earlier.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(ReferMerchantActivity.this));
        setContentView(R.layout.activity_refer_merchant);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utils.setFullBrightnessScreen(this);
        Utils.handleLanguage(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // device specific handle orientation
        if (!Utils.isTablet(this)) {
            // Phones are held in portrait and tablets in landscape, each still turning between the
            // two directions the sensor reports.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity. In this case,
        // the fragment will automatically be re-added to its container.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            ReferMerchantFragment fragment = new ReferMerchantFragment();
            Bundle arguments = new Bundle();
            arguments.putString(ReferMerchantFragment.ARG_ITEM_ID,
                    getIntent().getStringExtra(ReferMerchantFragment.ARG_ITEM_ID));
            fragment.setArguments(arguments);
            fragment.setOnChangeConfPressListener(ReferMerchantActivity.this);
            // ReferMerchantFragment is a framework Fragment, so it is added through
            // getFragmentManager and not through the support manager of FragmentActivity.
            getFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment,ReferMerchantFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            NavUtils.navigateUpTo(this, new Intent(this, ItemListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChangeConf() {
        Bundle arguments = new Bundle();
        // The item id "7" is sent both as a direct extra and inside the "arguments" bundle extra.
        arguments.putString(ReferMerchantFragment.ARG_ITEM_ID, "7");
        Intent detailIntent = new Intent(this, SellerDataActivity.class);
        detailIntent.putExtra(ReferMerchantFragment.ARG_ITEM_ID, "7");
        detailIntent.putExtra("arguments",arguments);

        startActivity(detailIntent);
    }
}
