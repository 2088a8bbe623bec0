package com.jalnevo.loyalty;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.installreferrer.api.InstallReferrerClient;
import com.jalnevo.loyalty.businessClasses.GoogleAnltcs;
import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.communications.BBApi;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FragmentActivity {
	
	// Values for email and password at the time of the login attempt.
	private String mEmail;
	private String mPassword;
	
	// UI references.
	private Button mLoginBtn;
	private Button mRegBtn;
	private Button mHowDoesBtn;
	private Button mInfoBtn;
	private Button mAboutBtn;
	private ProgressBar mProgBar;
	private LoginDialogFragment mLoginDialogFragment;
	private LinearLayout mButtonsLayout;
	private UserLoginTask mAuthTask = null;
	private InstallReferrerClient mReferrerClient;
	
	@Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView(); doing it first keeps that
		// order whatever happens below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
        
        // Replaces the process-wide default handler, so uncaught exceptions on every thread go to
        // BBUncaughtExceptionHandler from here on.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
        
		// Logout path. The extra is removed so a re-delivered intent does not start another
		// logout.
		if( getIntent().getBooleanExtra("EXIT_LOGOUT", false) )
		{
			getIntent().removeExtra("EXIT_LOGOUT");
			
			// the restart is posted with a delay so that it runs after finish()
			Handler handler = new Handler(Looper.getMainLooper());
			// The restart runs 500 ms later on the main looper, after finish() below has closed
			// this screen. It clears the stored preferences along with the restart.
			handler.postDelayed(
					new Runnable() {
                        public void run() {
                        	Utils.restartAppAndDeleteSP(SplashActivity.this);
                        }
					}
					, 500);
			finish();
			return;
		}
        
        // EXIT ends the whole process, not just this activity. The return is only reached if
        // System.exit does not terminate.
        if( getIntent().getBooleanExtra("EXIT", false) )
		{
        	finish();
        	System.exit(0);
        	return;
		}
        
        // RESTART relaunches the app without touching stored data, unlike the logout path above.
        if( getIntent().getBooleanExtra("RESTART", false) )
        {
        	Utils.restartApp(this);
			finish();
			return;
		}
        
        // Everything from here down is skipped by the three early-exit paths above, so those paths
        // must never touch the views.
        setContentView(R.layout.activity_login);
        Utils.overrideFonts(this, findViewById(R.id.splash_top_fl), Utils.BOLD_FONT);
        
        if (Utils.isPhone(this))
        	setRequestedOrientation(
        			ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
        	setRequestedOrientation(
        			ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // apply the translation from the server translation strings
        Utils.handleLanguage(this);
		
	    // Set up the login form progress bar
        mProgBar = (ProgressBar) findViewById(R.id.splash_progressBar);
        mProgBar.setVisibility(View.GONE);
	    
        // set the continer of all the buttons
        mButtonsLayout = (LinearLayout) findViewById(R.id.splash_buttons_layout);
        
		mLoginBtn = (Button) findViewById(R.id.splash_login_btn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLoginDlg("", null, null);
			}
		});
		
		mRegBtn = (Button) findViewById(R.id.splash_reg_btn);

		mRegBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent regIntent = new Intent(SplashActivity.this, RegistrationTabActivity.class);
				startActivity(regIntent);
			}
		});
		
		mInfoBtn = (Button) findViewById(R.id.splash_info_btn);

		mInfoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri webpage = Uri.parse("http://www.shop-info.example");
				Intent infoIntent = new Intent (Intent.ACTION_VIEW, webpage);
				startActivity(infoIntent);
			}
		});
		
		// start the animation for the background image
		ImageView mAnimImg = (ImageView) findViewById(R.id.animImageView);
		// Background images cycle in this order: login_a, then login_b, then login_c, then back to
		// login_a.
		final int images[] = new int[] {R.drawable.login_a, R.drawable.login_b, R.drawable.login_c};
		animate(mAnimImg, images, 0, true);		
		
		// disable the GUI at the beginning, and enable it with the progress bar
		// while we are verifying the loyalty token
		disableGUI();
		
		// ===========================================================================
		// all the above needed to be initialized not matter what - will be used later on
		initStage2();
		
		GoogleAnltcs.initGoogleAnalytics(SplashActivity.this);
		GoogleAnltcs.sendDataToGooleAnalytics(this, "Splash");
	}
	
	/**
	 * All the logic of the stage 2 
	 */
	private void initStage2()
	{
    	// init all untill will be able to test Internet connectivity
    	Utils.setContext(this);
    	
    	// at the login screen - check if we have internet connectivity
    	if (Utils.haveNetworkConnection(this) == false)
		{	
			// With no network the screen stays disabled. OK closes the activity, and the timer is
			// off so the dialog waits for the user.
			UserDialogFragment dlg = new UserDialogFragment();
			dlg.setTimer(false);
			dlg.setTheTitle(getString(R.string.error_general_title));
			dlg.setTheMessage(getString(R.string.error_no_internet_connection));
			
			dlg.setOnOKListener( new UserDialogFragment.OnOKListener() {
				@Override
				public void onOKPressed() {
					finish();
				}	
			});
			
			dlg.show(getFragmentManager(), "MessageDlg");
			
			return;
		}
    	
    	    	
    	// ==================================================================
		// Checking the registration process - if we need to continue the 
    	// registration process
		Regi regi = Regi.getInstance(SplashActivity.this);
		Regi.REGISTRATION_PHASE phase = regi.getRegistrationPhase();
		// INIT and CONF_CODE resume the registration tabs; WIZ1 to WIZ5 resume the wizard. Any
		// other non-null phase starts nothing here. Execution continues below in all cases, so the
		// login dialog and token check are still set up behind the registration screen.
		if (phase.equals(Regi.REGISTRATION_PHASE.REG_PHASE_NULL) == false)
		{
            if (phase.equals(Regi.REGISTRATION_PHASE.REG_PHASE_INIT) ||
				phase.equals(Regi.REGISTRATION_PHASE.REG_PHASE_CONF_CODE))
			{ 
				Intent regIntent = new Intent(SplashActivity.this, RegistrationTabActivity.class);
				startActivity(regIntent);
			}
			else if (phase.equals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ1) ||
					 phase.equals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ2) ||
					 phase.equals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ3) ||
					 phase.equals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ4) ||
					 phase.equals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ5))
			{ 
				Intent regIntent = new Intent(SplashActivity.this, RegistrationWizardActivity.class);
				startActivity(regIntent);
			}
		}
		// ==================================================================

		
		// create the login dialog fragment - that way it can be called as modal from other places
		mLoginDialogFragment = new LoginDialogFragment();
		mLoginDialogFragment.setOnLoginListener( new LoginDialogFragment.OnLoginListener() {
			@Override
			public void onLoginDlgDone(String user, String pass) {
				performLogin(user, pass);
			}	
		});
				
		// get the values of seller (will be used for future login or valiadation accrodingly)
		Seller seller = Seller.getInstance();
		seller.loadSellerDataFromStorage(getApplicationContext());
		int sellerid = seller.getSellerId();
		int sellerpui = seller.getSellerPUI();
		String loyaltytoken = seller.getLt();
		
		// The token is checked only when both the id and the PUI are positive. Otherwise there is
		// no stored seller, and the buttons are enabled straight away.
		if((sellerid > 0) && (sellerpui > 0))
		{			
			BBApi bbSrvrInstance =  BBApi.getInstance(this);
			// Only three messages are handled: token_is_not_valid, ConnectionError and
			// token_is_valid. Any other message leaves the screen disabled with the progress bar
			// showing.
			bbSrvrInstance.doCheckIfSellerTokenIsValid(String.valueOf(sellerid), String.valueOf(sellerpui), loyaltytoken,new BBApi.OnServerResponseListener() {
				
				@Override
				public void OnServerResponse(boolean res, String errorMessage,Throwable error, JSONObject jsonReturnObj) {
					
					// A failed request (no reply object) or a reply without a message counts as
					// ConnectionError.
					String checkIfTokenIsValidServerMessage = "ConnectionError";
					
					try
					{
						if (jsonReturnObj != null)
							checkIfTokenIsValidServerMessage = jsonReturnObj.getString("message");
					} catch (JSONException e1)
					{
						e1.printStackTrace();
					}
					
					
					if(checkIfTokenIsValidServerMessage.equals("token_is_not_valid"))
					{
						enableGUI();
						showLoginDlg(getString(R.string.splash_message_auth_error), null, null);
					}
					else
						if(checkIfTokenIsValidServerMessage.equals("ConnectionError"))
						{
							enableGUI();

							UserDialogFragment userMessageDlg = new UserDialogFragment();
							userMessageDlg.setTimer(false);
							userMessageDlg.setTheTitle(getString(R.string.error_general_title));
							userMessageDlg.setTheMessage(getString(R.string.error_communication_try_later));
							try
							{
								userMessageDlg.show(getFragmentManager(), "MessageDlg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// The OK listener is attached after show(); this still takes effect
							// because UserDialogFragment reads the listener when the button is
							// clicked.
							userMessageDlg.setOnOKListener( new UserDialogFragment.OnOKListener() {
								@Override
								public void onOKPressed() {
									finish();
								}	
							});
						}
						else
							if(checkIfTokenIsValidServerMessage.equals("token_is_valid"))
							{
								// MainActivity opens on top, but this activity is not finished
								// here. A token-based entry therefore leaves the splash on the
								// back stack.
								Intent intent = new Intent(SplashActivity.this, MainActivity.class);
								startActivity(intent);
							}
				}
			});
			
		}
		else
		{
			enableGUI();
		}
	}
	
	/**
	 * Shows the login dialog. Can be used also from other activities
	 * @param error - An error message
	 * @param email - Will populate in the email field
	 * @param pass - will populate in the password field
	 */
	public void showLoginDlg(String error, String email, String pass)
	{
		showProgress(false);

		// Null email or password means the fields are not prefilled; an empty error string means
		// no error is shown.
		mLoginDialogFragment.setError(error);
		mLoginDialogFragment.setUser(email);
		mLoginDialogFragment.setPass(pass);
		
		try
		{
			mLoginDialogFragment.show(this.getFragmentManager(), "LoginDialog");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void performLogin(String email, String password)
	{
		mEmail = email;
		mPassword = password;
		
		// Show a progress spinner, and kick off a background task to
		// perform the user login attempt.
		showProgress(true);
		// A fresh task is created for each attempt, because an AsyncTask instance can be executed
		// only once.
		mAuthTask = new UserLoginTask();
		mAuthTask.execute(mEmail, mPassword);
	}
	
	@Override
	public boolean onSearchRequested() {
	    return false;
	}
	
	@Override
	public void onBackPressed()
	{
		
	}
	
	private void showProgress(final boolean show) {
		
    }
	
	public void enableGUI()
	{
		mProgBar.setVisibility(View.GONE);
		mButtonsLayout.setVisibility(View.VISIBLE);
	}
	
	public void disableGUI()
	{
		mProgBar.setVisibility(View.VISIBLE);
		mButtonsLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Represents an asynchronous login/registration task used to authenticate
	 * the user.
	 */
	public class UserLoginTask extends AsyncTask<String, Void, String> {
		private String email;
		private String password;

		@Override
		protected String doInBackground(String... params) {
			
			email = params[0];
			password = params[1];
			// The default covers a response that has no "message" key; the JSONException below
			// leaves it unchanged.
			String messageToReturn = "GeneralError";
			
			BBServerCom bbServer = new BBServerCom(SplashActivity.this);
			bbServer.doLoginSellerOnBbServer(email, password);
			
			
			// Handling with the response
			
			JSONObject jsonReturnObj = bbServer.getReturnObject();
			
			try
			{
				// A null return object means the server call produced no response, which is
				// reported as ConnectionError.
				if (jsonReturnObj == null)
				{
					messageToReturn = "ConnectionError";
					Log.e("LoginDebug","doLoginSellerOnBbServer  jsonReturnObj is null");
				}			
				else
				{
					String message = jsonReturnObj.getString("message");
					messageToReturn = message;
					Log.e("LoginDebug","doLoginSellerOnBbServer  jsonReturnObj message: " + message);
				}
				
				Log.e("responseProcess", "trace UserLoginTask message is: " + messageToReturn);

			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			
			// Every key read below is required. If one is missing, the method returns GeneralError
			// before the data is saved. Setters already called stay applied to the in-memory
			// Seller.
			if(messageToReturn.equals("logInComplete")) // if there needs to be the cross checking - this is the last check before login
			{
				Log.e("responseProcess", "trace inside logInComplete");
				// get the needed values : sellerId and sellerPassUpdateIndexes
				Seller seller = Seller.getInstance();
				seller.setSellerEmail(email);
				try
				{
					seller.setSellerId(jsonReturnObj.getInt("si"));
					seller.setSellerPUI(jsonReturnObj.getInt("pui"));
					seller.setSellerName(jsonReturnObj.getString("sellerName"));
					seller.setClubPointsForCheckin((float)jsonReturnObj.getDouble("clubPointsForCheckin"));
					seller.setClubPointsGoalToReceiveRewared((float)jsonReturnObj.getDouble("clubPointsGoalToReveiveRewared"));
					seller.setRewaredForReachingClubPointsGoal(jsonReturnObj.getString("rewaredForReachingClubPointsGoal"));
					seller.setSellerShortPassword(jsonReturnObj.getString("sellerShortPassword"));
					seller.setLt(jsonReturnObj.getString("lt"));
					seller.setPosUserName(jsonReturnObj.getString("posUserName"));
					seller.setRewardSlogan(jsonReturnObj.getString("rewardSlogan"));
					seller.setRewardSloganRemark(jsonReturnObj.getString("rewardSloganRemark"));
					seller.setIsLoyaltyLockMode(jsonReturnObj.getString("isLoyaltyLockMode"));
					
					String logoURL = jsonReturnObj.getString("logoUrl");
					seller.setLogoURL(logoURL);
					
					try
					{
						// The logo download runs on this background thread. If it fails, an empty
						// encoded string is stored and login still goes ahead.
						InputStream logoStream = new URL(logoURL).openConnection().getInputStream();
						Bitmap bmpImage = BitmapFactory.decodeStream(logoStream);
						logoStream.close();
						seller.setLogoBitmap(bmpImage);
						
						seller.setLogoBitmapString(Utils.getEncodedImage(bmpImage));
 
					} catch (MalformedURLException e1) {
						seller.setLogoBitmapString("");
						e1.printStackTrace();
					} catch (Exception e2)
					{
						seller.setLogoBitmapString("");
						e2.printStackTrace();
					}
					
					// store the needed seller's data on the permanent storage  
					seller.saveSellerDataOnStorage(getApplicationContext());
					
					Regi regi = Regi.getInstance(SplashActivity.this);
					// save as well the data needed for the auto completion (sellername, sellerid and so on)
					regi.saveRegistrationInitials2Data("",seller.getLt(), ""+seller.getSellerId(), ""+seller.getSellerPUI());
					
					Log.e("responseProcess", "trace saveSellerDataOnStorage complete");
					
				} catch (JSONException e)
				{	// key was not found on server data - we got some problem with the server connection-
					e.printStackTrace();
					return "GeneralError";
				}

				// MainActivity is started from the background thread; onPostExecute then finishes
				// this splash.
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				
			}

			return messageToReturn;
		}

		@Override
		protected void onPreExecute() {
			disableGUI();
		}
		
		@Override
		protected void onPostExecute(final String message) {
			enableGUI();
			mAuthTask = null;

			// Messages other than ConnectionError and GeneralError are all shown as an incorrect
			// password, including unknown server messages.
			if (message.equals("logInComplete")) // success
			{
				finish();
			}
			else // not authenticated
			{
				if(message.equals("ConnectionError"))
						showLoginDlg(getString(R.string.error_communication_try_later), email, password);
				else
					if(message.equals("GeneralError"))
						showLoginDlg(getString(R.string.error_general_try_later), email, password);
					else
						showLoginDlg(getString(R.string.error_incorrect_password), email, password);
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}
	
	/**
	 * Expects three arguments in this order: seller id, PUI and token. Each is turned into a
	 * string with toString().
	 */
	private class CheckIfSellerTokenIsValid extends AsyncTask<Object, Void, String> {
	 
		final String TAG = "responseProcess";
		
		@Override
		protected void onPreExecute() {
			
		}
	 
		@Override
		protected String doInBackground(Object... obj) {

			String sellerId = obj[0].toString();
			String sellerPUI = obj[1].toString();
			String token = obj[2].toString();
			
			String checkIfTokenIsValidServerMessage = "";
			BBServerCom bbServer = new BBServerCom(SplashActivity.this);
			
			try
			{
				bbServer.doCheckIfSellerTokenIsValid(sellerId, sellerPUI, token);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// Handling with the response
			
			JSONObject jsonReturnObj = bbServer.getReturnObject();
			
			try
			{
				// A null response maps to ConnectionError. A response without "message" returns an
				// empty string, which matches none of the branches in onPostExecute.
				if(jsonReturnObj == null)
				{
					return "ConnectionError";
				}
				
				checkIfTokenIsValidServerMessage = jsonReturnObj.getString("message");
				Log.e(TAG, "trace validity message is: " + checkIfTokenIsValidServerMessage);

			} catch (JSONException e)
			{
				showLoginDlg("no connection to server, please try again later", null, null);
				e.printStackTrace();
			}
			
			return checkIfTokenIsValidServerMessage;
		}
	 
		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
	 
		@Override
		protected void onPostExecute(String checkIfTokenIsValidServerMessage) {
			
			// Uses the same three-way handling as the callback in initStage2; any other value
			// leaves the GUI disabled.
			if(checkIfTokenIsValidServerMessage.equals("token_is_not_valid"))
			{
				enableGUI();
				showLoginDlg(getString(R.string.splash_message_auth_error), null, null);
			}
			else
				if(checkIfTokenIsValidServerMessage.equals("ConnectionError"))
				{
					enableGUI();

					UserDialogFragment userMessageDlg = new UserDialogFragment();
					userMessageDlg.setTimer(false);
					userMessageDlg.setTheTitle(getString(R.string.error_general_title));
					userMessageDlg.setTheMessage(getString(R.string.error_communication_try_later));
					try
					{
						userMessageDlg.show(getFragmentManager(), "MessageDlg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					userMessageDlg.setOnOKListener( new UserDialogFragment.OnOKListener() {
						@Override
						public void onOKPressed() {
							finish();
						}	
					});
				}
				else
					if(checkIfTokenIsValidServerMessage.equals("token_is_valid"))
					{
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(intent);
					}
		}
	}
	
	/**
	 * Shows images[imageIndex] and chains to the next image when its animation ends. When forever
	 * is true it wraps to index 0. imageIndex must be a valid index of images.
	 */
	private void animate(final ImageView imageView, final int images[], final int imageIndex, final boolean forever) {

		//imageView <-- The View which displays the images
		//images[] <-- Holds R references to the images to display
		//imageIndex <-- index of the first image to show in images[]
		//forever <-- If equals true then after the last image it starts all over again with the first image from the images[]
		
		// set invisible so we can paint all back and have the wanted transparency when needed
		imageView.setVisibility(View.INVISIBLE);
		
		int fadeInDuration = 1000; // Configure time values here
		int fadeOutDuration = 1000;
		int timeOnScreen = 7000; 

		imageView.setImageResource(images[imageIndex]);

		// fade the image in, then out in order to show the next one
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(fadeInDuration);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		// One pass runs as fade-in 0 to 1000 ms, hold until 8000 ms, then fade-out 8000 to 9000
		// ms.
		fadeOut.setStartOffset(fadeInDuration + timeOnScreen);
		fadeOut.setDuration(fadeOutDuration);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		// A repeat count of 1 asks for one replay of the set before onAnimationEnd fires.
		animation.setRepeatCount(1);
		imageView.setAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				// Start again for next image
				if (images.length - 1 > imageIndex) {
					animate(imageView, images, imageIndex + 1,forever); 
				} else {
					if (forever) {
						animate(imageView, images, 0,forever);

					}
				}
			}
			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

	}


}
