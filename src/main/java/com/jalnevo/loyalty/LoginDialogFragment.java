/*
 * Shows a non-cancelable email and password dialog, checks the input locally and passes valid
 * credentials to an OnLoginListener before dismissing itself, so the caller does the actual
 * sign-in. A caller may preload a user, a password and an error with setUser, setPass and setError
 * before showing it. onCreateDialog builds the views, and the dialog's onShow fills them in and
 * rewires OK so that a failed check leaves the dialog open. The "forgot" link opens a second
 * dialog whose OK runs ForgotPass, which calls the server off the UI thread, shows the progress
 * bar meanwhile and reports the outcome in a message box. Typing in either field hides the error
 * line.
 */
package com.jalnevo.loyalty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONObject;

public class LoginDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener
{
    protected String mLastPhoneEmail = "";
    /* Controls */
    private EditText mEmailEditView;
    private EditText mPasswordEditView;
    private ProgressBar mProgBar;
    /**
     * Values to prefill, copied into the fields each time a dialog's onShow runs; null leaves a
     * field as it is.
     */
    private String mUserName, mPassword;
    private TextView mRegTextView;
    private TextView mErrorTextView;
    /**
     * Read only in onCreateDialog, so setError must come before the dialog is built; an empty
     * string starts the error line hidden.
     */
    private String mErrorMessage = "";
    /**
     * May be null; then a valid entry just dismisses the dialog and the credentials go nowhere.
     */
    private OnLoginListener mOnLoginListener;
    private GenericTextWatcher mGTW;
    /**
     * Assigned in onCreateDialog, so getDlg returns null until the fragment has created its
     * dialog.
     */
    private AlertDialog mDlg;
    private View view;

    public LoginDialogFragment()
    {
    }

    public OnLoginListener getOnLoginListener()
    {
        return mOnLoginListener;
    }

    public void setOnLoginListener(OnLoginListener onLoginListener)
    {
        mOnLoginListener = onLoginListener;
    }

    public void showIt(Activity activity)
    {
        // The fragment has no manager of its own until it is added, so the host's is used.
        show(activity.getFragmentManager(), "LoginDialog");
    }

