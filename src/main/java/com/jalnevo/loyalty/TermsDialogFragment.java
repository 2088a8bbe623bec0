/*
 * Shows a themed alert dialog with the terms text and the seller's name, plus a countdown that
 * relabels the close button every second and cancels the dialog after eight seconds.
 * onCreateDialog builds the dialog and starts the timer; the inner timer keeps a reference to that
 * dialog and drives its button text and closing.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.components.ColoredAlertDialog;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;

public class TermsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));

        ColoredAlertDialog colorDlg = new ColoredAlertDialog();
		AlertDialog dlg = colorDlg.CreateColoredAlertDialog(getActivity());

        String companyName = Seller.getInstance().getSellerName();

		dlg.setTitle(getText(R.string.terms_message_title));
		
		// The seller name fills the format string, and newlines are added before and after it.
		String msg = "\n" +
					  String.format(getString(R.string.terms_message_body1), companyName) + "\n";
		dlg.setMessage(msg);

		// The handler is empty because AlertDialog buttons close the dialog after their click.
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					
					}
				});

		// timer with closing ability
		MyTimer timerForKnownNumber = new MyTimer(8000, 1000,  dlg);
		// 8000 ms in total, ticking every 1000 ms; it starts when the dialog is built, not when it
		// is shown.
		timerForKnownNumber.start(); 
		
		return dlg;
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
			try
	    	{
				// Any exception from cancelling is printed rather than thrown out of the timer
				// callback.
				mDlg.cancel();
	    	} catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			// show the seconds left on the close button
			int secLeft = Math.round(millisUntilFinished / 1000);
			
			try
			{	
				// secLeft comes from integer division, so 7999 ms left shows "(7)"; any exception
				// while reaching the button is printed and that tick is skipped.
				Button btn = mDlg.getButton(DialogInterface.BUTTON_POSITIVE);
				
				btn.setText(getText(R.string.close) + " (" + String.valueOf(secLeft) + ")");
				btn.invalidate();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}
}
