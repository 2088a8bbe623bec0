/*
 * Lets the user look up a loyalty client by mobile number or e-mail and reports the result to a
 * listener. performSearchGui reads the edit text and hands it to performSearch. performSearch
 * validates the input through Utils and, when the input passes or a coupon code is given, starts a
 * GetUserOnServer task. That task asks BBServerCom for the user with the current Seller's
 * credentials on a background thread and reduces the reply to one message string. onPostExecute
 * shows the outcome in the error label or a UserDialogFragment and passes the Client, or null, to
 * mOnSearchClientListener, or to a FindClientActivity host when no listener is set.
 */
package com.jalnevo.loyalty;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.Client;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that searches for a client by cell phone number or e-mail.
 * It is contained either in a {@link ItemListActivity} or in a
 * {@link FindClientActivity}.
 */
public class FindClientFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Tag under which FindClientActivity adds this fragment to its container.
     */
    public static final String TAG = "FindClientTag";

    /**
     * The dummy content this fragment is presenting.
     */
    private DummyContent.DummyItem mItem;

    /**
     * Shows both validation errors and the found-client notice; GenericTextWatcher blanks it on
     * every edit.
     */
    private TextView mErrorTextView;
    private EditText mCellOrEmailEditView;
    private String mPhoneEmail;
    private ProgressBar mProgBar;
    /**
     * Receiver of search outcomes; when it is null, onPostExecute calls onSearchClientDone on the
     * host directly, but only if the host's class is exactly FindClientActivity.
     */
    private OnSearchClientListener mOnSearchClientListener;

    /**
     * Clears the error label after every change to the input, so an old message does not stay
     * beside edited text; the constructor ignores its view argument.
     */
    private class GenericTextWatcher implements TextWatcher {
        private GenericTextWatcher(View v) {

        }
        public void afterTextChanged(Editable s) {
            mErrorTextView.setText("");
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    /**
     * onSearchClientDone gets the found Client on user_exists and null when the user or the coupon
     * is not found; it is not called on connection or general errors.
     */
    public interface OnSearchClientListener{
        public void onSearchClientDone(Client clientData);
    }
    /**
     * SHOW_FORCED asks the input method to show the keyboard even without an explicit user
     * request.
     */
    private void showKeyboard(View v) {
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Uses v's window token for both hide calls, so v must not be null.
     */
    private void hideKeyboard(View v) {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
        im.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FindClientFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));

        // getArguments() must not be null, since a fragment created without arguments throws here;
        // FindClientActivity always supplies a Bundle containing ARG_ITEM_ID.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the dummy content specified by the fragment
            // arguments.
            mItem = DummyContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mCellOrEmailEditView is assigned in onCreateView, which runs before onStart, so focus
        // and the keyboard can be applied to it here.
        mCellOrEmailEditView.requestFocus();
        showKeyboard(mCellOrEmailEditView);
    }

    @Override
    public void onStop() {
        // Focus is dropped and the keyboard hidden while the view still exists, before the
        // superclass stops the fragment.
        mCellOrEmailEditView.clearFocus();
        hideKeyboard(getView());
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find_client, container, false);

        // Show the dummy content as text in a TextView.
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.find_client)).setText(mItem.resourceId);
        }

        Utils.overrideFonts(getActivity(), rootView.findViewById(R.id.find_client_main_frame), Utils.MAIN_FONT);

        // Exact class match: the header shows only when the host is ItemListActivity itself, not a
        // subclass.
        if(getActivity().getClass().equals(ItemListActivity.class)){
            rootView.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
        } else{
            rootView.findViewById(R.id.header_layout).setVisibility(View.GONE);
        }

        mCellOrEmailEditView = (EditText) rootView.findViewById(R.id.search_phone_email_edittext1);
        mCellOrEmailEditView.clearFocus();
        // getView() is still null at this point, which does not matter because the watcher never
        // uses its argument.
        mCellOrEmailEditView.addTextChangedListener(new GenericTextWatcher(getView()));
        mCellOrEmailEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    performSearchGui();
                }
                // Returning true for every action consumes them all, while only the search action
                // starts a search.
                return true;
            }
        });
        mProgBar = (ProgressBar) rootView.findViewById(R.id.find_client_progressBar);

        mErrorTextView = (TextView) rootView.findViewById(R.id.search_input_error_textview);

        mErrorTextView.setText("");

        ImageView clearBtn = (ImageView) rootView.findViewById(R.id.search_button_clear1);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInputText();
            }
        });

        Button searchBtn = (Button) rootView.findViewById(R.id.search_cell_or_email_button1);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearchGui();
            }
        });

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it on.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

        return rootView;
    }

    public void clearInputText() {
        mCellOrEmailEditView.setText("");
        mErrorTextView.setText("");
    }

    /**
     * Each instance runs one lookup: params[0] is the phone or e-mail and params[1] the coupon
     * code. The result is the server's message, or ConnectionError or GeneralError. mClientData is
     * filled on the background thread and read in onPostExecute.
     */
    private class GetUserOnServer extends AsyncTask<String, Void, String> {
        private Client mClientData;
        final String TAG = "responseProcess";

        @Override
        protected String doInBackground(String... params) {
            String message;
            String cellEmail = params[0];
            String couponCode = params[1];
            Seller tempSeller = Seller.getInstance();
            BBServerCom bbServerCom = new BBServerCom(getActivity());
            bbServerCom.getUserData(tempSeller.getSellerId(), tempSeller.getSellerPUI(), tempSeller.getLt(), cellEmail, couponCode);

            JSONObject returnedObject = bbServerCom.getReturnObject();
            try {
                // A null reply object from BBServerCom becomes ConnectionError; a reply without a
                // message key makes getString throw, which becomes GeneralError.
                if (returnedObject == null) {
                    // Connection error

                    message = "ConnectionError";


                } else{

                    message = returnedObject.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                message = "GeneralError";

            }

            // Only user_exists builds a Client from the reply; every other message leaves
            // mClientData null.
            if(message.equals("user_exists")){

                mClientData = new Client(returnedObject);
                mClientData.setCellOrEmail(cellEmail);

            } else if(message.equals("user_not_found")){


            }

            return message;
        }

        @Override
        protected void onPostExecute(String result) {


            try {
                Log.e(TAG, "alex onPostExecute result is: " + result);

                try {
                    // The progress bar is hidden first for every result, and a failure here is
                    // ignored so the result is still handled.
                    mProgBar.setVisibility(View.INVISIBLE);
                } catch (Exception e){

                }

                if (result.equals("user_exists")) {

                    Log.e(TAG, "alex onPostExecute get Client Data OK: " + result);
                    // The label and keyboard change only while the fragment is visible, but the
                    // listener or host is notified either way.
                    if(isVisible()) {
                        mErrorTextView.setTextColor(Color.BLUE);
                        mErrorTextView.setText(getString(R.string.find_client_client_exist));
                        mErrorTextView.invalidate();
                        mCellOrEmailEditView.clearFocus();
                        hideKeyboard(getView());
                    }
                    // FindClientActivity sets the listener only when it creates the fragment
                    // fresh, so a fragment restored from saved state has no listener and takes the
                    // host fallback below.
                    if(mOnSearchClientListener != null) {
                        mOnSearchClientListener.onSearchClientDone(mClientData);

                    } else {


                        if(getActivity().getClass() == FindClientActivity.class){

                            ((FindClientActivity) getActivity()).onSearchClientDone(mClientData);

                        }
                    }

                } else if (result.equals("user_not_found")) {

                    Log.e(TAG, "alex onPostExecute get Client Data user_not_found: " + result);
                    if(isVisible()) {
                        mErrorTextView.setText(Utils.getInputErrorString(Utils.InputError.CLIENT_NOT_EXISTS));
                        mErrorTextView.invalidate();
                        mCellOrEmailEditView.requestFocus();
                        showKeyboard(mCellOrEmailEditView);
                    }
                    if(mOnSearchClientListener != null) {

                        mOnSearchClientListener.onSearchClientDone(null);
                    } else {

                        // Only user_exists assigns mClientData, so it is null here and the host
                        // receives null, just as the listener does.
                        if(getActivity().getClass() == FindClientActivity.class){
                            ((FindClientActivity) getActivity()).onSearchClientDone(mClientData);

                        }
                    }

                } else if (result.equals("error_coupon_not_found")) {

                    if(isVisible()) {
                        mErrorTextView.setText(Utils.getInputErrorString(Utils.InputError.VOUCHER_NOT_EXISTS));
                    }
                    if(mOnSearchClientListener != null) {
                        mOnSearchClientListener.onSearchClientDone(null);
                    } else if(getActivity().getClass() == FindClientActivity.class){
                        ((FindClientActivity) getActivity()).onSearchClientDone(null);
                    }

                } else if (result.equals("ConnectionError")) {

                    // The failure is shown in a timed dialog; haveNetworkConnection chooses
                    // between a try-later message and a no-internet message.
                    UserDialogFragment alert = new UserDialogFragment();
                    alert.setTimer(true);
                    alert.setTheTitle(getString(R.string.error_general_title));

                    if(Utils.haveNetworkConnection(getActivity())) {
                        alert.setTheMessage(getString(R.string.error_communication_try_later));
                        alert.show(getFragmentManager(), "MessageDlg");
                    } else{
                        alert.setTheMessage(getString(R.string.error_no_internet_connection));
                        alert.show(getFragmentManager(), "MessageDlg");
                    }

                } else if (result.equals("GeneralError")) {

                    UserDialogFragment alert = new UserDialogFragment();
                    alert.setTimer(true);
                    alert.setTheTitle(getString(R.string.error_general_title));
                    alert.setTheMessage(getString(R.string.error_general_try_later));
                    alert.show(getFragmentManager(), "MessageDlg");

                }

            } catch (Exception e) {
                // getString, getActivity and show can fail once the fragment is detached; any such
                // failure is logged and the result is dropped.
                Log.e(TAG, "alex onPostExecute exception is: " + e.getMessage());
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {

            try {
                // Runs on the UI thread before the request starts; onPostExecute hides the bar
                // again.
                mProgBar.setVisibility(View.VISIBLE);
            } catch (Exception e){

            }
        }
    }

    /**
     * Returns true when a server request was started and false when validation failed. A non-empty
     * coupon code skips every input check and sends an empty phone or e-mail. Otherwise empty
     * input fails, input that Utils.isNumeric accepts is checked as a phone number, and anything
     * else is checked as an e-mail. errorTV may be null, in which case failures show only in the
     * return value. couponCode must not be null.
     */
    public boolean performSearch(String cellOrEmail, String couponCode, TextView errorTV) {

        Utils.setContext(getActivity());

        if (!couponCode.equals("")) {
            // Search by coupon

            new GetUserOnServer().execute("", couponCode);

            return true;

        } else {


            if (cellOrEmail.equals("")) {

                if(errorTV != null){
                    errorTV.setText(Utils.getInputErrorString(Utils.InputError.EMPTY_EMAILPHONE));
                }

                return false;


            } else if (Utils.isNumeric(cellOrEmail)) {
                // Mobile number


                if (!Utils.isPhoneNumValid(cellOrEmail)) {
                    if(errorTV != null){
                        errorTV.setText(Utils.getInputErrorString(Utils.InputError.PHONE));
                    }
                    return false;
                }


            } else {
                // Email address

                if (!Utils.isEmailValid(cellOrEmail)) {
                    if(errorTV != null){
                        errorTV.setText(Utils.getInputErrorString(Utils.InputError.EMAIL));
                    }
                    return false;
                }
            }

            new GetUserOnServer().execute(cellOrEmail, couponCode);


            return true;
        }
    }

    private boolean performSearchGui(){

        InputMethodManager keybrd = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the search so it does not cover the error label or the
        // result dialog.
        keybrd.hideSoftInputFromWindow(mCellOrEmailEditView.getWindowToken(), 0);

        mPhoneEmail = mCellOrEmailEditView.getText().toString();

        // Searches with the typed text and no coupon, showing any validation error in
        // mErrorTextView.
        return performSearch(mPhoneEmail, "", mErrorTextView);
    }
    public OnSearchClientListener getOnSearchClientListener() {
        return mOnSearchClientListener;
    }

    /**
     * onPostExecute reads this field only when a search completes, so a listener set while a
     * search is running still receives that result.
     */
    public void setOnSearchClientListener(OnSearchClientListener mOnSearchClientListener) {
        this.mOnSearchClientListener = mOnSearchClientListener;
    }
    public void findClientFragment(){}
}
