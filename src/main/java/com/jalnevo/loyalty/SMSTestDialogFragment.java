/*
 * Dialog that collects a test recipient's name, phone and optional email for a campaign test send.
 * The positive button's handler is replaced in onShow so that invalid input only marks the field
 * and the dialog stays open. Valid input disables both buttons, shows a progress bar and passes
 * the three strings to the OnCloseListener. The dialog cannot be cancelled by back or outside
 * taps, so it closes through the Close button or when its owner dismisses it.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

public class SMSTestDialogFragment extends DialogFragment {

    private OnCloseListener mOnCloseListener;

    private EditText mName;
    private EditText mPhone;
    private EditText mEmail;
    private ProgressBar mProgBar;
    private View view;
    private Button mPosBtn;
    private Button mNegBtn;

    /**
     * Receives the raw field text; email may be "" because it is optional.
     */
    public interface OnCloseListener {
        void onClose(String name, String phone, String email);
    }

    public OnCloseListener getOnCloseListener() {
        return mOnCloseListener;
    }

    public void setOnCloseListener(OnCloseListener mOnCloseListener) {
        this.mOnCloseListener = mOnCloseListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Replaces the process-wide default handler for uncaught exceptions each time the dialog
        // is built.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.sms_test_msg_title));
        builder.setMessage(getString(R.string.sms_test_msg_body));

        // Blocks dismissal by back press or outside tap while a test send may be in progress.
        builder.setCancelable(false);

        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_sms_test_dialog, null);
        mName = (EditText) view.findViewById(R.id.sms_test_dlg_name_et);
        mPhone = (EditText) view.findViewById(R.id.sms_test_dlg_phone_et);
        mPhone.setError(null);
        mEmail = (EditText) view.findViewById(R.id.sms_test_dlg_email_et);
        mEmail.setError(null);
        mProgBar = (ProgressBar) view.findViewById(R.id.smstest_progbar);
        // Hidden until a valid send begins.
        mProgBar.setVisibility(View.GONE);

        Utils.overrideFonts(getActivity(), view, Utils.MAIN_FONT);

        // The Close button keeps the builder's automatic dismiss; the Send listener here is a
        // placeholder because onShow installs a handler that does not auto-dismiss.
        builder.setView(view)
                .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setView(view)
                .setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        final AlertDialog dlg = builder.create();

        // Dialog buttons exist only after the dialog is shown, so they are fetched and wired here.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Utils.changeColorToAlertDialog(dlg);

                mPosBtn = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                mNegBtn = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);

                mPosBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener, tapping Send does nothing and the dialog stays open.
                        if (mOnCloseListener != null) {

                            String phone = mPhone.getText().toString();
                            String email = mEmail.getText().toString();

                            // Phone is required and must pass validation; email may be left empty
                            // but must be valid if given, so "" passes while a malformed address
                            // is flagged.
                            if (!Utils.isPhoneNumValid(phone)) {
                                mPhone.setError(Utils.getInputErrorString(Utils.InputError.PHONE));
                                return;
                            }
                            else if (!email.equals("") && !Utils.isEmailValid(email)) {
                                mEmail.setError(Utils.getInputErrorString(Utils.InputError.EMAIL));
                                return;
                            }

                            // Disabling both buttons prevents a second send and closing
                            // mid-request; the owner dismisses the dialog when the result arrives.
                            mPosBtn.setEnabled(false);
                            mNegBtn.setEnabled(false);
                            mProgBar.setVisibility(View.VISIBLE);

                            mOnCloseListener.onClose(mName.getText().toString(), phone, email);
                        }
                    }
                });
            }
        });

        // Create the AlertDialog object and return it
        return dlg;
    }


}
