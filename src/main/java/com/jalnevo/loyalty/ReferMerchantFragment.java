/*
 * Shows a referral link built from the stored seller registration token and offers to share it or
 * open it. onCreate and onCreateView both read the token from Regi's saved seller data.
 * onCreateView appends the token to a fixed base URL and puts the result into a selected EditText.
 * It then wires the share and open buttons to that same string. The hosting activity supplies the
 * OnChangeConfPressListener through the setter.
 */
package com.jalnevo.loyalty;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

/**
 * A fragment showing the merchant referral link with share and open actions.
 */
public class ReferMerchantFragment extends Fragment {


    /**
     * The fragment argument representing the itemList ID that this fragment represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    public static final String TAG = "FindClientTag";

    private DummyContent.DummyItem mItem;
    private ProgressBar mProgBar;
    private TextView mErrorTextView;
    private EditText mCellOrEmailEditView;
    private Button mCheckLinkBtn;
    /**
     * Registration token of the saved seller, read in onCreate and again in onCreateView.
     */
    private String mToken;
    private String mPhoneEmail;
    private OnChangeConfPressListener mOnChangeConfPressListener;
    private EditText mLinkET;
    private Button mShareBtn;
    /**
     * Full referral URL used by both buttons; it is set in onCreateView before either listener can
     * run.
     */
    private String mLinkString;

    public void ReferMerchantFragment() {
    }
    public OnChangeConfPressListener getOnChangeConfPressListener() {
        return mOnChangeConfPressListener;
    }

    public void setOnChangeConfPressListener(OnChangeConfPressListener onChangeConfPressListener) {
        this.mOnChangeConfPressListener = onChangeConfPressListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default uncaught-exception handler with one built from the
        // host activity.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));
        mToken = Regi.getInstance(this.getActivity()).getSavedSellerData().getRegistrationToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_refer_merchant, container, false);
        Utils.overrideFonts(getActivity(), rootView.findViewById(R.id.refer_merchant_main_frame), Utils.MAIN_FONT);
        Utils.overrideFonts(getActivity(), rootView.findViewById(R.id.attract_cust_text1_tv), Utils.BOLD_FONT);

        mLinkET = (EditText) rootView.findViewById(R.id.refer_merchant_link_et);

//      make link
        mToken = Regi.getInstance(this.getActivity()).getSavedSellerData().getRegistrationToken();
        // String concatenation turns a null token into the text "null", so a link is always built.
        mLinkString = "https://api.referral-host.example/refer_merchant?t=" + mToken;
        mLinkET.setText(mLinkString);
        // The link is focused and fully selected so it can be copied at once.
        mLinkET.requestFocus();
        mLinkET.selectAll();

        //view menu
        getActivity().openContextMenu(mLinkET);

        mShareBtn = (Button) rootView.findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends the link as plain text through a chooser. Any exception from the
                    // launch is swallowed, so a failed share does nothing.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mLinkString);
                    startActivity(Intent.createChooser(shareIntent, "Please choose media to share this link"));
                } catch (Exception e) {
                }
            }
        });

        mCheckLinkBtn = (Button) rootView.findViewById(R.id.check_link_btn);
        mCheckLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link in whichever app handles ACTION_VIEW for an https URL.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mLinkString));
                startActivity(i);
            }
        });

        return rootView;
    }


    /**
     * Implemented by ReferMerchantActivity, which opens the seller data screen from onChangeConf.
     */
    public interface OnChangeConfPressListener {
        public void onChangeConf();
    }
}
