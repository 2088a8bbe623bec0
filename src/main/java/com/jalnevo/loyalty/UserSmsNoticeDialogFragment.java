/*
 * Shows an SMS notice dialog with a title, an inflated layout that holds an agreement checkbox,
 * and one close button that calls OnOKListener.onOKPressed. The title and listener are read when
 * onCreateDialog runs, so they must be set before it. Styling of the title and button is applied
 * when the dialog is shown, and taps outside the dialog do not close it.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

public class UserSmsNoticeDialogFragment extends DialogFragment {

	private String theTitle, theMessage;
	private AlertDialog.Builder mbuilder;
	private OnOKListener mOnOKListener;
	private String mBtnMsg;
	/**
	 * Looked up from the inflated dialog_sms_notice layout in onCreateDialog, and null until then.
	 */
	private CheckBox mAgreeCB;

	public interface OnOKListener {
		public abstract void onOKPressed();
	}
	
	public OnOKListener getOKListener() {
		return this.mOnOKListener;
	}
	
	public void setOnOKListener(OnOKListener listener) {
		this.mOnOKListener = listener;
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
		
		// for all uncaught exception
		Thread.setDefaultUncaughtExceptionHandler(	   
			     new BBUncaughtExceptionHandler(getActivity()));		
		
		mBtnMsg =  getString(R.string.close);
		mbuilder = new AlertDialog.Builder(getActivity());

		// Set the dialog title
		mbuilder.setTitle(theTitle);
		
		LayoutInflater inflater = getActivity().getLayoutInflater(); 
		View v = inflater.inflate(R.layout.dialog_sms_notice, null);

		mAgreeCB = (CheckBox) v.findViewById(R.id.agree_sms_notice_cb);


		// The only button; after the listener returns, AlertDialog dismisses the dialog.
		mbuilder.setNegativeButton(mBtnMsg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mAgreeCB.isChecked();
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
				Utils.overrideFontsToAlertDialog(UserSmsNoticeDialogFragment.this.getActivity(), dlg, Utils.MAIN_FONT);
			}
			});
		
		// Spacing of 20, 10, 20 and 20 px (left, top, right, bottom) around the notice layout.
		dlg.setView(v,20,10,20,20);
		
		Utils.overrideFonts(getActivity(), v, Utils.MAIN_FONT);
	  
		// Only the button or Back can close the dialog.
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

}
