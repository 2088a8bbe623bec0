package com.jalnevo.loyalty;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.GoogleAnltcs;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.components.MyNumPick;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.regex.Pattern;

/**
 * Second wizard step: reward slogan, the reward itself and the number of punches needed, which can
 * be 2 to 20.
 */
public class RegWiz2nFragment extends RegWizFragment implements RegWizFragmentInterface {
	
	public static final String TAG = "RegWiz2Tag";
	
	//These are the "top" form items.
	private EditText mSloganET;
	private EditText mTheRewardET;
	private MyNumPick mNumPunchesNP;
	private TextView mNumPunchesTV;
	//tooltipbuttons for this form
	private View mNumPunchesTTBtn;
	private View mSloganTTBtn;
	private View mTheRewardTTBtn;
	
		//tool tip 
	private ToolTipView mToolTipView;
	private ToolTipRelativeLayout mToolTipFrameLayout;
	private TextWatcher mTheTextWatcher;
	

	// remembering the former slogan,
	// in order to replace it when
	// the number of punched changes.
	protected String mUserSlogan; 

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
			
		View rootView = inflater.inflate(R.layout.fragment_wiz_reg2n, container, false);
		
		//set up analytics
		GoogleAnltcs.sendDataToGooleAnalytics(getActivity(), "RegWiz2");

		// keep the onscreen keyboard hidden when the form opens.
	    getActivity().getWindow().setSoftInputMode(
	               WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		
		mToolTipFrameLayout = (ToolTipRelativeLayout) rootView
				.findViewById(R.id.activity_main_tooltipframelayout);

		mToolTipFrameLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				removeToolTop();

				return false;
			}
		});	
	
		// i prefer to set this here for convenience.
 		mNumPunchesTTBtn = rootView
				.findViewById(R.id.wiz2_numpunches_tt_btn);  
 		
		mNumPunchesTTBtn.setOnClickListener(this);
		mNumPunchesTTBtn.setTag(getString(R.string.wiz2_num_punches_help)); 

		mSloganTTBtn = rootView
				.findViewById(R.id.wiz2_slogan_tt_btn);  
		
		mSloganTTBtn.setOnClickListener(this);
		mSloganTTBtn.setTag(getString(R.string.wiz2_slogan_help));
		
		mTheRewardTTBtn = rootView
				.findViewById(R.id.wiz2_thereward_tt_btn);  
		
		mTheRewardTTBtn.setOnClickListener(this);
		mTheRewardTTBtn.setTag(getString(R.string.wiz2_reward_help));

 		
 		//edittexts
 		mSloganET = (EditText) rootView
				.findViewById(R.id.wiz2_slogan_et);

		// start with the default slogan text.
	 	mSloganET.setText(getString(R.string.wiz2_pc_slogan_text));
		   	
		mTheRewardET = (EditText) rootView
				.findViewById(R.id.wiz2_the_reward_et);
	    
		mNumPunchesNP = (MyNumPick) rootView
				.findViewById(R.id.wiz2_num_punches_np);
		
		// The default goal is 9 punches, within the range 2 to 20.
		mNumPunchesNP.setMaxVal(20);
		mNumPunchesNP.setMinVal(2);
		mNumPunchesNP.setVal(9);

		mNumPunchesNP.setOnChangeListener(new MyNumPick.OnChangedListener() {

			@Override
			public void onChanged(int val) {

				String currentSlogan = mSloganET.getText().toString();

				// make sure that the slogan text was automatically
				// generated and not overwritten by the user:
				// check matching of the current slogen to the
				// default one.
				String expr = getString(R.string.wiz2_buy_get_1_free);

				// wiz2_buy_get_1_free is treated as a regular expression that must match the whole
				// slogan. A slogan the user has edited will not match, so it is left alone.
				if (Pattern.matches(expr, currentSlogan)) {
					// create default slogan.
					mUserSlogan = getDefaultSlogen(val);
					// replace it.
					mSloganET.setText(mUserSlogan);
				}
				// Else: don't replace a thing,
				// the user's own slogan is kept.
			}
		});
		
		clearErrors();
		
		//one text watcher for everything. 
		mSloganET.addTextChangedListener(mTheTextWatcher);
		mTheRewardET.addTextChangedListener(mTheTextWatcher);
		
		return rootView;
	}

	// formats the slogen to a string,
	// using a given number.
	private String getDefaultSlogen(int val) {
		// Fills the punch count into the wiz2_buy_int_get_1_free format string. For example, 9
		// goes in wherever that string has its number.
		String defaultSlogen = String.format(
				getString(R.string.wiz2_buy_int_get_1_free), val);
		return defaultSlogen;
	}

	@Override
	public boolean isValid() {
		
		//if nothing's there, by default these checks are false.
		if (mSloganET.getText().toString().equals("")) { return false;	}

		if (mTheRewardET.getText().toString().equals("")) {	return false; }

		return true;
		
	}

	@Override
	public void displayErrors() {
		
		boolean focusTaken = false;
		
		// Marks every empty field, and focus goes to the first one.
		if (mSloganET.getText().toString().equals("")){
			mSloganET.setError(getString(R.string.wiz2_slogan_hint));
			focusTaken = true;
			mSloganET.requestFocus();
		}
		
		if (mTheRewardET.getText().toString().equals("")){
			mTheRewardET.setError(getString(R.string.wiz2_reward_hint));
			if (!focusTaken){
				mTheRewardET.requestFocus();
				focusTaken = true;
			}
		}
		
	}

	@Override
	public void runOperation() {
		// no operation
		
	}

	@Override
	protected void clearErrors() {
		mSloganET.setError(null);
		mTheRewardET.setError(null);
 	}


	@Override
	protected void fillForm(SellerData theSellerData) {
		mSloganET.setText(theSellerData.getRewardSlogan());
		mTheRewardET.setText(theSellerData.getRewardForGoal());
		// The points goal is read as a float string and truncated, so "9.0" becomes 9. A null or
		// non-numeric value throws here, and nothing in this method catches it.
		mNumPunchesNP.setVal(Float.valueOf(theSellerData.getPointsGoal()).intValue());

	}

	@Override
	protected void fillSellerData(SellerData theSellerData) {
		// The punch count is saved as an integer string such as "9", which fillForm reads back
		// through Float.
		theSellerData.setPointsGoal(String.valueOf(mNumPunchesNP.getVal()));		
		theSellerData.setRewardSlogan(mSloganET.getText().toString());
		theSellerData.setRewardForGoal(mTheRewardET.getText().toString());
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
	public TextWatcher getTextWatcher() {
		return mTheTextWatcher;
	}

	@Override
	public void setTextWatcher(TextWatcher theTextWatcher) {
		mTheTextWatcher = theTextWatcher;
		
	}



}
