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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.BBMediaPlayer;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.preference.MySharedPreferences;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONObject;

public class SellerShortLoginChangePassDialogFragment extends DialogFragment {

	
        private ProgressBar mProgbar;
	    private AlertDialog mDialog; 
	    private View view ;
	    private EditText mShortLoginPasswordView=null;
	    protected String mLastPhoneEmail = "";
    	private OnShortLoginCloseListener mOnShortLoginCloseListener;
    	private GenericTextWatcher mGTW;

    	//boolean veriable that indicates whether code is valid.
    	private boolean mValidCode = false;
    	/**
    	 * The phase and the first password live only in fields, so they are not kept when the
    	 * fragment is recreated.
    	 */
    	private boolean mPhase2 = false; //will indicate if we are on phase 2 (repeating the password) 
    	private String mPassTypedByUser;  //will hold the password typed by user on phase1 .
    	/**
    	 * This holds the matched three-digit PIN that is sent to the server and then stored on
    	 * success.
    	 */
    	public String mValidPIN;

    	//interface definition
	    public interface OnShortLoginCloseListener{
	    	abstract public void onClose(Boolean validCode);
	    }

		public OnShortLoginCloseListener getOnShortLoginCloseListener() {
			return mOnShortLoginCloseListener;
		}

		public void setOnShortLoginCloseListener(
				OnShortLoginCloseListener mOnShortLoginCloseListener) {
			this.mOnShortLoginCloseListener = mOnShortLoginCloseListener;
		}

		//validate that seller typed twice the same password and that this password is not 000 
		private boolean isPasswordValid(String password) {
			
			
			// "000" is rejected in both phases. In phase 2 it could not match anyway, because
			// phase 1 never stores it.
			if (password.equals("000"))
				return false;
			
			// Phase 1 only records the password; it is checked against a second entry in phase 2.
			// For example, typing 123 and then 124 fails, and the flow starts again from phase 1.
			if (mPhase2 == false){
				//this is "phase 1" : seller types a password ,not yet repeated again.
				mPassTypedByUser = password;
				return true;
			}
			else{
				//this is stage 2  : seller repeats the password. 
				//see if it matches the first time he typed 
				return password.equals(mPassTypedByUser); 		
			}
				
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			
			//overriding the default uncaughtException handler 
        	Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler
            		(getActivity())
            	
            );
        	
            

