/*
 * Runs a two-step account registration on two tabs. The first tab takes an email and a password,
 * and the second takes a confirmation code. The phase stored in Regi decides which tab opens. Each
 * submit starts an AsyncTask that calls BBServerCom and reads the reply's "message" string. A null
 * reply becomes "ConnectionError" and a JSON failure becomes "GeneralError". On "saved", step one
 * stores the entered data and moves on to code entry. Step two sends the stored email, the code
 * and a referral string that was saved earlier from the Play install referrer, then hands off to
 * RegistrationWizardActivity.
 */
package com.jalnevo.loyalty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.businessClasses.Regi.REGISTRATION_PHASE;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.components.ColoredAlertDialog;
import com.jalnevo.loyalty.preference.MySharedPreferences;
import com.jalnevo.loyalty.util.Utils;
import com.jalnevo.loyalty.util.Utils.InputError;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationTabActivity extends Activity {

	private EditText mEmailET;

	private EditText mPassET1;
	private EditText mPassET2;
	
	private EditText mRegCodeET;
	private TextView mErrorTV;
	private TextView mConfCodeErrorTV;
	private Button mEnterCodeBtn;
	private Button mEnterRegDataBtn;
	private Button mCancel1Btn;
	
	private Button mCancel2Btn;

	private ProgressBar mProgBar;
	private TabHost mTabHost;
	/**
	 * Shared registration state from Regi.getInstance. onCreate reads its phase,
	 * actionSendConfirmationCode reads its email, and both tasks write to it from their background
	 * threads.
	 */
	Regi mRegi;
	/**
	 * Created and connected in onCreate; onDestroy ends the connection.
	 */
	private InstallReferrerClient mReferrerClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registration_tabs);
        // Keeps the soft keyboard closed when the screen first opens, even though the email field
        // can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Utils.setFullBrightnessScreen(this);
        Utils.handleLanguage(this);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		// *** Setting Tab 1 ***
		TabSpec spec1 = mTabHost.newTabSpec("First Tab"); 
		
		// *** Setting Tab 2 ***
		TabSpec spec2 = mTabHost.newTabSpec("Second Tab");
		
        spec1.setIndicator(getString(R.string.registration));
        spec1.setContent(R.id.tab1);
        spec2.setIndicator(getString(R.string.confirmation));
        spec2.setContent(R.id.tab2);
 
        // Adding tabs to TabHost
        mTabHost.addTab(spec1);
        mTabHost.addTab(spec2);

        // Index 0 and index 1 match the order in which spec1 and spec2 were added above.
        View tabIndicator1 = mTabHost.getTabWidget().getChildAt(0);
        View tabIndicator2 = mTabHost.getTabWidget().getChildAt(1);

        tabIndicator1.setBackgroundResource(R.drawable.tab_indicator_ab_example_new);
        tabIndicator2.setBackgroundResource(R.drawable.tab_indicator_ab_example_new);
        
        TextView tv = (TextView) tabIndicator1.findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColorStateList(R.color.tab_indicator_text));
        tv.setTextSize(18);
        tv.setTypeface(Typeface.DEFAULT);
        TextView tv2 = (TextView) tabIndicator2.findViewById(android.R.id.title);
        tv2.setTextColor(getResources().getColorStateList(R.color.tab_indicator_text));
        tv2.setTextSize(18);
        tv2.setTypeface(Typeface.DEFAULT);
      
        mEmailET = (EditText) findViewById(R.id.reg_email_et);
        mPassET1 =(EditText)findViewById(R.id.reg_pass1_et);
        mPassET2 =(EditText)findViewById(R.id.reg_pass2_et);
        mRegCodeET =(EditText)findViewById(R.id.reg_confirmation_code_et);
        mErrorTV =(TextView)findViewById(R.id.reg_error_tv);
        mProgBar =(ProgressBar)findViewById(R.id.reg_prog_bar);
        mEnterCodeBtn =(Button)findViewById(R.id.reg_enter_code_btn);
        mConfCodeErrorTV =(TextView)findViewById(R.id.reg_confcode_error_tv);
		mConfCodeErrorTV.setText("");
        mEnterRegDataBtn =(Button)findViewById(R.id.reg_enter_regdata_btn);
		mProgBar.setVisibility(View.INVISIBLE);
		// Both cancel buttons share one listener that only closes the screen, so the stored
		// registration phase stays as it was.
		OnClickListener cancelListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		};

		mCancel1Btn =(Button)findViewById(R.id.reg_cancel_btn);
		mCancel1Btn.setOnClickListener(cancelListener);
		
		mCancel2Btn =(Button)findViewById(R.id.reg_cancel1_btn);
		mCancel2Btn.setOnClickListener(cancelListener);

        mEnterRegDataBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionRegister();
            }
        });

		mEnterCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSendConfirmationCode();
			}
		});

		// Any edit to the code, email or second password field clears both error labels, so an old
		// server error goes away once the user starts correcting the input.
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mConfCodeErrorTV.setText("");
				mErrorTV.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		mRegCodeET.addTextChangedListener(textWatcher);
		mEmailET.addTextChangedListener(textWatcher);
		mPassET2.addTextChangedListener(textWatcher);
		
		// The keyboard's send action on the second password field submits the same way the
		// register button does. Returning true consumes the action, and any other action falls
		// through to default handling.
		mPassET2.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                	actionRegister();
                    handled = true;
                }
                return handled;
            }
        }); 
		// The send action on the code field submits the code. Other editor actions are not
		// consumed.
		mRegCodeET.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                	actionSendConfirmationCode();
                    handled = true;
                }
                return handled;
            }
        }); 
		// INIT opens the first tab and CONF_CODE opens the second, so a user whose first step
		// already succeeded goes straight to code entry. NULL is stored as INIT and leaves the
		// first tab that TabHost shows by default.
		mRegi = Regi.getInstance(this);
		REGISTRATION_PHASE currentPhase = mRegi.getRegistrationPhase();
		if (currentPhase == REGISTRATION_PHASE.REG_PHASE_INIT){
			mTabHost.setCurrentTab(0);
		}else if (currentPhase == REGISTRATION_PHASE.REG_PHASE_CONF_CODE){
			mTabHost.setCurrentTab(1);
		}else if (currentPhase == REGISTRATION_PHASE.REG_PHASE_NULL){
			mRegi.saveRegistrationPhase(REGISTRATION_PHASE.REG_PHASE_INIT);
		}

		// Connects to the Play install referrer service in the background. Only the OK result
		// reads the referrer. Other results save nothing, and step two then sends whatever
		// MySharedPreferences.getReferralInfo returns.
		mReferrerClient = InstallReferrerClient.newBuilder(this).build();
		mReferrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						// Connection established
						getInstallReferrerInfo();
						break;

					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						// API not available on the current Play Store app
						break;

					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						// Connection couldn't be established
						break;
					default:
						break;
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
			}
		});
	}

	/**
	 * Only the referrer string is stored, in shared preferences. A RemoteException is printed and
	 * leaves any earlier stored referral unchanged.
	 */
	private void getInstallReferrerInfo() {
		try {
			// This runs only from the OK branch of the setup callback. The connection is ended
			// when the read succeeds, and otherwise in onDestroy.
			ReferrerDetails response = mReferrerClient.getInstallReferrer();
			String referrer = response.getInstallReferrer();
			long referrerClickTime = response.getReferrerClickTimestampSeconds();
			long appInstallTime = response.getInstallBeginTimestampSeconds();
			MySharedPreferences.saveReferralInfo(this, referrer);
			mReferrerClient.endConnection();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		mReferrerClient.endConnection();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Checks run in a fixed order: email format, then whether the two passwords match, then
	 * password validity. The first failure marks and focuses its field and returns before any
	 * network call. For example, "abc1" and "abc2" flag both password fields as not matching, and
	 * the validity check is never reached. The phone number comes from the device through Utils,
	 * not from user input.
	 */
	private void actionRegister() {
		String strEmail = mEmailET.getText().toString();
		String strPhone = Utils.getMyPhoneNum(this);
		String strPassword = mPassET1.getText().toString();;
		String strPasswordReapet = mPassET2.getText().toString();;

		if (!Utils.isEmailValid(strEmail)){
			mEmailET.setError(Utils.getInputErrorString(InputError.EMAIL));
			mEmailET.requestFocus();
			return;
		}
		else if (!strPassword.equals(strPasswordReapet)){
			mPassET1.setError(Utils.getInputErrorString(InputError.PASSWORD_IDENT));
			mPassET2.setError(Utils.getInputErrorString(InputError.PASSWORD_IDENT));
			mPassET1.requestFocus();
			return;
		}
		else if (!Utils.isPasswordValid(strPassword)){
			mPassET1.setError(Utils.getInputErrorString(InputError.PASSWORD));
			mPassET1.requestFocus();
			return;
		}
		// Makes input method hide
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mErrorTV.setText("");
		// The argument order (email, phone, password) must match the indices that
		// RegisreationPhase1.doInBackground reads.
		new RegisreationPhase1().execute(strEmail, strPhone, strPassword);
	}
	/**
	 * Takes the email from Regi instead of a field, because the second tab can open on a later
	 * launch with the first tab empty. Step one stores it on success. The code is sent without any
	 * local check, so an empty entry still goes to the server.
	 */
	private void actionSendConfirmationCode() {
		String email = mRegi.getRegistrationEmail();
		String registrationCode = mRegCodeET.getText().toString();
		new RegisreationPhase2().execute(email, registrationCode);
	}
	/**
	 * Runs the confirmation step. The network call and the state writes happen in doInBackground,
	 * and the UI outcome in onPostExecute.
	 */
	private class RegisreationPhase2 extends AsyncTask<String, Void, String> {
		final String TAG = "responseProcess";
		private String mNumOfClients = "";
		
		@Override
		protected void onPreExecute() {
			mProgBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String email = arg0[0];
			String code = arg0[1];
			Seller seller = Seller.getInstance();
			// Reads the referral that getInstallReferrerInfo stored in preferences.
			String referral = MySharedPreferences.getReferralInfo(RegistrationTabActivity.this);
			BBServerCom bbServer = new BBServerCom(RegistrationTabActivity.this);
			bbServer.registerPhase2( email, code, referral);
			String res = "";
			// The reply is read from the same BBServerCom instance after registerPhase2. If the
			// object has no "message" key, the JSONException branch turns the result into
			// "GeneralError".
			JSONObject jObject = bbServer.getReturnObject();
			
			try {
				if (jObject == null){
					res = "ConnectionError";
				}
				else{
					res = jObject.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				res = "GeneralError";
			}
			
			// On "saved", reads the "lt", "si" and "pui" values from the reply. If any key is
			// missing, the exception is printed and neither save below runs.
			if (res.equals("saved")){
				try {
					//get the data from the object					
					jObject.getString("seller_short_pass"); 					
					String loyaltyToken = jObject.getString("lt"); 
					String sellerId = jObject.getString("si"); 
					String sellerPUI = jObject.getString("pui");
					// Stores the server-issued token and ids with a fixed "000" first argument.
					// Only after that does the stored phase advance to WIZ1.
					mRegi.saveRegistrationInitials2Data("000", loyaltyToken, sellerId, sellerPUI);
					mRegi.saveRegistrationPhase(REGISTRATION_PHASE.REG_PHASE_WIZ1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return res;
		}

		@Override
	     protected void onProgressUpdate(Void... values) {

	     }

		@Override
	     protected void onPostExecute(final  String arg0) {
			mProgBar.setVisibility(View.INVISIBLE);
			if (arg0.equals("saved")){
				AlertDialog alertDialog = new ColoredAlertDialog().CreateColoredAlertDialog(RegistrationTabActivity.this);
				alertDialog.setTitle(getString(R.string.confirmation_succeed));
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getString(R.string.confirmation_succeed_body));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(RegistrationTabActivity.this, RegistrationWizardActivity.class);
						startActivity(intent);
						finish();
					
					}
				});
				alertDialog.show();
			}
			else if (arg0.equals("token_not_found")){
				mConfCodeErrorTV.setText(getString(R.string.code_not_valid));
			}
			
	     }
	}

	/**
	 * Runs the first registration step with the same reply handling as the confirmation task.
	 */
	private class RegisreationPhase1 extends AsyncTask<String, Void, String> {
		final String TAG = "responseProcess";
		private String mNumOfClients = "";
		
		@Override
		protected void onPreExecute() {
			mProgBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String email = arg0[0];
			String phone = arg0[1];
			String pass = arg0[2];
			Seller seller = Seller.getInstance();
			BBServerCom bbServer = new BBServerCom(RegistrationTabActivity.this);
			bbServer.registerPhase1( email, phone, pass);
			JSONObject jObject = bbServer.getReturnObject();
			String res = "";
			try {
				if (jObject == null){
					res = "ConnectionError";
				}
				else{
					res = jObject.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				res = "GeneralError";
			}
			// Saving the email, phone and password and setting CONF_CODE here is what later lets
			// actionSendConfirmationCode find the email and lets onCreate reopen on the second
			// tab.
			if (res.equals("saved")){
				mRegi.saveRegistrationInitialsData( email, phone, pass);
				mRegi.saveRegistrationPhase(REGISTRATION_PHASE.REG_PHASE_CONF_CODE);
			}

			return res;
		}

		@Override
	     protected void onProgressUpdate(Void... values) {

	     }

		@Override
	     protected void onPostExecute(final  String arg0) {
			mProgBar.setVisibility(View.INVISIBLE);

			if (arg0.equals("saved")){
				mTabHost.setCurrentTab(1);
				Utils.messageToUser(RegistrationTabActivity.this, getString(R.string.confirmation), getString(R.string.enter_reg_code));
			}
			else if (arg0.equals("error_email_exists")){
	        	mErrorTV.setText(getString(R.string.email_exisis));
	        	mEmailET.setError(getString(R.string.email_exisis));
			}
			else{
	        	mErrorTV.setText(getString(R.string.error_occurred));
			}
	     }
	}

}
