/*
 * Shows the settings screen from R.xml.preferences and turns taps on its entries into actions:
 * opening a web page, the store listing, the Wi-Fi picker or system settings, switching lock-task
 * kiosk mode, changing the app language, and exiting with or without clearing stored seller data.
 * The fragment listens to its own SharedPreferences, so flipping the kiosk switch runs
 * onSharedPreferenceChanged. That method calls setKioskMode and then writes the flag through
 * MySharedPreferences. Language and exit entries are dispatched by key in onPreferenceTreeClick.
 * Each one opens a confirmation dialog whose positive button restarts or leaves the app by
 * starting another activity and finishing this one.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.preference.MySharedPreferences;
import com.jalnevo.loyalty.util.Utils;

// ****************************************************
// Preference fragment
//*****************************************************
public class PrefFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{


    /**
     * The fragment argument representing the itemList ID that this fragment represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    public static final String TAG = "DetailTag";
    /**
     * Root of the inflated preference XML and the source of the SharedPreferences this fragment
     * listens to.
     */
    private PreferenceScreen prefSet;
    private Preference prefOpenBrowser;
    private Preference prefOpenPlay;
    private Preference prefOpenWifi;
    private Preference prefOpenSettings;
    /**
     * Kiosk switch. Its checked state is read again after setKioskMode, because a failed start of
     * lock task unchecks it.
     */
    private SwitchPreference prefKioskMode;

    /**
     * Builder shared by both exit dialogs; each call to exitApp or exitAppLogout replaces it.
     */
    private AlertDialog.Builder mBuilderDlgl;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PrefFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The framework's preference list view is kept as is, and only its background is forced to
        // white.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference calls below. findPreference returns null for a key
        // the XML does not declare, and every result here is used without a check.
        addPreferencesFromResource(R.xml.preferences);

        prefSet = getPreferenceScreen();
        // Also registered in onResume. onPause removes it, so changes made while the fragment is
        // paused are not reported.
        prefSet.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        prefKioskMode = (SwitchPreference)prefSet.findPreference("keyKioskMode");

        // The switch follows the kiosk flag kept by MySharedPreferences, not only its own stored
        // value. The listener is already registered, so if setChecked changes and persists the
        // switch value, onSharedPreferenceChanged runs for it.
        prefKioskMode.setChecked(MySharedPreferences.isInKioskMode(this.getActivity()));

        prefOpenBrowser = prefSet.findPreference("keyOpenBrowser");
        prefOpenBrowser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent lIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://google.com"));
                startActivity(lIntent);
                // Returning false leaves the click unhandled, so the default Preference click
                // handling still runs, including any intent declared on the entry in the XML.
                return false;
            }
        });
        prefOpenPlay = prefSet.findPreference("keyOpenPlay");
        prefOpenPlay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The market scheme needs an installed store app to resolve it. The package id
                    // is the same one used in the https listing in the catch.
                    Uri lUri = Uri.parse("market://details?id=com.jalnevo.loyalty");
                    Intent lIntent = new Intent(Intent.ACTION_VIEW, lUri);

                    lIntent.putExtra("extra_prefs_show_button_bar", true);
                    startActivity(lIntent);
                } catch (ActivityNotFoundException e) {
                    // no store app installed, fall back to the web page
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.jalnevo.loyalty")));
                }

                return false;
            }
        });
        prefOpenWifi = prefSet.findPreference("keyOpenWifi");
        prefOpenWifi.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This is an action string rather than an SDK constant. If no activity handles it,
                // startActivity throws ActivityNotFoundException and the tap does nothing.
                Intent lIntent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                lIntent.putExtra("extra_prefs_show_button_bar", true);
                lIntent.putExtra("extra_prefs_set_back_text", "Back");
                // Only this launch and the store launch are wrapped, so a missing handler here
                // does not propagate out of onPreferenceClick.
                try {
                    startActivity(lIntent);
                } catch (ActivityNotFoundException e) {
                    // no Wi-Fi picker on this device
                }
                return false;
            }
        });
        prefOpenSettings = prefSet.findPreference("keyOpenSettings");
        prefOpenSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the top-level system settings. Both button-text extras carry the same
                // label.
                Intent lIntent = new Intent(Settings.ACTION_SETTINGS);
                lIntent.putExtra("extra_prefs_show_button_bar", true);
                lIntent.putExtra("extra_prefs_set_back_text", "Back");
                lIntent.putExtra("extra_prefs_set_next_text", "Back");
                startActivity(lIntent);
                return false;
            }
        });

    }
    /**
     * Called for any key written to this screen's SharedPreferences while the listener is
     * registered, and only the kiosk switch is acted on. The flag is written through
     * MySharedPreferences after setKioskMode, using the switch state read again at that point.
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        if (key.equals("keyKioskMode")) {
           if (prefKioskMode.isChecked()){
               Toast.makeText(this.getActivity(),"Kiosk mode is On",Toast.LENGTH_LONG).show();
               setKioskMode(true);
            }
            else{
               Toast.makeText(this.getActivity(),"Kiosk mode is Off",Toast.LENGTH_LONG).show();
               setKioskMode(false);
            }
            // Example: the switch is turned on but startLockTask throws. setKioskMode unchecks the
            // switch, which re-enters this method with the switch off and stores false. Back here
            // isChecked is also false, so the stored flag ends as false, not the true the user
            // tapped.
            boolean kioskMode = prefKioskMode.isChecked();
            MySharedPreferences.setKioskMode(this.getActivity(),kioskMode);
        }
    }

    /**
     * Every Throwable is swallowed. When turning on fails, the switch is turned off again, which
     * stores the kiosk flag as off.
     */
    private void setKioskMode(boolean setOn) {
        try {
            // The Utils call runs before the lock-task call, so an exception from either one lands
            // in the catch below and the lock-task call is skipped if Utils throws.
            Utils.setKioskModeAfterSetContentView(this.getActivity(), setOn);
            if (setOn){
                this.getActivity().startLockTask();
            } else {
                this.getActivity().stopLockTask();
            }
        }catch (Throwable e){
            // Only a failed turn-on is rolled back; a failed turn-off leaves the switch off as the
            // user set it.
            if (setOn) prefKioskMode.setChecked(false);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        // These three keys are matched here rather than through click listeners, and the result of
        // super is returned for every entry, these included.
        if ("keyChangeLang".equals(preference.getKey())) changeLang();
        else if ("keyExit".equals(preference.getKey())) exitApp();
        else if ("keyExitLogout".equals(preference.getKey())) exitAppLogout();
        return super.onPreferenceTreeClick(screen, preference);
    }

    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so after the first show the listener is active
        // only while the fragment is resumed.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * The dialog preselects entry 0 when the stored language is "iw" and entry 1 otherwise.
     */
    private void changeLang() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PrefFragment.this.getActivity());
        CharSequence[] languages = {"Hebrew","English"};
        builder.setTitle(getString(R.string.details_change_lang));
        // The checked row comes from the language Seller reports for the base context.
        builder.setSingleChoiceItems(languages, Seller.getInstance().getLanguage(getActivity().getBaseContext()).equals("iw")?0:1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index in languages. Row 0 opens the restart confirmation with
                // "he" unless the stored language is "iw". Row 1 does so with "en" unless it is
                // "en". In every case this dialog is then dismissed.
                switch (which) {
                    case 0:
                        if (!"iw".equals(Seller.getInstance().getLanguage(getActivity().getBaseContext())))
                            restartWithMessage("he");
                        break;

                    case 1:
                        if (!"en".equals(Seller.getInstance().getLanguage(getActivity().getBaseContext())))
                            restartWithMessage("en");
                        break;

                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        Utils.changeColorToAlertDialog(alert);
        alert.show();
    }

    /**
     * Asks the user to confirm a language change; only the OK button saves localeString and
     * restarts, and Cancel leaves the language as it was.
     */
    private void restartWithMessage(final String localeString) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PrefFragment.this.getActivity());
        alertBuilder.setTitle(getString(R.string.details_change_lang));
        alertBuilder.setMessage(getString(R.string.lang_change_lang_message_body));
        alertBuilder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the restart and before the splash launch below, so the new
                        // language is already stored when they run.
                        Seller.getInstance().saveLanguage(PrefFragment.this.getActivity(), localeString);

                        Utils.restartApp(PrefFragment.this.getActivity());

                        Intent lIntent = new Intent(PrefFragment.this.getActivity(), SplashActivity.class);
                        // The RESTART extra marks this launch. FLAG_ACTIVITY_CLEAR_TOP removes
                        // activities above an existing SplashActivity in the task instead of
                        // stacking a new one on top.
                        lIntent.putExtra("RESTART",true);
                        lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PrefFragment.this.getActivity().startActivity(lIntent);
                        PrefFragment.this.getActivity().finish();
                        dialog.cancel();
                    }
                });
        alertBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        Utils.changeColorToAlertDialog(alert);
        alert.show();
    }

    /**
     * Pops back-stack entries synchronously as many times as the count read before the loop. An
     * empty back stack makes it a no-op.
     */
    private void emptyFragmentManager(){
        FragmentManager lFragmentManager = getActivity().getFragmentManager();
        int lFragmentCount = lFragmentManager.getBackStackEntryCount();
        Log.e("devlog","emptyFragmentManager count:" + String.valueOf(lFragmentCount));
        for (int i = 0; i < lFragmentCount; i++) {
            lFragmentManager.popBackStackImmediate();
        }
    }
    private void exitApp(){
        Log.e("devlog", "click exit");
        mBuilderDlgl = new AlertDialog.Builder(PrefFragment.this.getActivity());
        mBuilderDlgl.setTitle(getString(R.string.exit_confirmation_dlg_title));
        mBuilderDlgl.setMessage(getString(R.string.exit_confirmation_dlg_body));
        mBuilderDlgl.setPositiveButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // CheckinActivity is started with EXIT set to true and CLEAR_TOP, then the
                        // host activity finishes, and the fragment back stack is emptied last.
                        Intent lIntent = new Intent(getActivity().getApplicationContext(), CheckinActivity.class);
                        lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        lIntent.putExtra("EXIT", true);
                        PrefFragment.this.startActivity(lIntent);
                        PrefFragment.this.getActivity().finish();
                        dialog.dismiss();
                        emptyFragmentManager();
                    }
                });
        mBuilderDlgl.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog lAD = mBuilderDlgl.create();
        // With outside touches ignored, the dialog closes only through its buttons or the back
        // key.
        lAD.setCanceledOnTouchOutside(false);
        Utils.changeColorToAlertDialog(lAD);
        lAD.show();
    }

    private void exitAppLogout(){
        Log.e("devlog", "click exit logout");
        mBuilderDlgl = new AlertDialog.Builder(PrefFragment.this.getActivity());
        mBuilderDlgl.setTitle(getString(R.string.exit_confirmation_dlg_title));
        mBuilderDlgl.setMessage(getString(R.string.exit_confirmation_dlg_body_w_logout));
        mBuilderDlgl.setPositiveButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored seller data is cleared before leaving, and the app then returns
                        // to SplashActivity instead of CheckinActivity. Otherwise the steps match
                        // exitApp.
                        Seller.getInstance().clearSellerDataOnStorage(getActivity().getApplicationContext());

                        Intent lIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PrefFragment.this.startActivity(lIntent);
                        PrefFragment.this.getActivity().finish();
                        dialog.dismiss();
                        emptyFragmentManager();
                    }
                });
        mBuilderDlgl.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog lAD = mBuilderDlgl.create();
        lAD.setCanceledOnTouchOutside(false);
        Utils.changeColorToAlertDialog(lAD);
        lAD.show();
    }
}