			final AlertDialog dlg;
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.seller_srt_lgn_changepass_title));
            builder.setCancelable(true);
           
            mValidCode = false;
        	
            //setting user to rotate on both landscape orientations.
        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            
            // A missing PhoneEmail argument falls back to an empty string, and an empty value is
            // not passed on to ItemListActivity.
            if (getArguments().containsKey(DummyContent.PhoneEmail))
            	mLastPhoneEmail = getArguments().getString(DummyContent.PhoneEmail);
            else
            	mLastPhoneEmail= "";
            
            //inflating the custom layout
            LayoutInflater inflater = getActivity().getLayoutInflater();
            
            view = inflater.inflate(R.layout.seller_short_login_dialog_key, null);

            
        	 //setting kiosk mode
            Utils.setKioskModeAfterSetContentView(getActivity(), MySharedPreferences.isInKioskMode(getActivity()));

            
            TextView tvErrorSignin = (TextView) view.findViewById(R.id.seller_short_login_error_textview1);
            tvErrorSignin.setText("");
            
            mProgbar = (ProgressBar)view.findViewById(R.id.seller_short_login_pass_progbar);
            mProgbar.setVisibility(View.GONE);
            
            TextView tvMsg = (TextView) view.findViewById(R.id.seller_short_login_pass_msg_tv);
            tvMsg.setText(getString(R.string.seller_srt_lgn_changepass1_body_msg));
         
            TextView tvForgotPin = ( TextView)view.findViewById(R.id.seller_short_login_forgot_pin_tv);
            tvForgotPin.setVisibility(View.GONE);
            
            
            //get password entry 
            mShortLoginPasswordView = (EditText) view.findViewById(R.id.seller_short_login_password_edittext);

            /** event handler to the password entry fields **/
            mGTW = new GenericTextWatcher (view );
            mShortLoginPasswordView.addTextChangedListener(mGTW);
            
               
            View.OnClickListener clickDel = new View.OnClickListener(){
                         @Override
                         public void onClick(View v) {
                        	 
                        	 // Only the button tagged "DEL" removes a character. Clear is wired to
                        	 // clickNum and handled there through its "CLEAR" tag.
                        	 String strTag = (String)((ImageButton)v).getTag(); 
                        	 if(!strTag.equals("DEL"))   //not the DEL button 
                        		 return;
                        	 
                        	 String NumSt = mShortLoginPasswordView.getText().toString();
                        	 // An empty field is left unchanged, so substring never gets -1. The
                        	 // beep still plays either way.
                        	 if(!NumSt.equals("")) { //nothing to delete otherwise
                        		 //override the backspace key. we get only one letter at a time so this is ok.
                        		 String trimmedDel = NumSt.substring(0, NumSt.length()-1);
                        		 mShortLoginPasswordView.setText(trimmedDel);
                        	 }
                       	  
                        	 //play the resulted sound
                        	  BBMediaPlayer.getInstance(getActivity().getApplicationContext()).beep(ToneGenerator.TONE_PROP_BEEP);
                         }
            };   
                                 
            
            View.OnClickListener clickNum = new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Perform action on click
                     String strNumTag = (String)((Button)v).getTag();
                     
                     // Every keypad button except Clear carries its digit as its tag, and that tag
                     // text is appended as typed input.
                     if(strNumTag.equals("CLEAR"))
                    	 mShortLoginPasswordView.setText("");
                     else
                    	 mShortLoginPasswordView.append(strNumTag);
                     
                     
                  //play the resulted sound
                	  BBMediaPlayer.getInstance(getActivity().getApplicationContext()).beep(ToneGenerator.TONE_PROP_BEEP);
                 }
            };

            // attach the listener to all of the buttons
            view.findViewById(R.id.btn0).setOnClickListener(clickNum); 
            view.findViewById(R.id.btn1).setOnClickListener(clickNum);
            view.findViewById(R.id.btn2).setOnClickListener(clickNum);
            view.findViewById(R.id.btn3).setOnClickListener(clickNum); 
            view.findViewById(R.id.btn4).setOnClickListener(clickNum);
            view.findViewById(R.id.btn5).setOnClickListener(clickNum); 
            view.findViewById(R.id.btn6).setOnClickListener(clickNum);
            view.findViewById(R.id.btn7).setOnClickListener(clickNum);
            view.findViewById(R.id.btn8).setOnClickListener(clickNum);
            view.findViewById(R.id.btn9).setOnClickListener(clickNum);
            
            //deletion and clear handlers
            view.findViewById(R.id.btnDelOne).setOnClickListener(clickDel);
            view.findViewById(R.id.btnClear).setOnClickListener(clickNum);
            
            //setting default custom font to the layout contents
        	Utils.overrideFonts(getActivity(), view, Utils.MAIN_FONT);


            builder.setView(view)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                
            	public void onClick(DialogInterface dialog, int which) {
                    // CANCEL SHORT Sign In          
                	//indicate to dialog creator that user clicked cancel, of which this message is received.   
                	if (mOnShortLoginCloseListener != null){
   	    			 	// mValidCode is reported as it stands at the time of the click, so
   	    			 	// cancelling before a matching repeat reports false.
   	    			 	mOnShortLoginCloseListener.onClose(mValidCode);
   	    			}

   
               	}
           }); 
            
                    

           
            
            dlg = builder.create();
            
            //implement show listener
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {

        			@Override
        			public void onShow(DialogInterface arg0) {
        				Utils.changeColorToAlertDialog(dlg);
        				
        	    			
        				
        			}

        		});
        				
		    mDialog = dlg;
		    
		   //give the dialog to the GenericTextWatcher  
		    mGTW.setAlertDialog(dlg);
		    
		    //disable keyboard when editing texts
		    dlg.getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
		    
            return dlg;
		
	}

	
	
	
	   private class GenericTextWatcher implements TextWatcher{

			private View mview;
			private AlertDialog mDlg;

	   
			
		    public void setAlertDialog(AlertDialog dlg) {
		    	mDlg = dlg;
			}

			private GenericTextWatcher(View v) {
		       mview=v;
		    }

		    @Override
		    public void afterTextChanged(Editable editable) {
		       try{
		            final View view_inside = mview;	                       
		            
		                TextView tvErrorSignin = (TextView) view_inside.findViewById(R.id.seller_short_login_error_textview1) ;
		                TextView tvMsg = (TextView) view_inside.findViewById(R.id.seller_short_login_pass_msg_tv);

		                /** review  password entry **/
		                if(editable.length()==3)
		                {
		                	// isPasswordValid reads mPhase2, so the phase flag must only change
		                	// after it has been called for the current three digits.
		                	if (!mPhase2){
		                		//we are in phase 1
		                		if (isPasswordValid(editable.toString())){
		                			// Clearing the editable from inside afterTextChanged fires
		                			// this watcher again with length 0, which matches neither
		                			// branch, so the nested call does nothing.
		                			editable.clear();
		                			mPhase2 = true;
		                			tvMsg.setText(getString(R.string.seller_srt_lgn_changepass2_body_msg));

	                			}
		                		else{
		                			//invalid password.
		                			tvErrorSignin.setText(getString (R.string.seller_srt_lgn_changepass_000_invalid));
		                			editable.clear();
		                			
		                		}
		                		
		                	}
		                	else{
		                		 //we are in phase 2
		                		if (isPasswordValid(editable.toString())){
		                			//success. set valid code to true
		                			//change the password on the server 
		                			mValidPIN = editable.toString();

		                			// The server update starts before mValidCode is set, and the
		                			// dialog is dismissed in onPostExecute whatever the result, so
		                			// the seller cannot retry in this dialog after a failed save.
		                			updatePinAsync (mValidPIN );
		                			mValidCode = true;
		                		     tvErrorSignin.setTextColor(Color.BLUE);
			                         tvErrorSignin.setText((getString(R.string.seller_srt_lgn_valid_code)));

		                		}
		                		else{
		                			//password not matching the one that was typed by user on the previous stage
		                			mPhase2 = false; //back to stage 1 .
		                			tvMsg.setText(getString(R.string.seller_srt_lgn_changepass1_body_msg));

		                			tvErrorSignin.setText(getString (R.string.seller_srt_lgn_changepass_not_match));
		                			editable.clear();
		                			
		                		}
		                		
		                	}
		                }else if(editable.length()==1){
		                     tvErrorSignin.setText("");

		                }
		       }catch(Exception ex){}
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }
		}	
	   
	   
	   private void enableGUI(){
		   mProgbar.setVisibility(View.GONE);
		   
	   }

		private void disableGUI(){
			// The progress bar is brought to the front so it draws above the keypad while the
			// update is running.
			mProgbar.bringToFront();
			mProgbar.setVisibility(View.VISIBLE);

			
		}
		
		   public void updatePinAsync(String pin ) {
				
				new UpdatePin().execute(pin);
			}
			
			private class UpdatePin extends AsyncTask<String,String,String>{
				private SellerData sd = null;
				
				@Override
				protected String doInBackground(String... strings ) {
					String pin = strings[0];
					String ret= "";
					Seller seller = Seller.getInstance();
					// The Activity passed here is read on the background thread. If the fragment
					// is detached by then, getActivity() may return null.
					BBServerCom bbComm = new BBServerCom(getActivity());
					
					//sending the PIN update to the server
					bbComm.updatePIN(seller.getSellerId(), seller.getSellerPUI(), seller.getLt(), pin);
					JSONObject jObj = bbComm.getReturnObject();
					
					// A null return object is treated as a connection failure. A reply with no
					// "message" field counts as a general error.
					if (jObj==null)
						ret = "ConnectionError";
					else{
						try {
							//parsing returned values from the server
							String msg = jObj.getString("message");
							
							ret = msg;
							
						} catch (Exception e) {
							e.printStackTrace();
							ret = "GeneralError";
						}
					}
					//rest of the parsing is done in onPostExecute
					return ret;
				}
				
				@Override
				protected void onPostExecute(String result) {
					// The progress bar is hidden before the dialog is dismissed, for both
					// outcomes.
					enableGUI();
					
					if (mDialog != null)
						 mDialog.dismiss();
					
					// Only the exact server message "saved" counts as success; "ConnectionError",
					// "GeneralError" or any other text shows the failure message and leaves the
					// stored short password unchanged.
					if (result.equals("saved")){
						//success in creating pin
                		Utils.messageToUser(getActivity(), getString(R.string.create_pin), getString(R.string.pin_created_successfully) );
                		
                		//and store the pin to the seller model
                		Seller seller = Seller.getInstance();
                		// The PIN is saved locally only after the server has accepted it, so the
                		// local copy never runs ahead of the server.
                		seller.setSellerShortPassword(mValidPIN);
                		seller.saveSellerDataOnStorage(getActivity());
                		
                		//Successfully created the PIN , 
                		//return to normal flow - go to the items list.
                		
						Intent displayItemsIntent = null;
						// After a successful save the item list is opened and the phone or email
						// that came in is passed on. This dialog does not finish the activity.
						displayItemsIntent = new Intent(getActivity(), ItemListActivity.class);
				
						//pass on the (seller) phone number/email data which was inserted by seller
						if ((mLastPhoneEmail != null) && (mLastPhoneEmail.equals("") == false))
							displayItemsIntent.putExtra(DummyContent.PhoneEmail, mLastPhoneEmail);
						
						getActivity().startActivity(displayItemsIntent);

					}
					else{//problem while creating pin
						Utils.messageToUser(getActivity(), getString(R.string.create_pin), getString(R.string.pin_created_fail) );
					}
				}
				
				@Override
				protected void onPreExecute() {

					disableGUI();
				}

		}
	
	
	
}
