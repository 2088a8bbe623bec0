/*
 * Shows a titled dialog with an image, a message and a single close button. When the caller gives
 * no image, a default QR drawable is used. Title, message, image, listener and timer settings are
 * read only when onCreateDialog runs, so they must be set before the dialog is created. With the
 * timer on, a MyTimer counts down in one-second steps and writes the remaining seconds onto the
 * close button. When the countdown ends, it calls the listener and cancels the dialog. Pressing
 * the button instead stops the countdown and calls the same listener, and onDismiss stops any
 * countdown still running.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

public class UserImageDialogFragment extends DialogFragment {

	private String theTitle, theMessage;
	private AlertDialog.Builder mbuilder;
	private OnOKListener mOnOKListener;
	private MyTimer mTimer;
	private Drawable mImageDrawable;
	/**
	 * Countdown length in seconds, multiplied by 1000 when the timer is built, so the default 20
	 * gives a 20000 ms countdown.
	 */
	private int mTimeInSec = 20;
	private Boolean mWithTimer = true;
	/**
	 * The close label is kept here so each tick can rebuild the button text with the seconds
	 * appended.
	 */
	private String mBtnMsg;
	
	private ImageView imageView;
	private TextView bodyTV;

	/**
	 * Called both by the close button and at the end of the countdown; there is no argument, so
	 * the listener cannot tell which one fired.
	 */
	public interface OnOKListener {
		public abstract void onOKPressed();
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
	
	/**
	 * Has effect only before onCreateDialog, because that is where the timer is built.
	 */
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

	public void setImageDrawable(Drawable drawable) {
		this.mImageDrawable = drawable;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// for all uncaught exception
		Thread.setDefaultUncaughtExceptionHandler(	   
			     new BBUncaughtExceptionHandler(getActivity()));		
		
		mBtnMsg =  getString(R.string.close);
		mbuilder = new AlertDialog.Builder(getActivity());

		// Set the dialog title
		mbuilder.setTitle(theTitle);

		
		LayoutInflater inflater = getActivity().getLayoutInflater(); 
		
		View v = inflater.inflate(R.layout.dialog_cust_qr, null);

		imageView = (ImageView) v.findViewById(R.id.dialog_cust_qr_iv);
		bodyTV = (TextView) v.findViewById(R.id.dialog_cust_qr_body_tv);
		// mImageDrawable may still be null here; the default image is set further down.
		imageView.setImageDrawable(mImageDrawable);
		bodyTV.setText(theMessage);


		// The only button. It stops the countdown first, so onFinish cannot call the listener a
		// second time after the click.
		mbuilder.setNegativeButton(mBtnMsg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mTimer != null) {
							mTimer.cancel();
						}
						if (mOnOKListener != null) {
							mOnOKListener.onOKPressed();
						}
					}
				});

		
		final AlertDialog dlg = mbuilder.create();

		// Colours and fonts are applied on show, once the dialog's own title and button views
		// exist.
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				
				Utils.changeColorToAlertDialog(dlg);
				Utils.overrideFontsToAlertDialog(UserImageDialogFragment.this.getActivity(), dlg, Utils.MAIN_FONT);
			}
			});
		
		// The customer QR code unless the caller gave an image.
		if (mImageDrawable == null)
			imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.customer_app_qr_trans));
		// Spacing of 20, 10, 20 and 20 px (left, top, right, bottom) around the inflated layout.
		dlg.setView(v,20,10,20,20);
		
		Utils.overrideFonts(getActivity(), v, Utils.MAIN_FONT);
	  
		if (mWithTimer == true) {
			// Ticks every 1000 ms, so a 20 s setting gives about twenty label updates before
			// onFinish.
			mTimer = new MyTimer(mTimeInSec * 1000, 1000, dlg);
			mTimer.start();
		}
		// Keeps the dialog open on outside taps, so it closes only through the button, the timer
		// or Back unless the caller makes it not cancelable.
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The countdown ends with the dialog, so that it cannot fire the listener after Back.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDismiss(dialog);
	}

	/**
	 * An inner class, so it reads the fragment's current listener and mBtnMsg.
	 */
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
				mOnOKListener.onOKPressed();								
			}
			// The listener runs before the dialog closes.
			mDlg.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			int seconds = 0;
			// Uses long division, so 14999 ms left shows as 14, and the label reads mBtnMsg
			// followed by " (14)".
			seconds = Math.round(millisUntilFinished / 1000);

			Button button = mDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
			button.setText(mBtnMsg + " (" + String.valueOf(seconds) + ")");
			button.invalidate();
		}

	}
}
