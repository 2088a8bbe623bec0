/*
 * Builds the SMS campaign screen: a one-time notice panel, stored as a shared-preferences flag,
 * guards a form for audience, personal reference, title and message body. The Test and Send
 * buttons run the same steps first: checkPrivileges, then fillData into a new SMSCampaign, then
 * CheckValidity. Test opens SMSTestDialogFragment, whose close callback attaches the test
 * recipient and starts SendSMS. Send starts GetSMSStats, which asks the server for the recipient
 * count, and its confirmation dialog then starts SendSMS with the same campaign. Both tasks reduce
 * the server reply to a "message" string that picks the dialog or toast shown on the UI thread.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.IsLiveData;
import com.jalnevo.loyalty.businessClasses.PunchCardProgram;
import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.businessClasses.SMSCampaign;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.components.ColoredAlertDialog;
import com.jalnevo.loyalty.components.MyNumPick;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for composing and sending an SMS campaign.
 */
public class SMSFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    public static final String TAG = "SMSTag";

    /**
     * The dummy content this fragment is presenting.
     */
    private DummyContent.DummyItem mItem;

    // GUI
    private Spinner mAudienceSpiner;
    private Spinner mPersonalRefSpiner;
    private CheckBox mPersonalRefCB;
    private TextView mPersonalRefCharCountTV;
    private TextView mMessageTotalCharCountTV;
    private TextView mNumOfSMSPerMessageTV;
    private MyNumPick mAudienceDaysNP;
    private LinearLayout mAudienceDaysLayout;
    private EditText mEmailTitleET;
    private TextView mMessageBodyET;
    /**
     * Byte length of the message body in the platform default charset, refreshed on every edit by
     * the body's text watcher.
     */
    private int mCounterByteMessageBody;
    private Button mTestBtn;
    private Button mSendBtn;
    private TextView msummaryTV;
    private TextView mPurchaseCreditsTV;
    /**
     * SMS credit balance read once when the view is created from the saved seller data; a value of
     * zero triggers the delayed warning in checkSMSBalance.
     */
    private int mSmsBal;
    /**
     * Test dialog currently on screen: set by the Test button and dismissed and cleared by
     * SendSMS.onPostExecute, so a send from the confirmation path finds it null and skips the
     * dismiss.
     */
    private SMSTestDialogFragment mSmsTestDialogFragment;
    private LinearLayout mMainSubLayout;
    private LinearLayout mNoticeLayout;
    private Button mCloseNoticeBtn;
    private CheckBox mAgreeSMSNoticeCB;
    private TextView mSMSNoticeTextTV;

    /**
     * Callback run when the purchase-credits text is tapped; if none is set, the tap does nothing.
     */
    public interface OnPurchasePressListener {
        void onPurchase();
    }
    private OnPurchasePressListener mOnPurchasePressListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SMSFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This expects the fragment to have been given an arguments bundle, since getArguments()
        // is dereferenced directly.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the dummy content specified by the fragment arguments.
            mItem = DummyContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Replaces the process-wide default handler for uncaught exceptions each time the view is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));

        View rootView = inflater.inflate(R.layout.fragment_sms_new, container, false);

        Utils.overrideFonts(getActivity(), rootView.findViewById(R.id.main_sms_layout), Utils.MAIN_FONT);

        mMainSubLayout = (LinearLayout) rootView.findViewById(R.id.main_sms_sub_layout);
        mNoticeLayout = (LinearLayout) rootView.findViewById(R.id.sms_notice_layout);
        mCloseNoticeBtn = (Button) rootView.findViewById(R.id.sms_close_notice_btn);
        mAgreeSMSNoticeCB = (CheckBox) rootView.findViewById(R.id.agree_sms_notice_cb);
        mSMSNoticeTextTV = (TextView) rootView.findViewById(R.id.sms_notice_text_tv);
        // Exactly one of the form and the notice panel is made visible, chosen by the stored
        // approval flag; the close-notice button swaps them later.
        boolean fApproved = isUserApprovedSMSNotice();
        mMainSubLayout.setVisibility(Utils.booleanToVisibilityInvisible(fApproved));
        mNoticeLayout.setVisibility(Utils.booleanToVisibilityInvisible(!fApproved));

        String noticeText = getText(R.string.sms_user_notice).toString();
        mSMSNoticeTextTV.setMovementMethod(LinkMovementMethod.getInstance());
        // API 24 and up takes the flags overload of Html.fromHtml; older devices use the
        // deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mSMSNoticeTextTV.setText(Html.fromHtml(noticeText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            //noinspection deprecation
            mSMSNoticeTextTV.setText(Html.fromHtml(noticeText));
        }

        // Turns plain web addresses in the notice into links; the LinkMovementMethod set above
        // makes them respond to taps.
        Linkify.addLinks(mSMSNoticeTextTV, Linkify.WEB_URLS);

        // The header panel is only shown inside ItemListActivity
        if (getActivity().getClass().equals(ItemListActivity.class))
            rootView.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.header_layout).setVisibility(View.GONE);


        mAudienceSpiner = (Spinner) rootView.findViewById(R.id.sms_audience_spn);
        mPersonalRefSpiner = (Spinner) rootView.findViewById(R.id.sms_personal_ref_spn);
        mPersonalRefCB = (CheckBox) rootView.findViewById(R.id.sms_personal_ref_cb);
        mPersonalRefCharCountTV = (TextView) rootView.findViewById(R.id.sms_personal_ref_charcount_tv);
        mNumOfSMSPerMessageTV = (TextView) rootView.findViewById(R.id.sms_num_of_linked_messages_tv);
        mEmailTitleET = (EditText) rootView.findViewById(R.id.sms_email_title_et);
        // Clears any error marker so the field starts clean; CheckValidity sets it again on
        // failure.
        mEmailTitleET.setError(null);

        // Summary
        mSmsBal = Regi.getInstance(getActivity()).getSavedSellerData().getSMSBalance();
        msummaryTV = (TextView) rootView.findViewById(R.id.sms_summary_tv);
        // The summary string's format takes the balance as its argument, so a balance of 12 fills
        // in 12.
        msummaryTV.setText(String.format(getString(R.string.sms_title_summary), mSmsBal));

        mTestBtn = (Button) rootView.findViewById(R.id.sms_test_btn);
        mSendBtn = (Button) rootView.findViewById(R.id.sms_send_btn);

        // Purchase
        mPurchaseCreditsTV = (TextView) rootView.findViewById(R.id.sms_purchase_credit_tv);
        mPurchaseCreditsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnPurchasePressListener != null)
                    mOnPurchasePressListener.onPurchase();
            }
        });

        // Number picker
        mAudienceDaysNP = (MyNumPick) rootView.findViewById(R.id.sms_audience_days_np);
        // Audience window runs from 1 to 100 days and starts at 30; fillData reads it only when
        // the audience is not "all".
        mAudienceDaysNP.setMinVal(1);
        mAudienceDaysNP.setMaxVal(100);
        mAudienceDaysNP.setVal(30);

        mAudienceDaysLayout = (LinearLayout) rootView.findViewById(R.id.sms_audience_lastdays_layout);

        mAudienceSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String)parent.getItemAtPosition(position);

                // The values array is indexed by spinner position, so it must list entries in the
                // same order as the spinner's displayed items.
                String[] values = getResources().getStringArray(R.array.sms_audience_lastdays_entry_values);

                // The "all" audience hides the days picker; INVISIBLE rather than GONE keeps its
                // space in the layout.
                if (values[position].equals(getText(R.string.sms_audience_lastdays_val_all)))
                    mAudienceDaysLayout.setVisibility(View.INVISIBLE);
                else
                    mAudienceDaysLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Text counters
        mMessageTotalCharCountTV = (TextView) rootView.findViewById(R.id.sms_message_total_charcount_tv);

        mMessageBodyET = (TextView) rootView.findViewById(R.id.sms_message_body_et);
        mMessageBodyET.setError(null);

        mMessageBodyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts bytes, not characters: "Hi" gives 2, while a non-ASCII character takes
                // two or more bytes under the default UTF-8 charset.
                mCounterByteMessageBody = charSequence.toString().getBytes().length;
                // Clears the error marker as soon as the user types, so a stale validation error
                // does not remain.
                mMessageBodyET.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEmailTitleET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                mEmailTitleET.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Test btn
        mTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns early when the marketing feature is off or live data is missing;
                // checkPrivileges has already shown a message or restarted the app.
                if (!checkPrivileges())
                    return;

                // Final so the dialog callback below can fill in the test recipient and send this
                // same campaign object.
                final SMSCampaign smsCampaign = new SMSCampaign();

                // Fill data
                fillData(smsCampaign);

                if (!CheckValidity(smsCampaign))
                    return;

                // A new dialog is made on each tap and kept in the field so SendSMS can close it
                // once the server answers.
                mSmsTestDialogFragment = new SMSTestDialogFragment();

                mSmsTestDialogFragment.setOnCloseListener(new SMSTestDialogFragment.OnCloseListener() {
                    @Override
                    public void onClose(String name, String phone, String email) {

                        // The dialog stays open with its buttons disabled until
                        // SendSMS.onPostExecute dismisses it.
                        SendSMS sendSMS = new SendSMS();

                        smsCampaign.setTestEmail(email);
                        smsCampaign.setTestName(name);
                        smsCampaign.setTestPhone(phone);
                        // Marks the campaign as a test and adds the recipient typed into the
                        // dialog before it is sent.
                        smsCampaign.setIsTest(true);

                        // Call Async Task of sending SMS
                        sendSMS.execute(smsCampaign);
                    }
                });

                mSmsTestDialogFragment.show(getFragmentManager(), "SMSTestDialogFragment");
            }
        });


        // Send btn
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!checkPrivileges())
                    return;

                final SMSCampaign smsCampaign = new SMSCampaign();

                // Fill data
                fillData(smsCampaign);

                if (!CheckValidity(smsCampaign))
                    return;

                // Send does not send directly: the stats task fetches the recipient count first,
                // and only its confirmation dialog starts SendSMS.
                GetSMSStats getSMSStats = new GetSMSStats();
                getSMSStats.execute(smsCampaign);

            }
        });

        mCloseNoticeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing stores the flag and reveals the form; not agreeing shows an information
                // dialog with a no-op OK and leaves the notice panel in place.
                if (mAgreeSMSNoticeCB.isChecked()) {
                    // Agree
                    setUserApprovedSMSNotice();
                    mMainSubLayout.setVisibility(View.VISIBLE);
                    mNoticeLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    // Don't agree
                    UserDialogFragment userDialogFragment = new UserDialogFragment();
                    userDialogFragment.setTheTitle(getString(R.string.information));
                    userDialogFragment.setTheMessage(getString(R.string.sms_user_notice_agree_msg));
                    userDialogFragment.setTimer(true);
                    userDialogFragment.setOnOKListener(new UserDialogFragment.OnOKListener() {
                        @Override
                        public void onOKPressed() {

                        }
                    });
                    userDialogFragment.show(getFragmentManager(), "MessageDlg");
                }
            }
        });

        // Runs after every view is wired so the warning appears over a complete screen.
        checkSMSBalance();

        return rootView;
    }

    private void checkSMSBalance() {
        // Only an exactly zero balance warns; the message is posted to the main looper one second
        // later, and isAdded guards against the fragment having been detached by then.
        if (mSmsBal == 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded())
                        return;
                    Utils.messageToUser(getActivity(), getString(R.string.sms_insufficient_balance_entering_title), getString(R.string.sms_insufficient_balance_entering));
                }
            }, 1000);
        }
    }

    /**
     * Returns false in two cases: missing live data restarts the app, and a disabled marketing
     * feature shows a message naming the current punch card program; otherwise returns true.
     */
    private boolean checkPrivileges() {
        Seller seller = Seller.getInstance();
        IsLiveData isLiveData = seller.getIsLiveData(getActivity());
        if (isLiveData == null) {
            Utils.restartApp(getActivity());
            return false;
        }

        // Check marketing feature is enabled
        if (!isLiveData.isEnableMarketingCampaign()) {
            PunchCardProgram punchCardProgram = seller.getCurrentProgram(getActivity());
            String msg = String.format(getString(R.string.sms_campaign_not_support), punchCardProgram.getName());
            Utils.messageToUser(getActivity(), getString(R.string.sms_scampaign_not_support_title), msg);
            return false;
        }
        return true;
    }

    /**
     * Copies the form into the campaign: the personal reference is "" when its checkbox is off,
     * and the audience day is "" for the "all" audience, otherwise the picker value as text, for
     * example 30 becomes "30".
     */
    private void fillData(SMSCampaign smsCampaign) {
        // Fill data
        smsCampaign.setEmailTitle(mEmailTitleET.getText().toString());
        smsCampaign.setMessageBody(mMessageBodyET.getText().toString());
        String personalRef = "";
        if (mPersonalRefCB.isChecked()) {
            // Indexed by spinner position, so the values array must follow the spinner's item
            // order.
            String val = getResources().getStringArray(R.array.sms_personal_ref_entry_values)[mPersonalRefSpiner.getSelectedItemPosition()];
            personalRef = val;
        }
        smsCampaign.setPersonalRef(personalRef);


        String val = getResources().getStringArray(R.array.sms_audience_lastdays_entry_values)[mAudienceSpiner.getSelectedItemPosition()];
        smsCampaign.setAudience(val);
        smsCampaign.setAudienceDay(val.equals(getString(R.string.sms_audience_lastdays_val_all)) ?
                "" : String.valueOf(mAudienceDaysNP.getVal()));

    }

    /**
     * Returns true only when both title and body are non-empty. Both empty marks both fields and
     * falls through to the final false, while one empty field marks only that field, for example a
     * title of "Sale" with an empty body flags just the body.
     */
    private boolean CheckValidity(SMSCampaign smsCampaign) {

        if (smsCampaign.getEmailTitle().equals("") && smsCampaign.getMessageBody().equals("")) {
            mEmailTitleET.setError(getString(R.string.sms_error_email_title));
            mMessageBodyET.setError(getString(R.string.sms_error_message_body));
        }
        else if (smsCampaign.getEmailTitle().equals("")) {
            mEmailTitleET.setError(getString(R.string.sms_error_email_title));
            return false;
        }
        else if (smsCampaign.getMessageBody().equals("")) {
            mMessageBodyET.setError(getString(R.string.sms_error_message_body));
            return false;
        }
        else {
            return true;
        }
        return false;
    }

    // Async task for sending SMS
    private class SendSMS extends AsyncTask<SMSCampaign, Void, String>{
        final String TAG = "responseProcess";
        @Override
        protected String doInBackground(SMSCampaign[] params) {
            SMSCampaign smsCampaign = params[0];

            Seller sellerData = Seller.getInstance();
            BBServerCom serverCom = new BBServerCom(getActivity());

            // Stays "GeneralError" when the reply has no readable "message" key, because the
            // JSONException is caught and only logged.
            String message = "GeneralError";
            serverCom.doSendSMS(
                    sellerData.getSellerId(),
                    sellerData.getSellerPUI(),
                    sellerData.getLt(),
                    smsCampaign);

            // A null reply object is reported as "ConnectionError" so onPostExecute can show the
            // communication error text.
            JSONObject respJson = serverCom.getReturnObject();

            try {
                if (respJson == null)
                    message = "ConnectionError";
                else
                    message = respJson.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return message;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String message) {

            // The task can outlive the fragment, so results are dropped once it is no longer
            // attached.
            if (!isAdded())
                return;

            // Closes the test dialog, whose buttons were disabled while waiting, and clears the
            // reference so a later send does not dismiss it again.
            if (mSmsTestDialogFragment != null) {
                mSmsTestDialogFragment.dismiss();
                mSmsTestDialogFragment = null;
            }

            // Only "success" shows the sent-OK toast; connection, general and other errors show an
            // error message.
            if ("insufficient_balance".equals(message)) {
                // An insufficient balance gets its own dialog with a single OK button instead of
                // the generic error message.
                final AlertDialog alertDialog = new ColoredAlertDialog().CreateColoredAlertDialog(getActivity());
                alertDialog.setTitle(getString(R.string.sms_insufficient_balance_title));
                alertDialog.setMessage(getString(R.string.sms_insufficient_balance));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            }
            else if ("success".equals(message)) {
                Toast.makeText(getActivity(), getString(R.string.sms_msg_sent_ok), Toast.LENGTH_LONG).show();
            }
            else {
                // "ConnectionError" shows the communication text; "GeneralError" and any other
                // unrecognised server message show the general text.
                Utils.messageToUser(getActivity(), getString(R.string.error_general_title), getString(
                        "ConnectionError".equals(message) ? R.string.error_communication_try_later : R.string.error_general_try_later));
            }
        }
    }

    // Async task for getting SMS data
    private class GetSMSStats extends AsyncTask<SMSCampaign, Void, String>{
        final String TAG = "responseProcess";
        /**
         * Recipient count as text from the server reply, placed into the confirmation message;
         * stays "" if it cannot be read.
         */
        private String mNumOfClients = "";

        /**
         * Kept so the confirmation button can pass the same campaign to SendSMS.
         */
        private SMSCampaign mSMSCampaign = null;

        @Override
        protected String doInBackground(SMSCampaign[] params) {

            mSMSCampaign = params[0];

            Seller sellerData = Seller.getInstance();
            BBServerCom serverCom = new BBServerCom(getActivity());

            String message = "GeneralError";
            serverCom.getSMSStats(sellerData.getSellerId(),
                    sellerData.getSellerPUI(),
                    sellerData.getLt(),
                    mSMSCampaign);

            JSONObject respJson = serverCom.getReturnObject();

            try {
                if (respJson == null)
                    message = "ConnectionError";
                else
                    message = respJson.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The count is read only on success, which implies respJson was non-null and its
            // "message" was readable.
            if (message.equals("success")) {
                try {
                    mNumOfClients = respJson.getString("NumOfClients");
                    Log.d("SMS Fragment", "NumOfClients: ");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return message;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String message) {

            if (!isAdded())
                return;

            // Any other result, including "ConnectionError" and "GeneralError", ends here without
            // showing anything.
            if (message.equals("success")  || message.equals("insufficient_balance")) {
                final AlertDialog alertDialog = new ColoredAlertDialog().CreateColoredAlertDialog(getActivity());
                if (message.equals("insufficient_balance")) {
                    alertDialog.setTitle(getString(R.string.sms_insufficient_balance_title));
                    alertDialog.setMessage(getString(R.string.sms_insufficient_balance));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    alertDialog.setTitle(getString(R.string.sms_sending_confirmation_title));
                    // The format's placeholder takes the count string, so a reply count of "42"
                    // appears as 42 in the body.
                    alertDialog.setMessage(String.format(getString(R.string.sms_sending_confirmation_body), mNumOfClients));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.send), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming starts the real send; mSmsTestDialogFragment is not set
                            // on this path, so SendSMS only shows the result.
                            SendSMS sendSMS = new SendSMS();

                            // Call Async Task of sending SMS
                            sendSMS.execute(mSMSCampaign);
                        }
                    });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }

                alertDialog.show();
            }
        }
    }

    public OnPurchasePressListener getOnPurchasePressListener() {
        return mOnPurchasePressListener;
    }

    /**
     * Must be set for the purchase text to respond; it can be replaced at any time, because the
     * click handler reads the field when tapped.
     */
    public void setOnPurchasePressListener(OnPurchasePressListener mOnPurchasePressListener) {
        this.mOnPurchasePressListener = mOnPurchasePressListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private boolean isUserApprovedSMSNotice() {
        // Reads the approval flag from the private "Settings" preferences; it defaults to false,
        // so the notice shows until the user agrees.
        SharedPreferences prefs = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return prefs.getBoolean("SMS_NOTICE_APPROVED", false);
    }

    private void setUserApprovedSMSNotice() {
        SharedPreferences prefs = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is saved before the form is revealed.
        prefs.edit().putBoolean("SMS_NOTICE_APPROVED", true).commit();
    }
}
