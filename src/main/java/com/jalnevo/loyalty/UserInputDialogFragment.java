/*
 * Asks for one line of text in a titled dialog with OK and Cancel buttons, and reports the result
 * through OnOKListener as a string. OK passes the typed text, while Cancel and the end of the
 * optional countdown both pass an empty string. An empty result can therefore mean either an empty
 * entry or no answer. Title, message, input type and timer settings are read only in
 * onCreateDialog, so they must be set beforehand. The countdown shows the remaining seconds on the
 * Cancel button, starts again from its full length on each editor action, and is stopped by either
 * button and by onDismiss.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

public class UserInputDialogFragment extends DialogFragment {

	private String theTitle, theMessage;
	private AlertDialog.Builder mbuilder;
	private OnOKListener mOnOKListener;
	private MyTimer mTimer;
	/**
	 * Countdown length in seconds; for example, setTimer(true, 30) gives a 30000 ms countdown.
	 */
	private int mTimeInSec = 20;
	private Boolean mWithTimer = true;
	private EditText inputET;
	/**
	 * Passed unchanged to EditText.setInputType, so it takes android.text.InputType flags and must
	 * be set before the dialog is created.
	 */
	private int mInputType = 0;

	public interface OnOKListener {
		/**
		 * text is the typed text on OK, and "" on Cancel or when the countdown ends.
		 */
		public abstract void onOKPressed(String text);
	}
	
	public OnOKListener getOKListener() {
		return this.mOnOKListener;
	}
	
	public void setOnOKListener(OnOKListener listener) {
		this.mOnOKListener = listener;
	}
	
	public void setTimer(Boolean withTimer) {
		this.mWithTimer = withTimer;
	}
	
	public void setTimer(Boolean withTimer, int timeInSec) {
		this.mWithTimer = withTimer;
		this.mTimeInSec = timeInSec;
	}
	
	public String getTheMessage() {
		return theMessage;
	}

	public void setTheMessage(String theMessage) {
		this.theMessage = theMessage;
	}

	public String getTitle() {
		return theTitle;
	}

	public void setTheTitle(String theTitle) {
		this.theTitle = theTitle;
	}

	public void setInputType(int type) {
		this.mInputType = type;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Build the dialog and set up the button click handlers
		
		// for all uncaught exception
		Thread.setDefaultUncaughtExceptionHandler(	   
			     new BBUncaughtExceptionHandler(getActivity()));				
		
		mbuilder = new AlertDialog.Builder(getActivity());
		// Set the dialog title
		mbuilder.setTitle(theTitle);
		mbuilder.setMessage(theMessage);
		
		// The EditText is built in code and becomes the whole custom view of the dialog.
		inputET = new EditText(getActivity());
	    inputET.setBackgroundResource(R.drawable.dlg_text_box);
	    inputET.setSingleLine();
	    // With a single line and IME_ACTION_DONE, the keyboard offers a Done action, which reaches
	    // the listener below.
	    inputET.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    inputET.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// reset timer to prevent auto cancel when user hit something
				if (mTimer != null) {
					// Cancelled first, as start() on a running CountDownTimer adds a second
					// countdown; each editor action gives the user the whole time again.
					mTimer.cancel();
					mTimer.start();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
	    });
	    inputET.setInputType(mInputType);

	    // Stops the countdown before reporting, so onFinish cannot send a second, empty result.
	    mbuilder.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mTimer != null) {
							mTimer.cancel();
						}
						if (mOnOKListener != null) {
							// Text is read at click time, so it is whatever the field holds when
							// OK is pressed.
							String text = inputET.getEditableText().toString();
							mOnOKListener.onOKPressed(text);								
						}
					}
				});

		mbuilder.setNegativeButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mTimer != null) {
							mTimer.cancel();
						}
						if (mOnOKListener != null) {
							// Cancel reports through the same callback with an empty string, not
							// through a separate method.
							mOnOKListener.onOKPressed("");							
						}
					}
				});
		
		final AlertDialog dlg = mbuilder.create();

		dlg.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {

				Utils.changeColorToAlertDialog(dlg);
				Utils.overrideFontsToAlertDialog(UserInputDialogFragment.this.getActivity(), dlg, Utils.MAIN_FONT);
	}
		});

		// Spacing of 20, 10, 20 and 20 px (left, top, right, bottom) around the input field.
		dlg.setView(inputET,20,10,20,20);
		
		Utils.overrideFonts(getActivity(), inputET, Utils.MAIN_FONT);

		// Without the timer, the dialog stays open until a button or Back closes it.
		if (mWithTimer == true) {
			mTimer = new MyTimer(mTimeInSec * 1000, 1000, dlg);
			mTimer.start();
		}
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The countdown ends with the dialog, so that no tick reaches the fragment once Back has
		// closed it and it is detached.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDismiss(dialog);
	}

	public class MyTimer extends CountDownTimer {
		private AlertDialog mDlg;

		public MyTimer(long millisInFuture, long countDownInterval,
				AlertDialog dlg) {
			super(millisInFuture, countDownInterval);
			this.mDlg = dlg;
		}

		@Override
		public void onFinish() {
			if (mOnOKListener != null) {
				// The timeout reports "" just like Cancel, then closes the dialog.
				mOnOKListener.onOKPressed("");								
			}
			mDlg.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			int seconds = 0;
			// Uses long division, so 7600 ms left shows as 7.
			seconds = Math.round(millisUntilFinished / 1000);

			Button buttonP = mDlg.getButton(DialogInterface.BUTTON_POSITIVE);
			Button button = mDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
			// The label is rebuilt from the cancel string on each tick, since the button keeps no
			// base text.
			button.setText(getString(android.R.string.cancel)+ " ("+ String.valueOf(seconds) + ")");
			button.invalidate();
		}

	}
}
