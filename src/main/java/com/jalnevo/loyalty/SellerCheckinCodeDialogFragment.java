/*
 * Shows a dialog where a seller enters a three-digit PIN on an on-screen keypad and picks a
 * check-in count from 0 to 1000 with plus and minus buttons. Each text change goes to
 * GenericTextWatcher, which checks the PIN against the Seller singleton and enables the positive
 * button only on a match. A MyTimer countdown of about fifteen seconds labels the negative button
 * with the seconds left and restarts on every key, plus, minus or text change. Closing, confirming
 * or timing out reports the result through OnCheckinCodeCloseListener.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.BBMediaPlayer;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

public class SellerCheckinCodeDialogFragment extends DialogFragment {

	/**
	 * valid is the last PIN check result and numCheckin the chosen count; closing and timing out
	 * both report false and 0.
	 */
	public interface OnCheckinCodeCloseListener {
        public void onClose(Boolean valid, int numCheckin);
    }

	private EditText mShortLoginPasswordView = null;
	private TextView mNumCheckinTextView;
	private Button mBtnPluse;
	private Button mBtnMinus;
	protected String mLastPhoneEmail = "";
	protected MyTimer mtimer;
	private GenericTextWatcher mGTW;
	private Boolean mValidCode= false;

    private OnCheckinCodeCloseListener mOnCheckinCodeCloseListener;

    public OnCheckinCodeCloseListener getOnCheckinCodeCloseListener() {
		return mOnCheckinCodeCloseListener;
	}

	public void setOnCheckinCodeCloseListener(
			OnCheckinCodeCloseListener mOnCheckinCodeCloseListener) {
		this.mOnCheckinCodeCloseListener = mOnCheckinCodeCloseListener;
	}

	/**
	 * Exact string comparison with the seller's stored short password, so a null stored password
	 * makes every PIN invalid; the result is also logged.
	 */
	private boolean isPasswordValid(String password) {
		
		String passW = Seller.getInstance().getSellerShortPassword();
		Boolean res = password.equals(passW);
		if (res){
			Log.e("short login","alex - pass is equal");
		}else{
			Log.e("short login","alex - pass is not equal");
		}
		
		return res ;
		
	}
	
	private View view;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(
                this.getActivity()));
		
		Utils.handleLanguage(getActivity());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		if (Utils.isTablet(getActivity())){
			builder.setTitle("Enter PIN");
		}
		
		builder.setCancelable(true);

		// Reset on each creation so a rebuilt dialog starts unconfirmed.
		mValidCode= false;
		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		// getArguments() is read without a null check, so the fragment must be given an arguments
		// Bundle before it is shown.
		if (getArguments().containsKey(DummyContent.PhoneEmail)) {
				mLastPhoneEmail = getArguments().getString(
						DummyContent.PhoneEmail);
		}else{
			mLastPhoneEmail = "";
		}
	
		// Inflate the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		view = inflater.inflate(R.layout.seller_checkin_code_dialog_key_new, null);
		
		// clear past context
		TextView messageText = (TextView) view.findViewById(R.id.seller_checkin_code_error_textview1);
		messageText.setText("");
		
		mShortLoginPasswordView = (EditText) view
				.findViewById(R.id.seller_checkin_code_password_edittext);
		mGTW = new GenericTextWatcher(view);
		mShortLoginPasswordView.addTextChangedListener(mGTW);
		
		mNumCheckinTextView = (TextView) view.findViewById(R.id.seller_checkin_code_password_num_checkin);
		
		
		mBtnPluse = (Button)view.findViewById(R.id.seller_checkin_code_password_btn_pluse);
		mBtnPluse.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// Any touch restarts the countdown; the count is parsed back from the TextView, so
				// it must always hold an integer.
				mtimer.start();
				int num = Integer.valueOf(mNumCheckinTextView.getText().toString());
				// The count is capped at 1000, so pressing plus at 1000 leaves it at 1000.
				if (num < 1000){
					num++;
				}
				mNumCheckinTextView.setText(String.valueOf(num));
			}
			
		});
		
		mBtnMinus = (Button)view.findViewById(R.id.seller_checkin_code_password_btn_minus);
		mBtnMinus.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				mtimer.start();
				int num = Integer.valueOf(mNumCheckinTextView.getText().toString());
				// The count cannot go below 0, so pressing minus at 0 leaves it at 0.
				if (num > 0){
					num--;
				}
				mNumCheckinTextView.setText(String.valueOf(num));
			}
			
		});
		
	
		View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				ImageButton btn = (ImageButton) v;
				String data = btn.getTag().toString();
				if (data.equals("DEL")) {
					String curText = mShortLoginPasswordView.getText().toString();
					
					// Removing the last character with setText triggers the watcher again; an
					// empty field is left alone, but the beep still plays.
					if (!curText.equals("")) {
						String newText;
						
						newText = curText.substring(0, curText.length() - 1);
						mShortLoginPasswordView.setText(newText);
					}
				
					BBMediaPlayer.getInstance(getActivity().getApplicationContext()).beep(ToneGenerator.TONE_PROP_BEEP);
				}
			}
		};
	
		View.OnClickListener onKeyClickListener = new View.OnClickListener() {
			public void onClick(View v) {
					Button btn = (Button) v;
					String data = btn.getTag().toString();
					// The CLEAR tag empties the field; any other tag text is appended as typed
					// input.
					if (data.equals("CLEAR")) {
						mShortLoginPasswordView.setText("");
					} else
						mShortLoginPasswordView.append(data);

				
				BBMediaPlayer.getInstance(getActivity().getApplicationContext()).beep(ToneGenerator.TONE_PROP_BEEP);
			}
		};
	
		view.findViewById(R.id.btn_0).setOnClickListener(onKeyClickListener);
		view.findViewById(R.id.btn_1).setOnClickListener(onKeyClickListener);
		view.findViewById(R.id.btn_2).setOnClickListener(onKeyClickListener);
		view.findViewById(R.id.btn_3).setOnClickListener(onKeyClickListener);
		view.findViewById(R.id.btn_4).setOnClickListener(onKeyClickListener);
		view.findViewById(R.id.btn_5).setOnClickListener(onKeyClickListener);
		view.findViewById(R.id.btn_6).setOnClickListener(onKeyClickListener);
		view.findViewById(R.id.btn_7).setOnClickListener(onKeyClickListener);
		view.findViewById(R.id.btn_8).setOnClickListener(onKeyClickListener);
		view.findViewById(R.id.btn_9).setOnClickListener(onKeyClickListener);
		view.findViewById(R.id.btn_DelOne).setOnClickListener(onDeleteClickListener);
		// The Clear button uses the key listener because its CLEAR tag is handled there, while
		// DelOne needs the delete listener, which casts to ImageButton.
		view.findViewById(R.id.btn_Clear).setOnClickListener(onKeyClickListener);

		 builder.setView(view)
		// Add action buttons
				.setNegativeButton(getString(R.string.close),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mtimer.cancel();
								if (mOnCheckinCodeCloseListener!= null){
									mOnCheckinCodeCloseListener.onClose(false,0);
								}
							}
						});

		builder.setView(view).setPositiveButton(getString(R.string.update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mtimer.cancel();
						if (mOnCheckinCodeCloseListener!= null){
							// Passes both mValidCode and the count, even though the button is only
							// enabled after a match.
							mOnCheckinCodeCloseListener.onClose(mValidCode,Integer.valueOf(mNumCheckinTextView.getText().toString()));
						}
					}
				});

		AlertDialog dlg = builder.create();

		
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface arg0) {
		    	AlertDialog dialog = (AlertDialog) arg0;
		    	
		    	Utils.changeColorToAlertDialog(dialog);
		    	changeColor(dialog);
		        
		    }
		});
		
		// The watcher uses mDlg to find the positive button, so it must be set before any text
		// change reaches afterTextChanged.
		mGTW.setAlertDialog(dlg);
		
		// Counts down 15000 ms in 1000 ms steps, so the negative button shows roughly 14 down to 0
		// seconds.
		mtimer = new MyTimer(15000, 1000 ,dlg);
		mtimer.start();
		
		Window window = dlg.getWindow();
		// The window does not take key input focus, so entry comes through the keypad buttons
		// wired above.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		
		return dlg;

		
	}
	
	private void changeColor(AlertDialog d){
	}
	
	/** Validates the PIN typed into the password EditText */
	private class GenericTextWatcher implements TextWatcher {

		private View mview;

		private AlertDialog mDlg;
		public void setAlertDialog(AlertDialog d){
			mDlg = d;
		}

		private GenericTextWatcher(View view) {
			
			
			mview = view;

		}

		/**
		 * Reads the PIN on every edit. For example, "12" disables the button, a matching "123"
		 * sets mValidCode and enables it, and adding a fourth digit resets it to invalid and
		 * disables it.
		 */
		public void afterTextChanged(Editable editable) {
			mtimer.start();
			Button bt = mDlg.getButton(DialogInterface.BUTTON_POSITIVE);
			TextView messageText = (TextView) mDlg
					.findViewById(android.R.id.message);

			// Looks up the error label through the fragment's view field rather than mview.
			TextView errorInfoText = (TextView) view.findViewById(R.id.seller_checkin_code_error_textview1);

			mValidCode  = false;
			
			if (editable.length() == 3) {

				if ( isPasswordValid( editable.toString())) {
					mValidCode  = true;
					errorInfoText.setTextColor(Color.BLUE);
					errorInfoText.setText(getString(R.string.seller_srt_lgn_valid_code));
					bt.setEnabled(true);
					
				} else {
					
					errorInfoText.setText(getString(R.string.seller_srt_lgn_invalid_code));

					// Clearing the field calls this method again with length 0, which keeps the
					// button disabled but leaves the invalid-code message in place.
					editable.clear();
					mValidCode  = false;
					bt.setEnabled(false);
				}
			}else{
				// The old message is cleared only when the first digit of a new attempt arrives.
				if (editable.length() == 1){
					errorInfoText.setText("");
					bt.setEnabled(false);
				}else{
				bt.setEnabled(false);
				}
			}

		}

		public void beforeTextChanged(CharSequence chars, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence chars, int start, int before,
				int count) {
		}

	}
	
	/**
	 * Drives the auto-close timeout and the seconds shown on the negative button; it holds the
	 * dialog whose buttons it updates.
	 */
	public class MyTimer extends CountDownTimer {
		/**
		 * The positive button exists only once the dialog is shown, so the first tick is where it
		 * is first disabled.
		 */
		private boolean firstTick = false;
		private AlertDialog mDlg;
		
		
		public MyTimer(long millisInFuture, long countDownInterval, AlertDialog d) {
			super(millisInFuture, countDownInterval);
			mDlg = d;
			
		}

		@Override
		public void onFinish() {
			  // Each start() of a running countdown adds another; this timeout ends them all.
			  cancel();
			  // Reports a timeout as an unconfirmed close with a count of 0, then cancels the
			  // dialog.
			  if (mOnCheckinCodeCloseListener!= null){
					mOnCheckinCodeCloseListener.onClose(false,0);
				}
			  mDlg.cancel();

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// If a tick runs before the dialog is shown, getButton returns null; the catch drops
			// that failure, and firstTick stays false until the positive button is found.
			try {
				// Integer division truncates before rounding, so 14300 ms left shows as 14.
				int  sec = Math.round(millisUntilFinished / 1000);
				Button bt = mDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
				// Replaces the negative button's close label with the cancel text and the seconds
				// left, for example "(14)".
				bt.setText(getString(R.string.cancel)+ " (" + String.valueOf(sec) + ")");
				bt.invalidate();
				
				bt = mDlg.getButton(DialogInterface.BUTTON_POSITIVE);
				if (!firstTick ){
					bt.setEnabled(false);
					firstTick  = true;
				}
				
			} catch (Exception e) {
			}

		}
	};
}
