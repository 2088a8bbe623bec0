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
 * An activity that hosts a {@link PrefFragment} screen.
 */
public class PrefActivity extends FragmentActivity {
    
	@Override	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
        setContentView(R.layout.activity_pref);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Utils.setFullBrightnessScreen(this);
        Utils.handleLanguage(this);
        
        // Shows the Up arrow, which is handled in onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Phones use portrait and tablets use landscape, both following the sensor.
        if (!Utils.isTablet(this)) {
              setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
 		else {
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
            // The item_id extra is passed through unchanged to PrefFragment, and may be null.
            arguments.putString("item_id",
                    getIntent().getStringExtra("item_id"));
            PrefFragment fragment = new PrefFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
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
}
