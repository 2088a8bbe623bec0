/*
 * Shows a message dialog with a title, a message and an OK button that calls an optional listener.
 * Callers set the title, message, listener and timer options before the dialog is shown, because
 * onCreateDialog reads them once. With the timer on (the default, eight seconds), a countdown
 * relabels OK every second; when it ends, it calls the listener and cancels the dialog. onDismiss
 * stops the countdown however the dialog closes. Colours and fonts are applied once the dialog is
 * shown.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;

import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

/**
 * This class is responsible to display messages informing the users
 * about special events or states - such as, user dont have internet access etc....
 * 
 */
public class UserDialogFragment extends DialogFragment {

    private OnOKListener mOnOKListener;
    private String theMessage;
    private String theTitle;
    private AlertDialog.Builder mbuilder;
    private AlertDialog dlg;
	/**
	 * The countdown length in seconds, used only when mWithTimer is true; 8 gives an 8000 ms
	 * timer.
	 */
	private int mTimeInSec = 8;
	/**
	 * This is true by default, so every dialog counts down unless setTimer(false) is called.
	 */
	private Boolean mWithTimer = true;
	private MyTimer mTimer;

    public OnOKListener getOKListener() {
        return mOnOKListener;
    }

    public void setOnOKListener(OnOKListener onOKListener) {
        this.mOnOKListener = onOKListener;
    }
	
	/**
	 * Only the on/off flag changes; the current length is kept.
	 */
	public void setTimer(Boolean withTimer)
	{
		mWithTimer = withTimer;
	}
	
	/**
	 * For example, setTimer(true, 5) makes the dialog close after 5000 ms.
	 */
	public void setTimer(Boolean withTimer, int timeInSec)
	{
		mWithTimer = withTimer;
		mTimeInSec = timeInSec;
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));

        mbuilder = new AlertDialog.Builder(getActivity());
        mbuilder.setTitle(theTitle);
        mbuilder.setMessage(theMessage);

        // OK also dismisses the dialog, so onDismiss stops the timer after the listener runs.
        mbuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mOnOKListener != null)
                    mOnOKListener.onOKPressed();
            }
        });
        dlg = mbuilder.create();

		if (mWithTimer)
        {
            mTimer = new MyTimer(mTimeInSec * 1000, 1000, dlg);
            mTimer.start();
        }

		// Taps outside the dialog do not close it, but Back still can.
		dlg.setCanceledOnTouchOutside(false);
		
		// Colour and fonts are set in onShow because the dialog's button views are in place only
		// once it is shown.
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
	        @Override
	        public void onShow(DialogInterface arg0) {
	        	Utils.changeColorToAlertDialog(dlg);
				Utils.overrideFontsToAlertDialog(getActivity(), dlg, Utils.MAIN_FONT);
	        }
	    });
		
		return dlg;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The countdown ends with the dialog, however it closes, so it cannot call the listener
        // again after OK or Back.
        if (mTimer != null)
            mTimer.cancel();
        super.onDismiss(dialog);
    }

    public interface OnOKListener {
        public void onOKPressed();
    }
	
	public class MyTimer extends CountDownTimer
	{
		private AlertDialog mDlg;
		
		public MyTimer(long millisInFuture, long countDownInterval, AlertDialog dlg) {
			super(millisInFuture, countDownInterval);
			mDlg = dlg;
		}
		
		@Override
		public void onFinish() {
			// When time runs out, the listener runs as if OK were pressed; cancel then closes the
			// dialog, which leads to onDismiss.
			if (mOnOKListener != null)
				mOnOKListener.onOKPressed();
			
			mDlg.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			try
			{
				// Ticks are skipped once the fragment is detached, since getString below needs an
				// attached activity.
				if(UserDialogFragment.this.getActivity() == null)
				{
					return;
				}
				
				// show the seconds left on the OK button
				int secLeft = Math.round(millisUntilFinished / 1000);
				
					// secLeft uses integer division, so 4999 ms left shows "OK (4)".
					Button btn = mDlg.getButton(DialogInterface.BUTTON_POSITIVE);
					
					btn.setText(UserDialogFragment.this.getString(android.R.string.ok) + " (" + String.valueOf(secLeft) + ")");
					btn.invalidate();
		
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}
}
