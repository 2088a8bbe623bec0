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
 * A 'shell' activity containing nothing more than a {@link SMSFragment}.
 */
public class SMSActivity extends Activity implements SMSFragment.OnPurchasePressListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Exception handler
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(SMSActivity.this));

        setContentView(R.layout.activity_sms);

        // Remove Notification bar
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utils.setFullBrightnessScreen (this);
        Utils.handleLanguage (this);

        // set soft keyboard initial state: hide
        Utils.hideSoftKeyboard(this);

        // Lock orientation: portrait on handsets, landscape on tablets
        if (!Utils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }




        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = getIntent().getBundleExtra("arguments");
            // A caller may pass no argument bundle; a fresh one is used so item_id can always be
            // added.
            if (arguments == null) arguments = new Bundle();
            arguments.putString("item_id", getIntent().getStringExtra("item_id"));
            SMSFragment fragment = new SMSFragment();
            fragment.setArguments(arguments);
            // The listener is set only when the fragment is first created; a fragment recreated
            // after rotation is not re-wired here.
            fragment.setOnPurchasePressListener(SMSActivity.this);
            getFragmentManager().beginTransaction().add(R.id.sms_container, fragment, "SMSTag").commit();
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
    public void onPurchase() {
        Bundle arguments = new Bundle();
        // Item id "8" is passed both inside the bundle and as a direct extra, since the receiver
        // may read either.
        arguments.putString("item_id", "8");
        Intent i = new Intent(this, BillingActivity.class);
        i.putExtra("item_id", "8");
        i.putExtra("arguments", arguments);
        startActivity(i);
    }
}
