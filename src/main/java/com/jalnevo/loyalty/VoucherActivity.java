/*
 * Kiosk-style screen where a customer types a voucher code on on-screen keys and redeems it
 * against the server. The key, delete and clear handlers keep the raw entry in
 * mCellOrEmailStringNoFormat, while the EditText shows a formatted copy. The Enter listener checks
 * the raw entry locally and then runs VoucherOnServer, which calls the server off the UI thread
 * and turns the reply's message code into an error line or a balance dialog. While that task runs,
 * mDisableGui blocks input and Back, and the idle countdown is paused. Otherwise each input
 * restarts a 10-second countdown that opens MainActivity when it runs out.
 */
package com.jalnevo.loyalty;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.BBMediaPlayer;
import com.jalnevo.loyalty.businessClasses.Client;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.preference.MySharedPreferences;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherActivity extends FragmentActivity {

	Drawable mCheckinButtonImg;
	Drawable mVoucherButtonImg;
	private EditText mCellOrEmailView;
	private String mCellOrEmailStringNoFormat = "";
	private Button mKeyButton;
	private Button mEnterButton;
	private ProgressBar mProgBar;
	private DefaultScreenTimer mDefaultScreenTimer;
	private TextView mTextViewInputError;
	private View mDecorView;
	/**
	 * Set only by disableGui; while true, the key, delete, clear and back handlers return at once,
	 * so the entry can't change during a server call.
	 */
	private boolean mDisableGui;


	/**
	 * Enter is made unclickable here because its listener has no mDisableGui check, unlike the
	 * keypad handlers.
	 */
	private void disableGui(boolean disable) {
		mEnterButton.setClickable(!disable);
		mDisableGui = disable;
	}
	
	@Override
    public void onBackPressed() {
		if (mDisableGui)
		{
			return;
		}
	    super.onBackPressed(); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));

		// Window features must be requested before setContentView, so this step has to stay ahead
		// of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar of
														// android app

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		Intent intent = getIntent();		

		// An intent carrying EXIT=true closes the screen before any layout, view field or timer is
		// set up.
		boolean exit = intent.getBooleanExtra("EXIT", false);

		if (exit) {
			finish();
			return;  
		}
		boolean isInKioskMode = false;

		isInKioskMode = MySharedPreferences.isInKioskMode(this);

		// Kiosk setup is split around setContentView: one part runs before the layout is inflated
		// and one after.
		Utils.setKioskModeBeforSetContentView(this, isInKioskMode);

		setContentView(R.layout.activity_voucher_new);

		Utils.setKioskModeAfterSetContentView(this, isInKioskMode);

		Utils.setContext(this);
		Utils.setFullBrightnessScreen(this);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Utils.handleLanguage(this);

		Utils.overrideFonts(this, findViewById(R.id.voucher_main_layout_fl),Utils.MAIN_FONT);

		mCellOrEmailView = (EditText) findViewById(R.id.voucher_edittext);

		mEnterButton = (Button) findViewById(R.id.btn_voucher_enter);

		mProgBar = (ProgressBar) this.findViewById(R.id.voucher_progressBar);

		mTextViewInputError = (TextView) findViewById(R.id.VoucherInputError);
		TextView voucherTitle1 = (TextView) findViewById(R.id.voucher_title1);
		TextView voucherTitle2 = (TextView) findViewById(R.id.voucher_title2);
		

		// 10 s idle timeout ticking once a second; onTick does nothing, so only the expiry
		// matters.
		mDefaultScreenTimer = new DefaultScreenTimer(
				10000L, 1 * 1000);
		
		
		Seller seller  = Seller.getInstance();
		
		// The title's format string is filled in with the seller's reward text.
		voucherTitle1.setText(String.format(getString(R.string.voucher_title1), seller.getRewaredForReachingClubPointsGoalLowerCase()));


		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDefaultScreenTimer.start();
				BBMediaPlayer.getInstance(getApplicationContext()).beep(ToneGenerator.TONE_PROP_BEEP);

				// Checks run on the raw entry, not the formatted text on screen: an empty entry
				// gets the EMPTY_VOUCHER message and one that Utils.isVoucherValid rejects gets
				// the VOUCHER message, with the timer already restarted above in both cases.
				if ("".equals(mCellOrEmailStringNoFormat)) {
					String inputError = "";

					inputError = Utils.getInputErrorString(Utils.InputError.EMPTY_VOUCHER);
					mTextViewInputError.setText(inputError);
				} else if (Utils
						.isVoucherValid(mCellOrEmailStringNoFormat) == false) {
					String inputError = "";	
					inputError = Utils.getInputErrorString(Utils.InputError.VOUCHER);	
					mTextViewInputError.setText(inputError);
				} else {
 					// Only a locally valid code reaches the server; the idle timer is cancelled so
 					// it can't leave the screen while the request is pending, and onPostExecute
 					// starts it again.
 					mProgBar.setVisibility(View.VISIBLE);
 					mDefaultScreenTimer.cancel();
					new VoucherOnServer().execute(mCellOrEmailStringNoFormat);
				}

			}
		};

		mEnterButton.setOnClickListener(listener);
		
	}

	/**
	 * Idle countdown shared by every handler; when it expires without being restarted, the screen
	 * opens the main menu.
	 */
	public class DefaultScreenTimer extends CountDownTimer {
		public DefaultScreenTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// No input before the timer ran out - go back to the main screen
			// Each start() of a running countdown adds another; this timeout ends them all.
			cancel();
			
			// Starts MainActivity without calling finish on this activity.
			Intent intentMainMenu = new Intent(VoucherActivity.this,
					MainActivity.class);
			startActivity(intentMainMenu);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	public void exit() {
		finish();
	}

	private void clearInputError() {
		mTextViewInputError.setText("");
	}

	/**
	 * Resets both the raw entry and the displayed text, clears the error line and restarts the
	 * idle countdown.
	 */
	private void clearInputText() {
		mCellOrEmailView.setText("");
		mCellOrEmailStringNoFormat = "";
		clearInputError();
		mDefaultScreenTimer.start(); 

	}

	public void onClear(View v) {
		if (mDisableGui)
		{
			return;
		}

		clearInputText();
		BBMediaPlayer.getInstance(getApplicationContext()).beep(ToneGenerator.TONE_PROP_BEEP);

	}

	public void onDel(View v) {
		if (mDisableGui)
		{
			return;
		}

		// An empty entry is left as it is; otherwise the last raw character is dropped, e.g.
		// "12345" becomes "1234", and the result is then reformatted for display.
		if (mCellOrEmailStringNoFormat.equals(""))
			;
		else {
			String newInput = mCellOrEmailStringNoFormat.substring(0,
					mCellOrEmailStringNoFormat.length() - 1);
			mCellOrEmailView.setText(newInput);
			mCellOrEmailStringNoFormat = newInput;
		}
		clearInputError();
       
		String cellOrEmailFormatted = Utils.arrangeCellOrEmailFormat(false, false, mCellOrEmailStringNoFormat);
		
		mCellOrEmailView.setText(cellOrEmailFormatted);

		mDefaultScreenTimer.start();
		BBMediaPlayer.getInstance(getApplicationContext()).beep(ToneGenerator.TONE_PROP_BEEP);
	}

	public void onClick(View v) {
		if (mDisableGui)
		{
			return;
		}
		// The pressed key's tag supplies the character to add.
		mKeyButton = (Button) v;

		// The field is first reset to the raw entry so that append works on unformatted text; e.g.
		// raw "12" plus tag "3" reads back as "123", which is stored as the raw entry and then
		// shown in its formatted form.
		mCellOrEmailView.setText(mCellOrEmailStringNoFormat);
		mCellOrEmailView.append((String) mKeyButton.getTag());
		
		mCellOrEmailStringNoFormat = mCellOrEmailView.getText().toString();

		clearInputError();
		
		String cellOrEmailFormatted = Utils.arrangeCellOrEmailFormat(false, false, mCellOrEmailStringNoFormat);
		
		mCellOrEmailView.setText(cellOrEmailFormatted);

		mDefaultScreenTimer.start();
		BBMediaPlayer.getInstance(getApplicationContext()).beep(ToneGenerator.TONE_PROP_BEEP);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The timer runs only while the screen is in front: it starts here and is cancelled in
		// onPause and onStop.
		mDefaultScreenTimer.start();
	}

	@Override
	public void onStop() { 
		super.onStop();
		mDefaultScreenTimer.cancel();
	}

	@Override
	public void onPause() {
		super.onPause();
		mDefaultScreenTimer.cancel();
	}


	/**
	 * Redeems one voucher: onPreExecute locks input, doInBackground returns a message code and
	 * fills the fields below, and onPostExecute shows the outcome on the UI thread.
	 */
	private class VoucherOnServer extends AsyncTask<String, Void, String> {
		final String TAG = "responseProcess";
		private String mValidFromTime;
		private String mValidUntilTime;

		@Override
		protected void onPreExecute() {

			disableGui(true);
		}

		/**
		 * Filled in doInBackground and read in onPostExecute; balance stays 0 if a success reply
		 * has no readable balance.
		 */
		private int balance = 0;
		private Client mClientDataSearchResults;



		@Override
		protected String doInBackground(String... param) {


			String voucher = param[0];
			String message = "";

			Seller seller =  Seller.getInstance();

			BBServerCom bserverC = new BBServerCom(VoucherActivity.this);
			// Blocking server call on the worker thread, sending the seller's credentials and the
			// raw voucher; the reply is read back through getReturnObject.
			bserverC.doUserVoucher(seller.getSellerId(), seller.getSellerPUI(), seller.getLt(), voucher);  
			JSONObject jObject = bserverC.getReturnObject();

			// A null reply becomes "ConnectionError", a reply whose message can't be read becomes
			// "GeneralError", and otherwise the server's own message string is passed on.
			try {
				// get the string value of "message"
				if (jObject != null) {
					message = jObject.getString("message");
				} else {
					message = "ConnectionError";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message = "GeneralError";
			}

			if (message.equals("success_coupon_used")) {

				// The client is built from the whole success reply for the balance dialog.
				mClientDataSearchResults = new Client(jObject);

				try {
					balance = jObject.getInt("balance");

				} catch (JSONException e) {
					e.printStackTrace();

				}

				Log.e(TAG, "dana onPostExecute vouched used OK: " + message);

			} else if (message.equals("error_valid_from_time")) { 

				try {
					// The time for each validity error is converted from GMT to local time here so
					// that onPostExecute can put it in its text; if the field can't be read, the
					// time stays null.
					mValidFromTime = Utils.convertTimeGMTtoLocal(jObject.getString("validFromTime"));
				} catch (JSONException e) {
					e.printStackTrace(); 
				} 
		
			} else if (message.equals("error_valid_until_time")) {

				try {
					mValidUntilTime = Utils.convertTimeGMTtoLocal(jObject.getString("validUntilTime"));
				} catch (JSONException e) {
					e.printStackTrace(); 
				} 
			}

				return message;
			}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				String msgResult = result;

				Log.e(TAG, "dana onPostExecute result is: " + result);

				// Input and the back key are re-enabled and the spinner is hidden before any
				// result is shown.
				disableGui(false);

				mProgBar.setVisibility(View.INVISIBLE);


				// Each known server code maps to its own error text; "success_coupon_used" clears
				// the error line and shows the club points balance dialog.
				if (msgResult.equals("success_coupon_used")) {

					mTextViewInputError.setText("");

					try {
						ClubPointsBalanceDialogFragment clubPointsBalanceDialogFragment = new ClubPointsBalanceDialogFragment();
						clubPointsBalanceDialogFragment.setUserClubPointsBalance(balance);
						clubPointsBalanceDialogFragment.setClientData(mClientDataSearchResults);
						clubPointsBalanceDialogFragment.setIsNewUser(false);
						clubPointsBalanceDialogFragment.setIsVoucherDlg(true);

						clubPointsBalanceDialogFragment.show(getSupportFragmentManager(), "clubPointsBalanceDialog");

					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else if (msgResult.equals("error_coupon_already_used")) {
					mTextViewInputError.setText(Utils.getInputErrorString(Utils.InputError.VOUCHER_ALREADY_USED));
						
					} else if (msgResult.equals("error_coupon_not_found")) {
						mTextViewInputError.setText(Utils.getInputErrorString(Utils.InputError.VOUCHER_NOT_EXISTS));

					} else if (msgResult.equals("not_enough_points")) {
						mTextViewInputError.setText(Utils.getInputErrorString(Utils.InputError.NOT_ENOUGH_POINTS));
						
					} else if (msgResult.equals("error_valid_from_time")) {
						mTextViewInputError.setText(String.format(getString(R.string.voucher_valid_from), mValidFromTime));
						
					} else if (msgResult.equals("error_valid_until_time")) {
						mTextViewInputError.setText(String.format(getString(R.string.voucher_valid_until), mValidUntilTime));		
						
					}  else  {
						
						
						// Network state is checked here to choose between a no-internet message
						// and a try-later one; if building or showing the dialog throws, a toast
						// with the try-later text is shown instead. Codes not matched anywhere in
						// this chain leave the error line unchanged and show no dialog.
						if (msgResult.equals("ConnectionError")) {
						        
								UserDialogFragment userDialogFragment = null;
								
								try {
									
									userDialogFragment = new UserDialogFragment();
									userDialogFragment.setTimer(true);
									userDialogFragment.setTheTitle(getString(R.string.error_general_title));
									
									boolean connected =  Utils.haveNetworkConnection(VoucherActivity.this);
									
									if (!connected) {
										userDialogFragment.setTheMessage(getString(R.string.error_no_internet_connection));
										userDialogFragment.show(getFragmentManager(), "MessageDlg");  
									}else {
										userDialogFragment.setTheMessage(getString(R.string.error_communication_try_later));
										userDialogFragment.show(getFragmentManager(), "MessageDlg");  
									}
									
								}catch (Exception ex) {
									
									Utils.toastMessageToUser(getString(R.string.error_communication_try_later));
									ex.printStackTrace();	
								}
						}
						
						else if (msgResult.equals("GeneralError")) {
							UserDialogFragment userDialogFragment = new UserDialogFragment();
							userDialogFragment.setTimer(true);
							userDialogFragment.setTheTitle(getString(R.string.error_general_title));
							userDialogFragment.setTheMessage(getString(R.string.error_general_try_later));
							userDialogFragment.show(getFragmentManager(), "MessageDlg");
						}
					}
					

				// The idle timer that was cancelled on Enter restarts on every path, including the
				// catch below.
				mDefaultScreenTimer.start();

			} catch (Exception ex) {

				Utils.toastMessageToUser(getString(R.string.error_general_title));
				Log.e(TAG, "dana onPostExecute exception is: " + ex.getMessage());
				ex.printStackTrace();	
				mDefaultScreenTimer.start();
			}

		} // onPost
	}


	@Override
	public boolean onSearchRequested() {
		// disables the search key
		return false;
	}

}