    /**
     * Cancelling the login dialog ends the host activity, so the screen behind it does not stay
     * usable without a login.
     */
    @Override
    public void onCancel(DialogInterface di)
    {
        getActivity().finish();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Replaces the process-wide default handler every time a dialog is created, not just for
        // this fragment.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(
                getActivity()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.login_title));
        // Inflated with no parent because the AlertDialog places the view itself.
        view = getActivity().getLayoutInflater().inflate(R.layout.login_dialog, null);
        Utils.overrideFonts(getActivity(), view.findViewById(R.id.login_dlg_main_frame), Utils.MAIN_FONT);


        mEmailEditView = (EditText) view.findViewById(R.id.login_dlg_email);
        mProgBar = (ProgressBar) view.findViewById(R.id.login_dlg_progbar);
        mProgBar.setVisibility(View.GONE);
        mPasswordEditView = (EditText) view.findViewById(R.id.login_dlg_password);
        mPasswordEditView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // IME_NULL is what a hardware Enter key reports, so Enter, Done and Go all submit.
                if (actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO)
                {
                    doLoginByUser();
                }
                // Returning true for every action, including ones that do not submit, stops the
                // keyboard from running its own default handling.
                return true;
            }
        });

        mRegTextView = (TextView) view.findViewById(R.id.login_textViewForgot);
        mRegTextView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // A new forgot-password dialog is built on each click, so no state carries over
                // between attempts.
                final AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
                ad.setTitle(getString(R.string.menu_forgot_password));
                ad.setMessage(getString(R.string.forgot_pass_body));
                View inputView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
                ad.setView(inputView);
                Utils.overrideFonts(getActivity(), inputView, Utils.MAIN_FONT);

                final EditText inTextET = (EditText) inputView.findViewById(R.id.dialog_input_in_text_et);
                TextView errorTV = (TextView) inputView.findViewById(R.id.dialog_input_error_tv);


                inTextET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                inTextET.setHint(getString(R.string.reg_email));
                inTextET.setImeOptions(EditorInfo.IME_ACTION_SEND);
                inTextET.setBackgroundResource(R.drawable.dlg_text_box);

                ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                        // Whatever was typed, an empty string included, is sent as it is, with no
                        // email check like the one in doLoginByUser.
                        String s = inTextET.getText().toString();

                        resetPasswordAsync(s);


                    }
                });

                ad.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // This cancels only the forgot-password dialog; the login dialog
                        // underneath stays open.
                        dialogInterface.cancel();
                    }
                });

                ad.setOnShowListener(new DialogInterface.OnShowListener()
                {
                    @Override
                    public void onShow(DialogInterface dialogInterface)
                    {
                        // Styling is applied here because an AlertDialog's buttons exist only once
                        // it is shown.
                        Utils.changeColorToAlertDialog(ad);
                        Utils.overrideFontsToAlertDialog(getActivity(), ad, Utils.MAIN_FONT);
                        if (mUserName != null)
                            mEmailEditView.setText(mUserName);
                        if (mPassword != null)
                            mPasswordEditView.setText(mPassword);
                    }
                });
                ad.show();
            }
        });

        mGTW = new GenericTextWatcher();
        mEmailEditView.addTextChangedListener(mGTW);
        mPasswordEditView.addTextChangedListener(mGTW);

        mErrorTextView = (TextView) view.findViewById(R.id.login_error_textview);
        if (!mErrorMessage.equals(""))
        {
            mErrorTextView.setVisibility(View.VISIBLE);
            mErrorTextView.setText(mErrorMessage);
        } else
            mErrorTextView.setVisibility(View.GONE);

        // Not cancelable by back press, and with setCanceledOnTouchOutside(false) below, the only
        // exits are Cancel or a successful login; onCancel would otherwise finish the whole
        // activity. The fragment's own flag is set too, as it overrides the dialog's when shown.
        setCancelable(false);
        builder.setCancelable(false);
        // The real handler is attached in onShow so the dialog stays open on validation errors.
        builder.setView(view).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        builder.setView(view).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                LoginDialogFragment.this.dismiss();
                Utils.hideSoftKeyboard(getActivity());
            }
        });

        mDlg = builder.create();
        mDlg.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                if (mUserName != null)
                    mEmailEditView.setText(mUserName);
                if (mPassword != null)
                    mPasswordEditView.setText(mPassword);
                if (mErrorMessage != null && !mErrorMessage.equals(""))
                    mErrorTextView.setVisibility(View.VISIBLE);
                // getButton returns null before the dialog is shown, hence the override inside
                // onShow. A View listener set on the button replaces AlertDialog's own click
                // handling, which would otherwise dismiss the dialog even when the check fails.
                mDlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Utils.hideSoftKeyboard(getActivity());
                        doLoginByUser();
                    }
                });
            }
        });
        mDlg.setCanceledOnTouchOutside(false);

        return mDlg;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // super.onStart shows the dialog, so its buttons and views exist by the time they are
        // recoloured here.
        Utils.changeColorToAlertDialog(this);
        Utils.overrideFontsToAlertDialog(getActivity(), mDlg, Utils.MAIN_FONT);

    }

    private void disableGUI()
    {
        // Brought to the front so the spinner draws above the form views that share its parent.
        mProgBar.bringToFront();
        mProgBar.setVisibility(View.VISIBLE);
    }

    private void enableGUI()
    {
        mProgBar.setVisibility(View.GONE);
    }

    public void doLoginByUser()
    {
        String email = mEmailEditView.getText().toString();
        String password = mPasswordEditView.getText().toString();
        if (email.equals(""))
        {
            mErrorTextView.setVisibility(View.VISIBLE);
            mErrorTextView.setText(getString(R.string.login_type_email));
            return;
        } else
        {
            if (!Utils.isEmailValid(email))
            {
                mErrorTextView.setVisibility(View.VISIBLE);
                mErrorTextView.setText(getString(R.string.login_error_email));
                return;
            }
        }

        if (password.equals(""))
        {
            mErrorTextView.setVisibility(View.VISIBLE);
            mErrorTextView.setText(getString(R.string.login_error_pass));
            return;
        } else if (password.length() < 4)
        {
            mErrorTextView.setVisibility(View.VISIBLE);
            mErrorTextView.setText(getString(R.string.login_short_pass));
            return;
        }
        // The listener gets the credentials before the dialog is dismissed.
        if (mOnLoginListener != null)
            mOnLoginListener.onLoginDlgDone(email, password);
        dismiss();
    }

    /**
     * Only stores the text; it appears the next time onCreateDialog runs.
     */
    public void setError(String message)
    {
        mErrorMessage = message;
    }

    private void resetPasswordAsync(String s)
    {
        new ForgotPass().execute(new String[]{s});
    }

    public AlertDialog getDlg()
    {
        return mDlg;
    }

    public void setUser(String user)
    {
        mUserName = user;
    }

    public void setPass(String pass)
    {
        mPassword = pass;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
    }

    public static interface OnLoginListener
    {
        public void onLoginDlgDone(String email, String password);
    }

    /**
     * One instance serves both fields, so an edit in either hides the error line, whichever field
     * the error was about.
     */
    private class GenericTextWatcher implements TextWatcher
    {

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence charSequence, int i, int before, int count)
        {
        }

        public void afterTextChanged(Editable editable)
        {
            mErrorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the email as its only parameter and yields a status string: the server's "message"
     * value, or the local codes "ConnectionError" and "GeneralError".
     */
    private class ForgotPass extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... strings)
        {
            BBServerCom bbsc = new BBServerCom(getActivity());
            JSONObject jObj;
            String message;
            try
            {
                bbsc.forgotPassword(strings[0]);
                jObj = bbsc.getReturnObject();
                // A null return object means no usable reply came back, which is reported
                // separately from a parsing failure.
                if (jObj == null)
                    return "ConnectionError";

                // getString throws a JSONException when the key is absent, which lands in the
                // catch below as "GeneralError".
                message = jObj.getString("message");
            } catch (Exception e)
            {
                e.printStackTrace();
                return "GeneralError";
            }


            message.equals("success");


            return message;
        }

        @Override
        protected void onPostExecute(String s)
        {
            // The spinner is hidden before the activity check, so it does not keep spinning if the
            // fragment has been detached.
            enableGUI();
            Activity activity = getActivity();

            // getString below needs an attached activity; with none, the result is dropped
            // silently.
            if (activity == null)
                return;

            // Only an exact "success" counts; both local error codes and any other server text
            // show the failure message.
            if (s.equals("success"))
                Utils.messageToUser(activity, getString(R.string.forgot_pass_msg_title), getString(R.string.forgot_pass_msg_ok));
            else
                Utils.messageToUser(activity, getString(R.string.forgot_pass_msg_title), getString(R.string.forgot_pass_msg_fail));

        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, so the spinner is visible for the whole
            // request.
            disableGUI();
        }

    }


}
