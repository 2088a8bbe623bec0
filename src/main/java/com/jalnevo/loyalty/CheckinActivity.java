/*
 * Runs the customer check-in screen, where a phone number or email is typed on an on-screen keypad
 * and sent to the loyalty server. The key handlers build the raw entry in
 * mCellOrEmailStringNoFormat, and the OK listener checks it before starting CheckinOnServer. That
 * task stores the check-in offline when the server is reported down; otherwise it calls
 * BBServerCom and turns the reply's message into a result that onPostExecute sends to a dialog, an
 * error text or a cleared entry. While a request runs, mDisableGui blocks input, and
 * DefaultScreenTimer returns to MainActivity after 20 seconds without activity.
 */
package com.jalnevo.loyalty;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.Client;
import com.jalnevo.loyalty.businessClasses.OfflineActivities;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.ServerCheck;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.preference.MySharedPreferences;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinActivity extends FragmentActivity {
	private TextView mSideRotTV;
	private TextView mCellView;
	private TextView mEmailView;
	private Button mEnterCellBtn;
	private Button mEnterEmailAlphaBtn;
	private Button mEnterEmailNumBtn;
	private Button mKeyButton;
	private TextView mTextViewInputError;
	private TextView mTextViewInputError1;
	private ProgressBar mProgBar1;
	private ProgressBar mProgBar2;
    /**
     * Client built from the server reply on a completed check-in; it is passed to the balance
     * dialog and, for existing users, saved through Seller.
     */
    private Client mClientDataSearchResults;
    /**
     * Punches requested for this check-in, read from the NUM_PUNCH intent extra; -1 when the extra
     * is missing, which doOfflineCheckin treats as one punch.
     */
    private int mNumToPunch;
	private DefaultScreenTimer mDefaultScreenTimer; 
	/**
	 * Static so one generator serves every instance; onCreate creates it only when it is still
	 * null.
	 */
	private static ToneGenerator mToneGenerator = null;
    public int getNumToPunch() {
		return mNumToPunch;
	}
	private TabHost mTabHost;
	/**
	 * Raw characters typed so far, without display formatting; this is the value validated and
	 * sent, and an empty string means nothing was entered.
	 */
	private String mCellOrEmailStringNoFormat = "";

	/**
	 * True from onPreExecute until onPostExecute; the keypad handlers and the back key return
	 * early while it is set.
	 */
	private boolean mDisableGui;
	private LinearLayout ll123;
	private LinearLayout llABC;

	/**
	 * Takes three positional strings (cell or email, punch count, and "true" or "false" for a
	 * forced punch) and returns {message, cellOrEmail, numPunch, forced} so the UI thread can
	 * retry offline with the same input.
	 */
	private class CheckinOnServer extends AsyncTask<String, Void, String[]> {
	    @Override
	    protected void onProgressUpdate(Void... values) {
	        super.onProgressUpdate(values);
	    }

	    @Override
	    protected void onPreExecute() {
	        mProgBar1.setVisibility(View.VISIBLE);
	        mProgBar2.setVisibility(View.VISIBLE);
	        // The idle timer is stopped so the screen cannot return to MainActivity while the
	        // request is running; onPostExecute starts it again.
	        mDefaultScreenTimer.cancel();
	        disableGui(true);
	    	
	        super.onPreExecute();
	    }

	    @Override
	    protected String[] doInBackground(String... params) {
	    	String cellOrEmail = params[0];
	    	String numPunch = params[1];
	    	String forcedCellPunch = params[2];
	    	Seller ins = Seller.getInstance();
	    	// Only the exact string "true" forces the punch; any other value sends false.
	    	boolean forceCellPunch = forcedCellPunch.equals("true") ? true: false; 
	    	// Slot 0 is a placeholder that every return path overwrites with the result message.
	    	String[] results = {" ", cellOrEmail, numPunch, forcedCellPunch};
			try {
				// When the server check reports offline, the check-in is stored locally and
				// reported as checkin_complete, so onPostExecute only clears the entry. An
				// exception from the check is printed and the online attempt goes ahead.
				if (!ServerCheck.getInstance(getApplicationContext()).IsServerOnline())
				{
					doOfflineCheckin(cellOrEmail, numPunch);
					results[0] = "checkin_complete";
					return results;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	       
	        BBServerCom bbServerCom = new BBServerCom(CheckinActivity.this);

	       
	        bbServerCom.doUserCheckin(ins.getSellerId(), ins.getSellerPUI(), ins.getLt(), cellOrEmail,
	                numPunch, "", forceCellPunch);

	        // A null reply becomes ConnectionError and a reply without "message" becomes
	        // GeneralError; onPostExecute handles both by storing the check-in offline.
	        JSONObject jObj = bbServerCom.getReturnObject();
	        String returnedMessageStr = "";
	        
	        try {
	        	if (jObj == null)
	        		returnedMessageStr = "ConnectionError";
	            else
	            	returnedMessageStr = jObj.getString("message");
	        } catch (JSONException e) {
				e.printStackTrace();
				returnedMessageStr = "GeneralError";
	        }

	        try {
	            if (returnedMessageStr.equals("checkin_complete"))
	            {
	                mClientDataSearchResults = new Client(jObj);

					// The balance is narrowed from double to float; isRewardVoucherSend is true
					// only for 1, and a missing rewardVoucherSendMedia leaves an empty string.
					float balance = (float)jObj.getDouble("balance");
				    boolean isRewardVoucherSend = jObj.getInt("isRewardVoucherSend") == 1 ? true: false;
				    String rewardVoucherSendMedia = "";
				    try { rewardVoucherSendMedia = jObj.getString("rewardVoucherSendMedia" );} catch (Exception e) {}
				    
				    Seller seller = Seller.getInstance();
				    seller.setLastCellOrEmail(cellOrEmail);
				    // Only this existing-user branch saves the client as the last check-in; the
				    // new-user branch records just the cell or email.
				    seller.saveLastUserCheckin(CheckinActivity.this,mClientDataSearchResults);
				   
                    // show club points balance dialog
                    try { 
                    	ClubPointsBalanceDialogFragment pFragment =  new ClubPointsBalanceDialogFragment();
                    	pFragment.setUserClubPointsBalance(balance);
                    	pFragment.setClientData(mClientDataSearchResults);
                    	pFragment.setIsRewardVoucherSend(isRewardVoucherSend, rewardVoucherSendMedia);
                    	pFragment.setIsNewUser(false);
                    	pFragment.show(getSupportFragmentManager(), "clubPointsBalanceDialog");
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
	                
	                returnedMessageStr = "checkin_complete";
	            } else if (returnedMessageStr.equals("new_user_checkin_complete")) {
	                mClientDataSearchResults = new Client(jObj);

	        		float balance = (float)jObj.getDouble("balance");
                    boolean isRewardVoucherSend = jObj.getInt("isRewardVoucherSend") == 1 ? true: false;
                    String rewardVoucherSendMedia = "";
                    try { rewardVoucherSendMedia = jObj.getString("rewardVoucherSendMedia" );} catch (Exception e) {}
                    
                    Seller seller = Seller.getInstance();
                    seller.setLastCellOrEmail(cellOrEmail);
	        		// Punch balance
		    		try { 
		           		ClubPointsBalanceDialogFragment punchDlg = new ClubPointsBalanceDialogFragment();
		    			punchDlg.setUserClubPointsBalance(balance);	        			    
		        	    punchDlg.setIsRewardVoucherSend(isRewardVoucherSend, rewardVoucherSendMedia);
		        	    punchDlg.setClientData(mClientDataSearchResults);
		        	    punchDlg.setIsNewUser(true);
		            	punchDlg.show(getSupportFragmentManager(), "clubPointsBalanceDialog");
		    		 } catch (Exception e) { 
		    			e.printStackTrace();
		    		}
	            } else if (returnedMessageStr.equals("not_enough_time_passed")) {
                    // The input is recorded here so the forced-punch dialog can show it through
                    // getLastCellOrEmail.
                    Seller seller = Seller.getInstance();
                    seller.setLastCellOrEmail(cellOrEmail);
	            } else if (returnedMessageStr
	                    .equals("error")) {
	                jObj.getString("errorMessages");
	            }
	        } catch (JSONException e) {
				e.printStackTrace();
	        }
	        results[0] = returnedMessageStr; 
	    	return results;
	    }

	    @Override
	    protected void onPostExecute(String[] results) {
	    	// Input is enabled again before any branch runs, including the early return for
	    	// not_enough_time_passed.
	    	disableGui(false);
	        try {
	        	if (results[0].equals("ConnectionError") || results[0].equals("GeneralError"))
				{
					// checkin user offline when the server could not be used
					try {
						// language independent parameters
						doOfflineCheckin(results[1], results[2]);
						clearInputText(false);						
					} catch (Exception ee) {
					}
				}
	            else
	            if (results[0].equals("not_enough_time_passed")) {
	                // display some UI indicating to the user that
	                // a punch won't be issued
	            	mProgBar1.setVisibility(View.INVISIBLE);
					mProgBar2.setVisibility(View.INVISIBLE);
					
					SellerCheckinCodeDialogFragment newFragment = new SellerCheckinCodeDialogFragment();
					newFragment
							.setOnCheckinCodeCloseListener(new SellerCheckinCodeDialogFragment.OnCheckinCodeCloseListener() {								
								@Override
								public void onClose(Boolean positive, int numPunch) {
									// Confirming starts a new forced request with the punch count
									// chosen in the dialog and the entry still held in
									// mCellOrEmailStringNoFormat, which this branch did not clear;
									// cancelling restarts the idle timer.
									if (positive) {
										// force punch
										String forceCellPunchcode = "true";
										CheckinOnServer chkSrv = new CheckinOnServer();
										chkSrv.execute(mCellOrEmailStringNoFormat, Integer.toString(numPunch), forceCellPunchcode);
									}
									else
									{
										mDefaultScreenTimer.start();
									}								
								}
							});
					// Send last user cell or email to dialog
					Bundle args = new Bundle();
					args.putString(DummyContent.PhoneEmail, Seller.getInstance().getLastCellOrEmail());
					newFragment.setArguments(args);
					// Don't countdown for this dialog
					mDefaultScreenTimer.cancel();
					// show
					newFragment.show(getSupportFragmentManager(), "sellerCheckinCodeDialog");
					// Returning here keeps the idle timer stopped while the dialog is open; it
					// starts again from onClose or when the forced request ends.
					return;
	            }
	            else
				if (results[0].equals("not_a_valid_phone_number")) {
					// show error message. invalid
					mTextViewInputError.setText(getText(R.string.checkin_error_invalid_cell));
				} 
				else
				if (results[0].equals("user_quota_error")) {
					UserDialogFragment dialog = new UserDialogFragment();
					String msg1 = CheckinActivity.this.getString(R.string.quota_exeeded_msg_title);
					String msg2 = CheckinActivity.this.getString(R.string.quota_exeeded_msg_body);
					// countdown for this dialog
					dialog.setTimer(true);
					dialog.setTheTitle(msg1);
					dialog.setTheMessage(msg2);
					dialog.show(getFragmentManager(), "MessageDlg");
				} 
				else
				if (results[0].equals("error")) {
					mTextViewInputError.setText(getText(R.string.checkin_error_error));
				} 
				else 
				{
					// Every other message, including checkin_complete and
					// new_user_checkin_complete, clears the entry but keeps any error text.
					clearInputText(false);
				}
			} catch (Exception e) {
				// Any exception in the branches above shows a general toast and then falls through
				// to the tail.
				Utils.toastMessageToUser(getString(R.string.error_general_title));
			}
	        // Common tail for every branch except not_enough_time_passed: hide both spinners and
	        // start the idle countdown again.
	        mProgBar1.setVisibility(View.INVISIBLE);
	        mProgBar2.setVisibility(View.INVISIBLE);
	        mDefaultScreenTimer.start();
	    }
	}

	void setNavVisibility(boolean visible) {
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
		
		// Check if need to exit the app 
		if (getIntent().getBooleanExtra("EXIT", false)) {
		    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.putExtra("EXIT", true);
		    startActivity(intent);
		    finish();  
		    return;
		} 
		
		Utils.setFullBrightnessScreen(this);
		
		mNumToPunch = getIntent().getIntExtra("NUM_PUNCH", -1);
		
		// requestWindowFeature has to come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		Utils.handleLanguage(this);
			
		// Kiosk setup is split around setContentView, one call before it and one after.
		Utils.setKioskModeBeforSetContentView(this, MySharedPreferences.isInKioskMode(this));
		setContentView(R.layout.activity_checkin_new);
		Utils.setKioskModeAfterSetContentView(this, MySharedPreferences.isInKioskMode(this));
		// Font
		Utils.overrideFonts(this, findViewById(R.id.checkin_main_frame), Utils.MAIN_FONT);


		mSideRotTV = (TextView) findViewById(R.id.textViewSideRot);		
		// The reward goal is cast to int to fill the integer placeholder in the side title.
		int interval = (int) Seller.getInstance().getClubPointsGoalToReveiveRewared();
		String sideRotStr = String.format(getString(R.string.checkin_title_side_rot), interval);
		mSideRotTV.setText(sideRotStr);
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id needs setup() before addTab can be called.
		mTabHost.setup();
		TabHost.TabSpec spec1 = mTabHost.newTabSpec("TabCell");
		TabHost.TabSpec spec2 = mTabHost.newTabSpec("TabEmail");

		spec1.setIndicator(getString(R.string.checkin_with_phone));
		spec1.setContent(R.id.tab_cell_punch);

		spec2.setIndicator(getString(R.string.checkin_with_email));
		spec2.setContent(R.id.tab_email_punch);

		mTabHost.addTab(spec1);
		mTabHost.addTab(spec2);
		

		// Child 0 is the cell tab and child 1 the email tab, in the order they were added.
		final View tab1 = mTabHost.getTabWidget().getChildAt(0);
		final View tab2 = mTabHost.getTabWidget().getChildAt(1);
		tab1.setBackgroundResource(R.drawable.tab_indicator_ab_example1_new);
		tab2.setBackgroundResource(R.drawable.tab_indicator_ab_example1_new);
		final TextView tv1 = (TextView) tab1.findViewById(android.R.id.title);
		// The selected tab's title is dark and the other grey; onTabChanged swaps the colours and
		// clears the entry and errors whenever the tab changes.
		tv1.setTextColor(Color.parseColor("#2b2b2e"));
		tv1.setTextAppearance(this, R.style.checkin_tabs_tv);

		final TextView tv2 = (TextView) tab2.findViewById(android.R.id.title);
		tv2.setTextColor(Color.parseColor("#949494"));
		tv2.setTextAppearance(this, R.style.checkin_tabs_tv);

		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("TabCell")) {
					tv1.setTextColor(Color.parseColor("#2b2b2e"));
					tv2.setTextColor(Color.parseColor("#949494"));
					clearInputText(true);
				} else if (tabId.equals("TabEmail")) {
					tv1.setTextColor(Color.parseColor("#949494"));
					tv2.setTextColor(Color.parseColor("#2b2b2e"));
					clearInputText(true);
				}
			}
		});
		
		
		
		Utils.setContext(this);
		if (mToneGenerator == null) {
			// Beeps play on the notification stream at volume 100, the top of ToneGenerator's
			// 0–100 range.
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
					100);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			mCellView = (TextView) findViewById(R.id.cellphoneTV);
			mEmailView = (TextView) findViewById(R.id.emailTV);
			mCellView.setText("");
			mEmailView.setText("");
		} catch (Exception e) {
			Log.e("error ron", e.getMessage());
		}

		mEnterCellBtn = (Button) findViewById(R.id.submit_cell_btn);
		mEnterEmailAlphaBtn = (Button) findViewById(R.id.submit_email_alpha_btn);
		mEnterEmailNumBtn = (Button) findViewById(R.id.submit_email_num_btn);
		mTextViewInputError = (TextView) findViewById(R.id.textViewInputError);
		mTextViewInputError1 = (TextView) findViewById(R.id.textViewInputError1);

		CheckedTextView checkedTextViewTerms = ((CheckedTextView) findViewById(R.id.CheckedTextViewTerms));
		CheckedTextView checkedTextViewTerms1 = ((CheckedTextView) findViewById(R.id.CheckedTextViewTerms1));
		mProgBar1 = (ProgressBar) findViewById(R.id.checkin_progressBar1);
		mProgBar2 = (ProgressBar) findViewById(R.id.checkin_progressBar2);
		
		mTextViewInputError.setText("");
		mTextViewInputError1.setText("");

		// Opening the terms restarts the idle countdown, so the screen can still time out while
		// the terms dialog is showing.
		OnClickListener mTermClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// opens the dialog with Terms&Conditions
				mDefaultScreenTimer.start();
				TermsDialogFragment dialog = new TermsDialogFragment();
				dialog.show(getSupportFragmentManager(), "TermsDialog");
			}
		};
		
		checkedTextViewTerms.setOnClickListener(mTermClickListener);
		checkedTextViewTerms1.setOnClickListener(mTermClickListener);
		
		// The countdown lasts 20000 ms and ticks every 1000 ms; onTick does nothing, so only
		// onFinish has an effect.
		mDefaultScreenTimer = new DefaultScreenTimer(20000, 1000);

		Seller.getInstance();
		getString(R.string.screen_type);
	
		findViewById(R.id.btnGMAIL);
		findViewById(R.id.btnCOM);
		findViewById(R.id.btnCOIL);
		findViewById(R.id.btnHotmail);
		findViewById(R.id.btnYAHOO); 
		findViewById(R.id.BtnClr);
		

		 ll123 = (LinearLayout)findViewById(R.id.layout123);
		 llABC = (LinearLayout)findViewById(R.id.layoutABC);
		try  {
			Button btn123 = (Button) findViewById(R.id.btn123);
			// The 123 and ABC buttons show one keyboard layout and hide the other, and each press
			// restarts the idle countdown.
			btn123.setOnClickListener(new View.OnClickListener() {

				/***
				 * Called when 123 button is pressed.
				 */
				public void onClick(View v) {
					ll123.setVisibility(LinearLayout.VISIBLE);
					llABC.setVisibility(LinearLayout.INVISIBLE);
					mDefaultScreenTimer.start();
				}
			});
			Button btnABC = (Button) findViewById(R.id.btnABC);
			btnABC.setOnClickListener(new View.OnClickListener() {

				/***
				 * Called when ABC button is pressed.
				 */
				public void onClick(View v) {
					ll123.setVisibility(LinearLayout.INVISIBLE);
					llABC.setVisibility(LinearLayout.VISIBLE);
					mDefaultScreenTimer.start();
				}
			});
		} catch (Exception e)
		{}

		OnClickListener oclBtnOk = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String errMessage = "";
				beep(ToneGenerator.TONE_PROP_BEEP);
				if (mCellOrEmailStringNoFormat.equals("")) {
					errMessage = Utils.getInputErrorString(Utils.InputError.EMPTY_EMAILPHONE);
					mTextViewInputError.setText(errMessage);
					mTextViewInputError1.setText(errMessage);
					mDefaultScreenTimer.start();
				} else 
				{
					if (Utils.isNumeric(mCellOrEmailStringNoFormat)) {
						if (!Utils.isPhoneNumValid(mCellOrEmailStringNoFormat))
						{
							errMessage = Utils.getInputErrorString(Utils.InputError.PHONE);
							mTextViewInputError.setText(errMessage);
							mTextViewInputError1.setText(errMessage);
							mDefaultScreenTimer.start();
							return;
						}
					} 
					else
					{
						if (!Utils.isEmailValid(mCellOrEmailStringNoFormat))
						{
							errMessage = Utils.getInputErrorString(Utils.InputError.EMAIL);
							mTextViewInputError.setText(errMessage);
							mTextViewInputError1.setText(errMessage);
							mDefaultScreenTimer.start();
							return;
						}
					}
					CheckinOnServer chkSrv = new CheckinOnServer();
					// The first attempt is never forced; only the not_enough_time_passed dialog
					// sends "true".
					String forceCellPunchcode = "false";
					chkSrv.execute(mCellOrEmailStringNoFormat, Integer.toString(mNumToPunch), forceCellPunchcode);
				} 
			}
		};
		// One listener serves all three submit buttons, so the cell tab and both email keyboards
		// submit the same way.
		try {
			mEnterCellBtn.setOnClickListener(oclBtnOk);
		} catch (Exception e)
		{
		}
		try {
			mEnterEmailAlphaBtn.setOnClickListener(oclBtnOk);
		} catch (Exception e)
		{
		}

		try {
			mEnterEmailNumBtn.setOnClickListener(oclBtnOk);
		} catch (Exception e)
		{
		}
	}

	public void onResume() {
		super.onResume();
		// The countdown runs only while the screen is in the foreground; onPause and onStop cancel
		// it so a hidden screen does not jump to MainActivity.
		mDefaultScreenTimer.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mDefaultScreenTimer.cancel();
	}
	
	public void onPause() {
		super.onPause();
		mDefaultScreenTimer.cancel();
	}

	public void exit() {
		finish();
	}

	/**
	 * Static so other classes can beep; any exception from the generator, for example one that was
	 * never created, is ignored.
	 */
	public static void beep(int toneType) {
		try {
			mToneGenerator.startTone(toneType);
		} catch (Exception e) {
			// ignore
		}
	}

	private void clearInputError() {
		mTextViewInputError.setText("");
		mTextViewInputError1.setText("");
	}

	/**
	 * Resets both views and the raw buffer and restarts the timer; clearError false keeps a server
	 * error visible after a failed check-in.
	 */
	private void clearInputText(boolean clearError) {
		mCellView.setText("");
		mEmailView.setText("");
		mCellOrEmailStringNoFormat = "";
		if (clearError) clearInputError();
		mDefaultScreenTimer.start();
	}
	
	public void onClear(View v) {
		if (mDisableGui)
			return;
		clearInputText(true);
		CheckinActivity.beep(ToneGenerator.TONE_PROP_BEEP);
	}

	public void onDel(View v) {
		if (mDisableGui)
			return;
		String cellOrEmailNoFormat = mCellOrEmailStringNoFormat;
		if (!cellOrEmailNoFormat.equals("")) {
			// Drops the last raw character, for example "0521" becomes "052"; an empty entry is
			// left as it is.
			String cellOrEmailNoFormatSub = cellOrEmailNoFormat.substring(0, cellOrEmailNoFormat.length() - 1);
			mCellView.setText(cellOrEmailNoFormatSub);
			mEmailView.setText(cellOrEmailNoFormatSub);
			mCellOrEmailStringNoFormat = cellOrEmailNoFormatSub;
		}
		clearInputError();
		// The unformatted text set just above is replaced here by the formatted form in both
		// views.
		mCellView.setText(Utils.arrangeCellOrEmailFormat(true, false, mCellOrEmailStringNoFormat));
		mEmailView.setText(Utils.arrangeCellOrEmailFormat(true, false, mCellOrEmailStringNoFormat));
		mDefaultScreenTimer.start();
		CheckinActivity.beep(ToneGenerator.TONE_PROP_BEEP);
	}

	public void onClick(View v) {
		if (mDisableGui)
			return;
		mKeyButton = (Button) v;
		mCellView.setText(mCellOrEmailStringNoFormat);
		// Each key's tag holds the character it types; with the buffer "05" and tag "2", the
		// buffer becomes "052" when read back from mCellView.
		mCellView.append((String) mKeyButton.getTag());
		mCellOrEmailStringNoFormat = mCellView.getText().toString();
		clearInputError();
		// Both views show the same formatted text, so each tab's keyboard edits the same shared
		// entry.
		mCellView.setText(Utils.arrangeCellOrEmailFormat(true, false, mCellOrEmailStringNoFormat));
		mEmailView.setText(Utils.arrangeCellOrEmailFormat(true, false, mCellOrEmailStringNoFormat));
		mDefaultScreenTimer.start();
		
		CheckinActivity.beep(ToneGenerator.TONE_PROP_BEEP);
	}

	// Disable gui while performing checkin with server
	private void disableGui(boolean value) {
		// Only the submit buttons become unclickable; the keypad handlers check mDisableGui
		// themselves.
		mEnterCellBtn.setClickable(!value);
		mEnterEmailAlphaBtn.setClickable(!value);
		mEnterEmailNumBtn.setClickable(!value);
		mDisableGui = value;
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while a check-in request is running.
		if (mDisableGui) return;
		super.onBackPressed();
	}
	
	// Disable search
	@Override
	public boolean onSearchRequested() {
	  // Returning false blocks the search UI on the kiosk.
	  return false;
	}
	
	// Returns to the main screen when the countdown ends
	public class DefaultScreenTimer extends CountDownTimer {
		public DefaultScreenTimer(long startTime, long interval) {
			super(startTime, interval);
		}
		@Override
		public void onFinish() {
			// Each start() of a running countdown adds another; this timeout ends them all.
			cancel();
			// Starts MainActivity without finishing this activity.
			Intent intent = new Intent(CheckinActivity.this, MainActivity.class);
			CheckinActivity.this.startActivity(intent);
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
	// Stores the check-in offline and shows the offline club points dialog when requested
	public void doOfflineCheckin(String cellOrEmail, String numPunch) {
		
		// "-1" means no NUM_PUNCH extra was given, so one punch is stored.
		if (numPunch.equals("-1")) numPunch = "1";
		OfflineActivities offlineACtivities = OfflineActivities.getInstance(getApplicationContext());
		boolean stored = offlineACtivities.addUserCheckin(cellOrEmail, numPunch);
		// When the store reports failure, nothing is shown.
		if (stored)
		{
			// The punch is stored by now; a failure to show the dialog must not send it again.
			try {
				ClubPointsOfflineDialogFragment dlg = new ClubPointsOfflineDialogFragment();
				dlg.show(getSupportFragmentManager(), "clubPointsOfflineDialog");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
