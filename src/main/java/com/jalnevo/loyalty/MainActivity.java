/*
 * Runs the seller's full-screen landscape kiosk screen: it shows the seller's logo or name, slogan
 * and a punch-card image, and sends check-in and voucher taps on to their own activities. onCreate
 * either forwards an exit request to SplashActivity and finishes, or builds the UI, registers a
 * listener on the shared ServerCheck so the disconnected icon follows the server state, and starts
 * three background fetches whose successful results are stored through Seller or Regi. In lock
 * mode, keys reach handleKeyEvent, which locks, unlocks or picks a punch count, and LockTimer
 * relocks 20 s after an unlock. onStart and onStop resume and suspend the server checks.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.UserImageDialogFragment.OnOKListener;
import com.jalnevo.loyalty.businessClasses.BBMediaPlayer;
import com.jalnevo.loyalty.businessClasses.PunchCardProgramList;
import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.businessClasses.SMSPackList;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.businessClasses.ServerCheck;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.components.ColoredAlertDialog;
import com.jalnevo.loyalty.preference.MySharedPreferences;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	/**
	 * Assigned near the end of onCreate; the voucher click and setUIConnectivity read it, and both
	 * can only run after onCreate returns.
	 */
	private ServerCheck serverCheck;
	private View mDecorView;
	private TextView mTVNumPunch;
	/**
	 * Decided once in onCreate and never changed; mLockTimer exists only when this is true, so
	 * every use of the timer is guarded by it.
	 */
	private boolean mIsLockMode;
	private LockTimer mLockTimer;
	/**
	 * Outside lock mode this stays false, because setLock always clears it there.
	 */
	private boolean mIsLocked;
	/**
	 * -1 means no count has been chosen since the last lock; digit keys set it to 1 to 9, and
	 * check-in passes it on as NUM_PUNCH.
	 */
	private int mLastNumOfPunch;
	private Button mCheckinBtn;
	private Button mVoucherBtn;
	
	private TextView mSloganTV;
	private TextView mTitle;
	private TextView mSellerNameTV;
	private ImageView mImagelogo2=null;
	private TextView mRemark;
	private ImageView mImageDisconnected;
	/**
	 * Kept in a field so onDestroy can check by identity that the shared ServerCheck still holds
	 * this screen's listener before clearing it.
	 */
	private ServerCheck.ServerCheckListener mServerCheckListener;

	@Override
	protected void onDestroy() {		
		// The live check outlives this screen; it keeps no listener of a destroyed one.
		if (serverCheck != null && serverCheck.getServerCheckListener() == mServerCheckListener)
			serverCheck.setServerCheckListener(null);
		super.onDestroy();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Sets the handler for every thread in the process, so each creation of this screen
        // replaces whatever handler was installed before.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
        
        // An exit request is forwarded to SplashActivity with the same flag, and this screen
        // finishes before any layout is built; the return keeps the rest of setup from running on
        // a finishing activity.
        if (getIntent().getBooleanExtra("EXIT", false)) {
        	final Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.putExtra("EXIT",true);
	        startActivity(intent);    	
	        finish();
	        return;
    	}
        if (getIntent().getBooleanExtra("EXIT_LOGOUT", false)) {
        	// Dropping the extra from this activity's intent means a later read of that intent no
        	// longer sees the logout request.
        	getIntent().removeExtra("EXIT_LOGOUT");
        	final Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.putExtra("EXIT_LOGOUT",true);
	        startActivity(intent);    	
	        finish();
	        return;
    	}

        Utils.handleLanguage(this);

		// The window feature must be requested before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The kiosk helpers are split around setContentView, with one call before the layout is
		// set and one after.
		Utils.setKioskModeBeforSetContentView(this, MySharedPreferences.isInKioskMode(this));
		setContentView(R.layout.activity_main_new);		
		Utils.setKioskModeAfterSetContentView(this, MySharedPreferences.isInKioskMode(this));
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		Utils.setFullBrightnessScreen(this);
		Utils.setContext(this);
		Utils.hideSoftKeyboard(this);
		try {
			// Lock mode needs both the seller setting and an external keyboard; any exception from
			// either check turns it off.
			mIsLockMode = Seller.getInstance().getIsLockMode() && Utils.isExternalKeyboardAvailable();
		}
		catch(Exception ex) {
			mIsLockMode = false;
		}
		if(mIsLockMode) 
			mLockTimer = new LockTimer(20000, 1000);
		mLastNumOfPunch = -1;
		mCheckinBtn = (Button)findViewById(R.id.main_checkin_btn);
		// Both buttons send key-ups to handleKeyEvent and return true for every key event, so the
		// button's own key handling never runs.
		mCheckinBtn.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event){
				 if (event.getAction() == KeyEvent.ACTION_UP) {
					 handleKeyEvent(keyCode);
				 }
				 return true;
			}
		});

		mVoucherBtn = (Button)findViewById(R.id.main_voucher_btn);
		mVoucherBtn.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event){
				if (event.getAction() == KeyEvent.ACTION_UP) {
					handleKeyEvent(keyCode);
				}
				return true;
			}
		});
		mImageDisconnected = (ImageView)findViewById(R.id.main_imageview_disconnected);
		mImageDisconnected.setVisibility(View.INVISIBLE);
		// Tapping the icon asks for a live check at once; the result comes back through the
		// listener's OnFinishCheck.
		mImageDisconnected.setOnClickListener(new OnClickListener() { 
		 	@Override
		 	public void onClick(View v) {
				ServerCheck.getInstance(getApplicationContext()).checkServerLive();	
		 	}	
		});

		mImagelogo2 = (ImageView) findViewById(R.id.main_image_logo2);
		mSellerNameTV = (TextView)findViewById(R.id.main_sellername_tv);

		final OnClickListener sellerEntryClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the short password equals the literal "000" the change-password dialog
				// opens, otherwise the login dialog; both get the last phone or e-mail and cancel
				// the lock timer so it does not relock while the dialog is open.
				if("000".equals(Seller.getInstance().getSellerShortPassword())) {
					SellerShortLoginChangePassDialogFragment fragment = new SellerShortLoginChangePassDialogFragment();
					Bundle args = new Bundle();
		            args.putString(DummyContent.PhoneEmail, Seller.getInstance().getLastCellOrEmail());
		            if(mIsLockMode)
		            	mLockTimer.cancel();
		            fragment.setArguments(args);
			        fragment.show(getFragmentManager(), "sellerShortLoginCPDialog");
				} else {
					SellerShortLoginDialogFragment fragment = new SellerShortLoginDialogFragment();
					Bundle args = new Bundle();
		            args.putString(DummyContent.PhoneEmail, Seller.getInstance().getLastCellOrEmail());
		            if(mIsLockMode)
		            	mLockTimer.cancel();
		            fragment.setArguments(args);
			        fragment.show(getFragmentManager(), "sellerShortLoginDialog");
				}
				// Runs again after the dialog is shown so the kiosk settings still apply to this
				// window.
				Utils.setKioskModeAfterSetContentView(MainActivity.this, MySharedPreferences.isInKioskMode(MainActivity.this));
			}
		};

		final OnClickListener customerQrClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserImageDialogFragment fragment = new UserImageDialogFragment();
				fragment.setTheTitle(getString(R.string.customer_qr_title));
				fragment.setTheMessage(getString(R.string.customer_qr_body));
				fragment.setCancelable(false);
				// The dialog cannot be cancelled and closes on its timer or its OK button, whose
				// handler adds nothing.
				fragment.setTimer(true, 30);
				fragment.setImageDrawable(getResources().getDrawable(R.drawable.customer_app_qr_trans));
				fragment.setOnOKListener(new OnOKListener() {
					@Override
					public void onOKPressed() {
					}					
				});
				fragment.show(getFragmentManager(), "tag");
			}
		};

		Button sellerEntryBtn = (Button)findViewById(R.id.btnSellerEntry);
		sellerEntryBtn.setOnClickListener(sellerEntryClickListener);
		Button customerQrBtn = (Button)findViewById(R.id.btnCustomerQR);
		customerQrBtn.setOnClickListener(customerQrClickListener);
		mTVNumPunch = (TextView)findViewById(R.id.main_textview_numpunch);
		mTVNumPunch.setVisibility(View.INVISIBLE);
		
		mSloganTV = (TextView)findViewById(R.id.textViewSlogan);
		mRemark = (TextView)findViewById(R.id.main_remark_textview);
		
		mTitle = (TextView)findViewById(R.id.main_title_tv);
		
		Seller seller = Seller.getInstance();
		
		mSloganTV.setText(seller.getRewardSlogan());
		mTitle.setText(String.format(getString(R.string.main_main_title), seller.getSellerName()));
		
		Utils.overrideFonts(this, findViewById(R.id.main_main_frame_fl), Utils.MAIN_FONT);
		
		mRemark.setText(Seller.getInstance().getRewardSloganRemark());
		
		// createCard picks the punch-card image from the seller's points goal.
		createCard(seller.getClubPointsGoalToReveiveRewared());
		
		mCheckinBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
        		// While locked in lock mode a check-in only shows the lock message on a timer of 4
        		// and returns focus to the check-in button.
        		if(mIsLockMode ) {
        			if(mIsLocked) {
	        			final UserDialogFragment dlg = new UserDialogFragment();
	        			dlg.setTimer(true, 4);
	        			dlg.setTheTitle(getString(R.string.main_message_lock_title));
	        			dlg.setTheMessage(getString(R.string.main_message_lock_body));
	        			dlg.show(getFragmentManager(), "MessageDlg");
	        			mCheckinBtn.setFocusable(true);
	        			return;
        			}
        		}
        		if(mIsLockMode)
        			mLockTimer.cancel();
        		
        		// The lock timer is already cancelled by this point, including when this check
        		// stops the check-in.
        		if (!Seller.getInstance().canUserPunchAndMessage(MainActivity.this))
        			return;
        			
        		Intent intent = new Intent(MainActivity.this, CheckinActivity.class);
        		// Carries -1 when no digit was chosen since the last lock.
        		intent.putExtra("NUM_PUNCH", mLastNumOfPunch);
        		startActivity(intent);
			}
		});
		mVoucherBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Vouchers need the server to be online according to ServerCheck; this path does
				// not check the lock state.
				if(!serverCheck.IsServerOnline()) {
        			final UserDialogFragment dlg = new UserDialogFragment();
        			dlg.setTimer(true, 4);
        			dlg.setTheTitle(getString(R.string.main_message_conctn_error_title));
        			dlg.setTheMessage(getString(R.string.main_message_conctn_error_body));
        			dlg.show(getFragmentManager(), "MessageDlg");
        			mCheckinBtn.setFocusable(true);
        			return;
				}
				if(mIsLockMode)
        			mLockTimer.cancel();

				Intent intent = new Intent(MainActivity.this, VoucherActivity.class);
        		startActivity(intent);
			}
		});
		
		getString(R.string.screen_type);

		// A logo bitmap hides the name text; without one the name text is shown and the logo view
		// hidden.
		Bitmap bitmap=seller.getLogoBitmap();
		if (bitmap!=null) {
			mSellerNameTV.setVisibility(View.INVISIBLE);			
			mImagelogo2.setImageBitmap(bitmap);
			mImagelogo2.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImagelogo2.setVisibility(View.VISIBLE);
		}
		else {
			mSellerNameTV.setVisibility(View.VISIBLE);
			if (seller!=null) {
				try	{
					if (seller.getSellerName()!=null) {
						mSellerNameTV.setText(seller.getSellerName());
					}
				} catch (Exception ex) {}
			}
			mImagelogo2.setVisibility(View.INVISIBLE);	
		}
		// Starts the screen locked in lock mode; outside it this only makes sure mIsLocked is
		// false.
		setLock(true);

		serverCheck = ServerCheck.getInstance(getApplicationContext());
		// The listener is stored and registered in one expression so onDestroy can compare it
		// later.
		serverCheck.setServerCheckListener(mServerCheckListener = new ServerCheck.ServerCheckListener() {
			@Override
			public void OnFinishCheck() {
				setUIConnectivity();
			}
			@Override
			public void OnDisplayFreeProgramAnnoyingMsg() {
				// Shows a dialog that cannot be cancelled; both buttons close it, the positive one
				// taking no other action, and any exception is only printed.
				try
				{
					AlertDialog alertDialog = new ColoredAlertDialog().CreateColoredAlertDialog(MainActivity.this);
					alertDialog.setTitle(getString(R.string.special_offer_title));
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getString(R.string.special_offer_body));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {						  
						@Override
						public void onClick(DialogInterface dialog, int which) {	
						}
					});

					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.not_now), new DialogInterface.OnClickListener() {						  
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();					
				}
			}
		});
		// The three tasks only store data and do not touch the UI when they finish.
		getPuchCardProgramsAsync();
		getSMSPacksAsync();
		new GetSellerData().execute();
	}  				

	@Override
	@Deprecated	
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
	}
	
	private void getSMSPacksAsync() {
		new GetSMSPacks().execute();
	}
	private void getPuchCardProgramsAsync() {
		new GetPuchCardPrograms().execute();
	}	

	private class GetSMSPacks extends AsyncTask<Void, Void, String> {
		protected void onPreExecute() {
		}
		
		/**
		 * The result is "ConnectionError" when there is no reply, "GeneralError" when the reply
		 * has no "message" key, and otherwise that message; only "success" stores the parsed SMS
		 * pack list on Seller.
		 */
		protected String doInBackground(Void... params) {
        	Seller seller = Seller.getInstance();
			BBServerCom devSrvCom = new BBServerCom(MainActivity.this);
			devSrvCom.getSMSPacks(seller.getSellerId(), seller.getSellerPUI(), seller.getLt());
        	JSONObject jObject = devSrvCom.getReturnObject();
			String result = "";
			try {
				if (jObject == null)
					result = "ConnectionError";
				else
					result = jObject.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				result = "GeneralError";
			}        		
        	
			if (result.equals("success")) {
				SMSPackList smsPackList = new SMSPackList(jObject);
				// update list 
				Seller.getInstance().saveSMSPacks(MainActivity.this, smsPackList);				
        	}
			return result;
		}

		/**
		 * Returns with nothing else done for any result.
		 */
		protected void onPostExecute(String result) {
			if (result.equals("success")) {				
			}
		}
	}
	
	/** Stores the seller's data (SMS balance, registration token, points, logo) as the seller data screen does. */
	private class GetSellerData extends AsyncTask<Void, Void, Void> {
		/**
		 * optString returns an empty string when "message" is missing, so such a reply stores
		 * nothing instead of throwing.
		 */
		protected Void doInBackground(Void... params) {
			Seller seller = Seller.getInstance();
			BBServerCom devSrvCom = new BBServerCom(MainActivity.this);
			devSrvCom.getSellerData(seller.getSellerId(), seller.getSellerPUI(), seller.getLt());
			JSONObject jObject = devSrvCom.getReturnObject();
			if (jObject != null && jObject.optString("message").equals("success"))
				Regi.getInstance(MainActivity.this).saveSellerData(new SellerData(jObject, true));
			return null;
		}
	}

	private class GetPuchCardPrograms extends AsyncTask<Void, Void, String> {
		protected void onPreExecute() {
		}
		
		/**
		 * Uses the same result scheme as GetSMSPacks; only "success" parses the reply and stores
		 * the programs on Seller.
		 */
		protected String doInBackground(Void... params) {
        	Seller seller = Seller.getInstance();
			BBServerCom devSrvCom = new BBServerCom(MainActivity.this);
			devSrvCom.getPuchCardPrograms(seller.getSellerId(), seller.getSellerPUI(), seller.getLt());
        	JSONObject jObject = devSrvCom.getReturnObject();
			String result = "";
			try {
				if (jObject == null)
					result = "ConnectionError";
				else
					result = jObject.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				result = "GeneralError";
			}        		
        	
			if (result.equals("success")) {
				PunchCardProgramList punchCardProgramList = new PunchCardProgramList(jObject);
				// update list 
				Seller.getInstance().savePrograms(MainActivity.this, punchCardProgramList);				
        	}
			return result;
		}

		protected void onPostExecute(String result) {
			if (result.equals("success")) {				  				
			}
		}
	}
	
	/**
	 * Shows the disconnected icon only while ServerCheck reports offline; if anything throws, the
	 * icon keeps its current state.
	 */
	private void setUIConnectivity() {
    	try {
    		if(serverCheck.IsServerOnline())
    			mImageDisconnected.setVisibility(View.INVISIBLE);
    		else 
                mImageDisconnected.setVisibility(View.VISIBLE);
    	} catch(Exception e) {};
	}


	/**
	 * Locking cancels the timer, clears the punch count to -1, shows "1" and plays the lock sound.
	 * Unlocking is skipped when already unlocked, so the 20 s timer is not restarted and the sound
	 * does not replay. Example: Space starts the timer, and 20 s later LockTimer.onFinish calls
	 * setLock(true). Outside lock mode both calls just leave mIsLocked false.
	 */
	public void setLock(boolean b) {
		if(mIsLockMode) {
			if(b) {
				mLockTimer.cancel();
				mIsLocked = true;
				mLastNumOfPunch = -1;
				mTVNumPunch.setText("1");
				BBMediaPlayer.getInstance(this.getApplicationContext()).playLock();
			} else {
				if(!mIsLocked)
					return;
				mLockTimer.start();
				mIsLocked = false;
				BBMediaPlayer.getInstance(this.getApplicationContext()).playUnLock();
			}
		} else {
			mIsLocked = false;
		}
	}
	
	/**
	 * Reached from onKeyUp and from both buttons' key listeners, so keys work whichever view has
	 * focus.
	 */
	protected void handleKeyEvent(int keyCode) {
		// Space unlocks, Escape/Back locks, digits 1-9 pick the number of punches while locked
		if(keyCode == KeyEvent.KEYCODE_SPACE) {
			setLock(false);
    	}
		else if ((keyCode == KeyEvent.KEYCODE_ESCAPE) || (keyCode == KeyEvent.KEYCODE_BACK)) {
			setLock(true);
		}
    	else {
	    	// Digits are ignored while unlocked, and so are keys other than 1 to 9. Repeating the
	    	// current digit returns early with no beep. Example: while locked, 3 sets the count to
	    	// 3, shows "3" and beeps three times; a second 3 does nothing.
	    	if(mIsLocked) {
	    		Log.e("devlog", "devlog key - " + Integer.toString(keyCode));
		    	if(keyCode == KeyEvent.KEYCODE_1) {
		    		if(mLastNumOfPunch == 1) 
		    			return;
		    		mLastNumOfPunch = 1;
		    		mTVNumPunch.setText("1");
		    		BBMediaPlayer.getInstance(this.getApplicationContext()).beep(1);
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_2) {
		    		if(mLastNumOfPunch == 2) 
		    			return;
		    		mLastNumOfPunch = 2;
		    		mTVNumPunch.setText("2");
		    		BBMediaPlayer.getInstance(this.getApplicationContext()).beep(2);
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_3) {
		    		if(mLastNumOfPunch == 3) 
		    			return;
		    		mLastNumOfPunch = 3;
		    		mTVNumPunch.setText("3");
		    		BBMediaPlayer.getInstance(this.getApplicationContext()).beep(3);
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_4) {
		    		if(mLastNumOfPunch == 4) 
		    			return;
		    		mLastNumOfPunch = 4;
		    		mTVNumPunch.setText("4");
		    		BBMediaPlayer.getInstance(this.getApplicationContext()).beep(4);
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_5) {
		    		if(mLastNumOfPunch == 5) 
		    			return;
		    		mLastNumOfPunch = 5;
		    		mTVNumPunch.setText("5");
		    		BBMediaPlayer.getInstance(this.getApplicationContext()).beep(5);
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_6) {
		    		if(mLastNumOfPunch == 6) 
		    			return;
		    		mLastNumOfPunch = 6;
		    		mTVNumPunch.setText("6");
		    		BBMediaPlayer.getInstance(this.getApplicationContext()).beep(6);
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_7) {
		    		if(mLastNumOfPunch == 7) 
		    			return;
		    		mLastNumOfPunch = 7;
		    		mTVNumPunch.setText("7");
		    		BBMediaPlayer.getInstance(this.getApplicationContext()).beep(7);
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_8) {
		    		if(mLastNumOfPunch == 8) 
		    			return;
		    		mLastNumOfPunch = 8;
		    		mTVNumPunch.setText("8");
		    		BBMediaPlayer.getInstance(this.getApplicationContext()).beep(8);
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_9) {
		    		if(mLastNumOfPunch == 9) 
		    			return;
		    		mLastNumOfPunch = 9;
		    		mTVNumPunch.setText("9");
		    		BBMediaPlayer.getInstance(this.getApplicationContext()).beep(9);
		    	}
	    	}
	   	}
	}
	
	/**
	 * The goal is cut to an int and 1 is added, so a goal of 9.0 or 9.7 gives 10 and
	 * punch_line_10. Counts outside 3 to 20, meaning goals below 2 or at 20 and above, fall back
	 * to punch_line_10.
	 */
	private void createCard(float clubPointsGoalToReveiveRewared) {
		ImageView imIV = (ImageView)findViewById(R.id.main_punch_card_iv);
		int numPunches = (int)clubPointsGoalToReveiveRewared + 1;
		switch(numPunches) {
		case 3:
			imIV.setImageResource(R.drawable.punch_line_03);
			break;
		case 4:
			imIV.setImageResource(R.drawable.punch_line_04);
			break;
		case 5:
			imIV.setImageResource(R.drawable.punch_line_05);
			break;
		case 6:
			imIV.setImageResource(R.drawable.punch_line_06);
			break;
		case 7:
			imIV.setImageResource(R.drawable.punch_line_07);
			break;
		case 8:
			imIV.setImageResource(R.drawable.punch_line_08);
			break;
		case 9:
			imIV.setImageResource(R.drawable.punch_line_09);
			break;
		case 10:
			imIV.setImageResource(R.drawable.punch_line_10);
			break;
		case 11:
			imIV.setImageResource(R.drawable.punch_line_11);
			break;
		case 12:
			imIV.setImageResource(R.drawable.punch_line_12);
			break;
		case 13:
			imIV.setImageResource(R.drawable.punch_line_13);
			break;
		case 14:
			imIV.setImageResource(R.drawable.punch_line_14);
			break;
		case 15:
			imIV.setImageResource(R.drawable.punch_line_15);
			break;
		case 16:
			imIV.setImageResource(R.drawable.punch_line_16);
			break;
		case 17:
			imIV.setImageResource(R.drawable.punch_line_17);
			break;
		case 18:
			imIV.setImageResource(R.drawable.punch_line_18);
			break;
		case 19:
			imIV.setImageResource(R.drawable.punch_line_19);
			break;
		case 20:
			imIV.setImageResource(R.drawable.punch_line_20);
			break;
		default:
			imIV.setImageResource(R.drawable.punch_line_10);
			break;
		}
		
	}

	/**
	 * Inner class so onFinish can call this screen's setLock; ticks do nothing.
	 */
	public class LockTimer extends CountDownTimer {
		public LockTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish(){
			setLock(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
		
	@Override
	public void onStop() {
		try	{
			ServerCheck.getInstance(getApplicationContext()).suspend();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		super.onStop();
	}

	@Override
	public void onStart() {
		// Each return to this screen, for example from check-in, relocks in lock mode and
		// refreshes the icon before checks resume.
		super.onStart();
        try {

        	if(mIsLockMode)
				setLock(true);
        	setUIConnectivity();	
        	ServerCheck.getInstance(getApplicationContext()).resume();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	@Override 
	public void onResume( ){
	    super.onResume( );
	}

	@Override
	public void onPause() {
		super.onPause();
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up goes to handleKeyEvent and is consumed, so the default key handling of the
		// activity does not run.
		handleKeyEvent(keyCode);
		return true;
	}

	/**
	 * The Back key still locks through onKeyUp and handleKeyEvent.
	 */
	@Override
	public void onBackPressed() {
        // Don't allow back
	}

    @Override
	public boolean onSearchRequested() {
        return false;
    }	

}
