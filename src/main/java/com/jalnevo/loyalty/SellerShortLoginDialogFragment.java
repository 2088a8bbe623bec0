/*
 * Shows a keypad dialog where a seller re-enters a three-digit short PIN; a matching PIN dismisses
 * the dialog and opens ItemListActivity, passing on the phone/email argument if one was given. A
 * ten-second countdown, restarted on every change to the PIN field, cancels the dialog when it
 * runs out and reports mValidCode through OnShortLoginCloseListener. The forgot-PIN link pauses
 * that countdown, asks for an email, and sends a server request in the background only when the
 * email matches the seller's. The countdown restarts when that flow ends.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.UserInputDialogFragment.OnOKListener;
import com.jalnevo.loyalty.businessClasses.BBMediaPlayer;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONObject;

public class SellerShortLoginDialogFragment extends DialogFragment{
	
	private ProgressBar mProgbar;
	private EditText mShortLoginPasswordView=null;
	protected MyTimer mtimer;
	private View view;
	/**
	 * Phone/email taken from the fragment arguments; it is forwarded to ItemListActivity only when
	 * non-empty.
	 */
	protected String mLastPhoneEmail="";
	/**
	 * Set to true only after a matching PIN, and reset to false each time the dialog is built;
	 * both close paths report it.
	 */
	private Boolean mValidCode=false;
	private GenericTextWatcher mGTW;
	
	private OnShortLoginCloseListener mOnShortLoginCloseListener;  
	
	public interface OnShortLoginCloseListener {  
        public abstract void onClose(Boolean validCode);  
    }  
  
	public SellerShortLoginDialogFragment(){
		
	}
	
	public OnShortLoginCloseListener getOnShortLoginCloseListener() {
		return mOnShortLoginCloseListener;
	}

	public void setOnShortLoginCloseListener(OnShortLoginCloseListener mOnShortLoginCloseListener) {
		this.mOnShortLoginCloseListener = mOnShortLoginCloseListener;
	}
	
	
	/**
	 * Compares the input with the PIN held by the Seller singleton. The password must be non-null,
	 * since equals is called on it.
	 */
	private boolean isPasswordValid(String password) {
		String localPassword=Seller.getInstance().getSellerShortPassword();
		Boolean isEqual=password.equals(localPassword);
		if (isEqual){
			Log.e("short login", "kai - pass is equal");

		}
		else{
			Log.e("short login", "kai - pass is not equal");

		}
		return isEqual;
	}
	
	/**
	 * Sends the forgot-PIN request off the UI thread, pausing the countdown so the dialog does not
	 * close while it runs.
	 */
	private class ForgotPinToServer extends AsyncTask<String, String, String> {
	
		@Override
		protected void onPreExecute() {
			mtimer.cancel();
		}
		 
		@Override
		protected String doInBackground(String... params) {
			// Resolves to "ConnectionError" when the server returns no object, "GeneralError" when
			// the reply has no readable "message", and otherwise to the server's own message.
			String message="";
			Seller seller=Seller.getInstance();
	
			BBServerCom serverCom = new BBServerCom(getActivity());
			serverCom.forgotPIN(seller.getSellerId(),seller.getSellerPUI(),seller.getLt());
			JSONObject jObject=serverCom.getReturnObject();
			if (jObject==null){
				message="ConnectionError";
			}
			else{
				try {
					message=jObject.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
					message="GeneralError";
				}
			}
			
			return message;
		}
		
		@Override
		protected void onPostExecute(String message) {
			// Restarts the countdown cancelled in onPreExecute; only the exact reply "success"
			// counts as the email having been sent.
			mtimer.start();

			if (message.equals("success")){
				Utils.messageToUser(getActivity(), getString(R.string.forgot_pin), getString(R.string.forgot_pin_email_sent));
			}
			else{
				Utils.messageToUser(getActivity(), getString(R.string.forgot_pin), getString(R.string.forgot_pin_fail));
			}
			
		}
	}
	private void forgotPinToServerAsync(){
		new ForgotPinToServer().execute();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
		// Replaces the process-wide default handler for uncaught exceptions each time the dialog
		// is built.
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.seller_srt_lgn_title));
        builder.setCancelable(true);
    	mValidCode=false;
    	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	
    	// The fragment must be created with an arguments Bundle, because containsKey is called on
    	// it without a null check.
    	Bundle arguments = this.getArguments();
		if (arguments.containsKey(DummyContent.PhoneEmail)) {
			mLastPhoneEmail=arguments.getString(DummyContent.PhoneEmail);
		}
		else{
			mLastPhoneEmail="";
		}

        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate( R.layout.seller_short_login_dialog_key,null);
		TextView tv = (TextView)view.findViewById(R.id.seller_short_login_error_textview1);
		tv.setText("");
		
		mProgbar=(ProgressBar)view.findViewById(R.id.seller_short_login_pass_progbar);
		mProgbar.setVisibility(View.GONE);
		tv=(TextView)view.findViewById(R.id.seller_short_login_pass_msg_tv);
		tv.setText(getString(R.string.seller_srt_lgn_body_msg1));
		TextView forgotPinTV=(TextView)view.findViewById(R.id.seller_short_login_forgot_pin_tv);
		forgotPinTV.setVisibility(View.VISIBLE);
		forgotPinTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInputDialogFragment uidf=new UserInputDialogFragment();
				uidf.setTheTitle(getString(R.string.seller_srt_lgn_forgot_msg_title));
				uidf.setTheMessage(getString(R.string.seller_srt_lgn_forgot_msg_body));
				uidf.setCancelable(false);
				uidf.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				// A matching email leaves the countdown stopped until ForgotPinToServer restarts
				// it. A mismatch shows an error and restarts it here.
				uidf.setOnOKListener(new OnOKListener() {
					
					@Override
					public void onOKPressed(String text) {
						if (Seller.getInstance().getSellerEmail().equals(text)){
							forgotPinToServerAsync();
						}
						else{

							Utils.messageToUser(getActivity(), getString(R.string.seller_srt_lgn_forgot_wrong_email_title), getString(R.string.seller_srt_lgn_forgot_wrong_email_body));
							mtimer.start();
						}
					}
				});
				// Stops the countdown while the email prompt is open. The prompt cannot be
				// cancelled, so OK is its only way out.
				mtimer.cancel();
				uidf.show(getFragmentManager(),"tag");
			}
			
		});
        
        
		Utils.overrideFonts(getActivity() , view, Utils.MAIN_FONT);

        mShortLoginPasswordView=(EditText) view.findViewById(R.id.seller_short_login_password_edittext);
        
        mGTW=new GenericTextWatcher(view);
		mShortLoginPasswordView.addTextChangedListener(mGTW);

        
		
		OnClickListener delListener=new OnClickListener() {
		
			@Override
		    public void onClick(View view) {
		    	// Casts to ImageButton, so this listener suits only the delete button. For
		    	// example, "12" becomes "1", and an empty field is left as it is.
		    	String tag=(String)((ImageButton)view).getTag();
		    	if (tag.equals("DEL")){
		    		String pass=mShortLoginPasswordView.getText().toString();
		    		if (!pass.equals("")){
		    			pass=pass.substring(0, pass.length()-1);
		    			mShortLoginPasswordView.setText(pass);
		    			
		    		}
		    		BBMediaPlayer.getInstance(getActivity().getApplicationContext()).beep(ToneGenerator.TONE_PROP_BEEP);
		    	}
			}
		};

		OnClickListener listener=new OnClickListener() {
		
			@Override
		    public void onClick(View view) {
		    	// Each digit button's tag is the text it appends. Appending fires the text
		    	// watcher, so pressing 1, 2, 3 gives "123", which is checked at once.
		    	String tag=(String)((Button)view).getTag();
		    	if (tag.equals("CLEAR")){
		    		mShortLoginPasswordView.setText("");
		    	}
		    	else{
		    		mShortLoginPasswordView.append(tag);
		    	}
		    	BBMediaPlayer.getInstance(getActivity().getApplicationContext()).beep(ToneGenerator.TONE_PROP_BEEP);
			}
		};

		view.findViewById(R.id.btn0).setOnClickListener(listener);
		view.findViewById(R.id.btn1).setOnClickListener(listener);
		view.findViewById(R.id.btn2).setOnClickListener(listener);
		view.findViewById(R.id.btn3).setOnClickListener(listener);
		view.findViewById(R.id.btn4).setOnClickListener(listener);
		view.findViewById(R.id.btn5).setOnClickListener(listener);
		view.findViewById(R.id.btn6).setOnClickListener(listener);
		view.findViewById(R.id.btn7).setOnClickListener(listener);
		view.findViewById(R.id.btn8).setOnClickListener(listener);
		view.findViewById(R.id.btn9).setOnClickListener(listener);
		view.findViewById(R.id.btnDelOne).setOnClickListener(delListener);
		view.findViewById(R.id.btnClear).setOnClickListener(listener);

        // Add action buttons
        builder.setView(view)
               .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   mtimer.cancel();
                	   if (mOnShortLoginCloseListener!=null)
                		   mOnShortLoginCloseListener.onClose(mValidCode);
                   }
               });

        final AlertDialog dlg=builder.create();

		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				Utils.changeColorToAlertDialog(dlg);
				Utils.overrideFontsToAlertDialog(getActivity(),dlg,Utils.MAIN_FONT);
			}
		});

		
		// The watcher reads mDlg on every change, so it is given the dialog here, before any key
		// can be pressed.
		mGTW.setAlertDialog(dlg);
		// Ten seconds in all, ticking once a second to update the cancel button's label.
		mtimer=new MyTimer(10000, 1000,dlg);
		mtimer.start();
		// The window does not take key input focus, so digits are meant to come from the keypad
		// buttons.
		dlg.getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);	
		return dlg;
    }
	
	/**
	 * Restarts the countdown on every edit and checks the PIN when the text reaches three
	 * characters.
	 */
	private class GenericTextWatcher implements TextWatcher{
	    private View mview;
		private AlertDialog mDlg;

	    private GenericTextWatcher( View view) {
	        mview = view;
	    }

		public void setAlertDialog(AlertDialog dlg) {
			mDlg=dlg;
		}
	    public void afterTextChanged(Editable editable){
	       	mtimer.cancel();
	       	mtimer.start();
	    	TextView tv;
			tv=(TextView)mDlg.findViewById(android.R.id.message);
	    	tv=(TextView)view.findViewById(R.id.seller_short_login_error_textview1);

	    	// the PIN is checked once three digits have been entered
	    	if (editable.length()==3){
	        	if (isPasswordValid(editable.toString())){
	        		mValidCode=true;
	        		tv.setTextColor(Color.BLUE);
	        		tv.setText(getString(R.string.seller_srt_lgn_valid_code));
	        		mtimer.cancel();
	        		// A correct PIN dismisses the dialog instead of cancelling it, and the close
	        		// listener is not called on this path.
	        		mDlg.dismiss();
	        		Intent intent=new Intent(getActivity(), ItemListActivity.class);
	        		if (mLastPhoneEmail!=null && !mLastPhoneEmail.equals(""))
		    			intent.putExtra(DummyContent.PhoneEmail, mLastPhoneEmail);
	        		getActivity().startActivity(intent);
	        	}
	        	else{
	        		tv.setText(getString(R.string.seller_srt_lgn_invalid_code));
	        		// Clearing re-enters this watcher with length 0, which matches neither branch,
	        		// so the invalid-code message stays visible.
	        		editable.clear();
	       		}
	        }
	    	else if (editable.length()==1){
        		// The old message is removed when the first digit of a new attempt arrives.
        		tv.setText("");
	    	}
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after){
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count){
	    }
	}	
	
	/**
	 * Counts down while the dialog is open, showing the seconds left on the cancel button and
	 * closing the dialog at zero.
	 */
	public class MyTimer extends CountDownTimer  
    {  
		private AlertDialog mDlg;

		public MyTimer(long millisInFuture, long countDownInterval, AlertDialog dlg) {
           super(millisInFuture, countDownInterval);
           mDlg=dlg;
       }  

  
       public void onFinish()  
       { 
           // Reports the current mValidCode before cancelling the dialog; this is the timeout
           // path.
           if (mOnShortLoginCloseListener!=null)
        	   mOnShortLoginCloseListener.onClose(mValidCode);
            mDlg.cancel();
       }  

       public void onTick(long millisUntilFinished)  
       {  
           try{
	            // For example, 9400 ms left gives 9, so the button reads the cancel string
	            // followed by " (9)".
	            int sec=Math.round(millisUntilFinished/1000);
	               Button b=mDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
	               b.setText(getString(R.string.cancel) + " ("+String.valueOf(sec)+")");
	               b.invalidate();
           }
           catch (Exception e){
        	   
           }
       } 

    } 	
}
