/*
 * Shows a seller a share link built from the saved registration token, with buttons to send it
 * through another app or open it in a browser. It also shows a note on how many points a referred
 * friend earns. onCreate reads the token and point count from Regi's saved seller data.
 * onCreateView builds the link and wires the buttons. A press on the change text is handed to the
 * host through OnChangeConfPressListener, which the host must set, including again after the
 * fragment is restored.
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
 * A fragment representing a single Item detail screen. This fragment is either
 * contained in a {@link ItemListActivity} in two-pane mode (on tablets) or a
 * {@link AttractCustActivity} on handsets.
 */
public class AttractCustFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * The host activity adds the fragment under this tag and later finds it by the same tag to
	 * attach its listener again.
	 */
	public static final String TAG = "FindClientTag";

	private DummyContent.DummyItem mItem;
	private EditText mLinkET;
	private String mPhoneEmail;
	private EditText mCellOrEmailEditView;
	private TextView mErrorTextView;

	/**
	 * Set by the host and never by the fragment itself; when it is null, a press on the change
	 * text does nothing.
	 */
	private OnChangeConfPressListener mOnChangeConfPressListener;

	private Button mShareBtn;
	private Button mCheckLinkBtn;

	private String mToken;
	private ProgressBar mProgBar;

	public interface OnChangeConfPressListener {
		public void onChangeConf();
	}

	public OnChangeConfPressListener getOnChangeConfPressListener() {
		return mOnChangeConfPressListener;
	}

	public void setOnChangeConfPressListener(
			OnChangeConfPressListener mOnChangeConfPressListener) {
		this.mOnChangeConfPressListener = mOnChangeConfPressListener;
	}

	/**
	 * Holds the link built in onCreateView; both the share and the check button read it, so it
	 * must be set before either can be pressed.
	 */
	private String mLinkString;

	/**
	 * A value that is not numeric falls back to 0, so a value of "abc" gives 0.
	 */
	private int mPointsForReferredFriend;

	public void AttractCustFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(AttractCustFragment.this.getActivity()));
		Regi reg = Regi.getInstance(getActivity());
		mToken = reg.getSavedSellerData().getRegistrationToken();
		try{
			mPointsForReferredFriend = Integer.valueOf(reg.getSavedSellerData().getPointsForReferredFriend());
		}catch (Exception e) {
			mPointsForReferredFriend = 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_attract_cust, container, false);
		Utils.overrideFonts(getActivity(), rootView.findViewById(R.id.attract_cust_main_frame), Utils.MAIN_FONT);
		mLinkET = (EditText) rootView.findViewById(R.id.attract_cust_link_et);
		// The token is read again here, so the link uses whatever seller data is saved when the
		// view is built.
		mToken = Regi.getInstance(getActivity()).getSavedSellerData().getRegistrationToken();
		mLinkString = "https://api.loyalty.example/online?t=" + mToken;
		mLinkET.setText(mLinkString);
		mLinkET.requestFocus();
		mLinkET.selectAll();

		// The link field already has focus and its text selected, so the context menu opens on it
		// right away.
		getActivity().openContextMenu(mLinkET);
		mShareBtn = (Button) rootView.findViewById(R.id.share_btn);
		mShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception raised while building or starting the chooser is caught and
				// ignored, so the press has no visible effect.
				try{	
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_SUBJECT, "Share");
					share.putExtra(Intent.EXTRA_TEXT, mLinkString);

					startActivity(Intent.createChooser(share, "Please choose media to share this link"));
				}catch (Exception e) {}
			}
		});

		mCheckLinkBtn = (Button) rootView.findViewById(R.id.check_link_btn);
		mCheckLinkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkString));
				startActivity(browserIntent);
			}
		});

		TextView changeRemarkTV = (TextView) rootView.findViewById(R.id.change_remark_tv);
		// Only a count of exactly 1 uses the singular text; every other count, including a
		// fallback 0, is formatted into the plural text.
		if (mPointsForReferredFriend != 1)
			changeRemarkTV.setText(String.format(getString(R.string.attract_customers_text3_m), mPointsForReferredFriend));
		else
			changeRemarkTV.setText(getString(R.string.attract_customers_text3_1));
		
		TextView changeTV = (TextView) rootView.findViewById(R.id.change_tv);
		changeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnChangeConfPressListener != null) mOnChangeConfPressListener.onChangeConf();
			}
		});

		return rootView;
	}
}
