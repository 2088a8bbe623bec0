/*
 * Builds the third registration wizard step, where the seller sets the points given for
 * registering, for referring a friend and to the referred friend, plus a remark text. onCreateView
 * wires the tooltip buttons, bounds each of the three MyNumPick pickers to 0 through 20 starting
 * at 0, and adds a button that sets all three to 1. No input is required, so isValid is always
 * true and displayErrors does nothing. fillForm parses the stored strings into picker values, and
 * fillSellerData writes them back as strings.
 */
package com.jalnevo.loyalty;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalnevo.loyalty.businessClasses.GoogleAnltcs;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.components.MyNumPick;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

public class RegWiz3nFragment extends RegWizFragment implements RegWizFragmentInterface {
	
	public static final String TAG = "RegWiz3Tag";

	
	private MyNumPick mRewardRegNP;
	private View mRewardRegTTBtn;
	
	private MyNumPick mRewardReferringNP;
	private View mRewardReferringTTBtn;
	
	private MyNumPick mRewardReferredNP;
	private View mRewardReferredTTBtn;
	
	private EditText mRewardRemarkET;
	private View mRewardRemarkTTBtn;
	

	/**
	 * Tooltip-only button; no input on this form is paired with it.
	 */
	private View mRewardPostTTBtn;
	
	
	private Button mAutoFillBtn;
	private ToolTipView mToolTipView;
	private ToolTipRelativeLayout mToolTipFrameLayout;
	/**
	 * Supplied through setTextWatcher and attached only to the remark field, so it has to be set
	 * before onCreateView.
	 */
	private TextWatcher mTheTextWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public String getTheTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//the first line of creating an activity / fragment
		// in case it had an error during create time. 
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));
		
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_wiz_reg3n, container, false);
		//set up analytics
		GoogleAnltcs.sendDataToGooleAnalytics(getActivity(), "RegWiz3");
		
		// keep the onscreen keyboard hidden when the form opens.
	    getActivity().getWindow().setSoftInputMode(
	               WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mToolTipFrameLayout = (ToolTipRelativeLayout) rootView
				.findViewById(R.id.activity_main_tooltipframelayout);
		
		// Touching the tooltip container removes any tooltip that is showing; returning false lets
		// the touch carry on to the views beneath.
		mToolTipFrameLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				removeToolTop();
				return false;
			}
		});
		
		// i prefer to set this here for convenience.
 		mRewardRemarkTTBtn = rootView
				.findViewById(R.id.wiz3_reward_remark_tt_btn);  
 		// Each tooltip button sends its click to this fragment and carries its help string as the
 		// view's tag.
 		mRewardRemarkTTBtn.setOnClickListener(this);
 		mRewardRemarkTTBtn.setTag(getString(R.string.wiz3_remark_help));
 		
 		mRewardRegTTBtn = rootView
				.findViewById(R.id.wiz3_reward_reg_tt_btn);  
 		mRewardRegTTBtn.setOnClickListener(this);
 		mRewardRegTTBtn.setTag(getString(R.string.wiz3_reg_help));
 		
 		mRewardPostTTBtn = rootView
				.findViewById(R.id.wiz3_reward_post_tt_btn);  
 		mRewardPostTTBtn.setOnClickListener(this);
 		mRewardPostTTBtn.setTag(getString(R.string.wiz3_facebook_app_help));
 		
 		mRewardReferringTTBtn = rootView
				.findViewById(R.id.wiz3_reward_referring_tt_btn);  
 		mRewardReferringTTBtn.setOnClickListener(this);
 		mRewardReferringTTBtn.setTag(getString(R.string.wiz3_referring_help));
 		
 		mRewardReferredTTBtn = rootView
				.findViewById(R.id.wiz3_reward_referred_tt_btn);  
 		mRewardReferredTTBtn.setOnClickListener(this);
 		mRewardReferredTTBtn.setTag(getString(R.string.wiz3_referred_help));

		mRewardRemarkET = (EditText)rootView.findViewById(R.id.wiz3_reward_remark_et);

		mRewardRegNP = (MyNumPick) rootView.findViewById(R.id.wiz3_reward_reg_np);
		mRewardReferringNP = (MyNumPick) rootView.findViewById(R.id.wiz3_reward_referring_np);
		mRewardReferredNP = (MyNumPick) rootView.findViewById(R.id.wiz3_reward_referred_np);
		// Auto fill only sets values; the pickers keep the 0 to 20 bounds set just below.
		mAutoFillBtn = (Button) rootView.findViewById(R.id.wiz3_autofill_btn);
		
		// auto fill sets every reward to one point.
		mAutoFillBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mRewardRegNP.setVal(1);
				mRewardReferringNP.setVal(1);
				mRewardReferredNP.setVal(1);
				
			}});
		
		// Bounds are set before the value. Each picker starts at 0, so a seller who skips this
		// step saves zero points for all three rewards.
		mRewardRegNP.setMinVal(0);
		mRewardRegNP.setMaxVal(20);
		mRewardRegNP.setVal(0);		

		mRewardReferringNP.setMinVal(0);
		mRewardReferringNP.setMaxVal(20);
		mRewardReferringNP.setVal(0);	 
		
		mRewardReferredNP.setMinVal(0);
		mRewardReferredNP.setMaxVal(20);
		mRewardReferredNP.setVal(0);	 
		


		//one text watcher for everything. 
		mRewardRemarkET.addTextChangedListener(mTheTextWatcher);
		
		// Runs after the remark field has been found, because it clears that field's error marker.
		clearErrors();
		
		return rootView;
	}	

	@Override
	public boolean isValid() {
		// Nothing here is required, so the wizard can always move past this step.
		return true;
	}

	@Override
	public void displayErrors() {
		
	}

	@Override
	public void runOperation() {
		// does nothing		
	}


	@Override
	public ToolTipRelativeLayout getToolTipFrameLayout() {
		return mToolTipFrameLayout;
	}

	@Override
	public ToolTipView getToolTipView() {
		return mToolTipView;
	}

	@Override
	public void setToolTipView(ToolTipView theToolTipView) {
		this.mToolTipView=theToolTipView;
	}

	@Override
	protected void fillForm(SellerData theSellerData) {
		
	    	
		// Integer.valueOf throws on null or non-integer text such as "2.5", and the catch logs it
		// and skips the remaining pickers. Example: if the registration points cannot be parsed,
		// the remark is already set, but all three pickers keep their current values.
		try {

			mRewardRemarkET.setText(theSellerData.getRewardSloganRemark());
			
			mRewardRegNP.setVal(Integer.valueOf(theSellerData.getPointsForRegistration()));

			mRewardReferringNP.setVal(Integer.valueOf(theSellerData.getPointsForReferral()));
			
			mRewardReferredNP.setVal(Integer.valueOf(theSellerData.getPointsForReferredFriend()));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void fillSellerData(SellerData theSellerData) {
		
		// Picker values are saved as the strings from getValueString, which fillForm later parses
		// with Integer.valueOf.
		theSellerData.setPointsForRegistration(mRewardRegNP.getValueString());
		theSellerData.setPointsForReferral(mRewardReferringNP.getValueString());
		theSellerData.setPointsForReferredFriend(mRewardReferredNP.getValueString());


		theSellerData.setRewardSloganRemark(mRewardRemarkET.getText().toString());
		

	}

	@Override
	protected void clearErrors() {
		mRewardRemarkET.setError(null);		
	}

	@Override
	public TextWatcher getTextWatcher() {
		return mTheTextWatcher;
	}

	@Override
	public void setTextWatcher(TextWatcher theTextWatcher) {
		mTheTextWatcher = theTextWatcher;
		
	}




}
