/*
 * Shows one billing program and lets the user pick it. onCreateView reads the program as JSON from
 * the arguments, together with the current program id and the expired and over-quota flags. It
 * parses the program into a PunchCardProgram and passes it to setProgram. setProgram picks colors
 * from the fragment's tag, fills the texts, and shows either a current-plan label or the select
 * button. A press on the select button hands the program's Google SKU to the OnSelectListener.
 */
package com.jalnevo.loyalty;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.PunchCardProgram;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing a single billing program with its features and a
 * select button.
 */
public class BillingProgramFragmentNew extends Fragment {
	public static final String TAG = "ProgramFragmentTag";

	/**
	 * Colored bands found in some layouts only; setProgram checks just the first one for null and
	 * then assumes the other nine are there as well.
	 */
	private LinearLayout mColoredLayout;
	private LinearLayout mColoredLayout1;
	private LinearLayout mColoredLayout2;
	private LinearLayout mColoredLayout3;
	private LinearLayout mColoredLayout4;
	private LinearLayout mColoredLayout5;
	private LinearLayout mColoredLayout6;
	private LinearLayout mColoredLayout7;
	private LinearLayout mColoredLayout8;
	private FrameLayout mColoredLayout9;
	
	
  /**
   * Receives the selected program's Google SKU; when it is null, a press on select does nothing.
   */
  private OnSelectListener mOnSelectListener;

	/**
	 * Set by setProgram; the select button reads its SKU, so a press before setProgram has run
	 * would find it null.
	 */
	private PunchCardProgram mProg;

	private TextView mProgNameTV;

	private TextView mProgPriceTV;

	private TextView mProgDescTV;

	private TextView mCurrentPlanTV;

	private Button mSelectBtn;

	private TextView mMarketingCampTV;

	private TextView mAnalyticsTV;

	/**
	 * Id of the program the seller already has, compared in setProgram against each shown program.
	 */
	private int mCurrentProgId;

	/**
	 * Together with mIsCurrentProgramExceedQuota, decides whether a matching current plan may
	 * still be picked again.
	 */
	private boolean mIsCurrentProgramExpired;

	private boolean mIsCurrentProgramExceedQuota;

	private TextView mNumPunchesTV;

	private TextView mFacebookConnTV;

	/**
	 * Called with the Google SKU of the program whose select button was pressed.
	 */
	public interface OnSelectListener {
		public void onSelect(String itemSellSKU);
	}

	public OnSelectListener getOnSelectListener() {
		return mOnSelectListener;
	}

	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public BillingProgramFragmentNew() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	  // Installs the default uncaught exception handler with the host activity each time a view is
	  // created.
	  Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));
		View root = inflater.inflate(R.layout.fragment_billing_program_new, container,
				false);
		
		
		String programJson = getArguments().getString("PunchCardProgram");
		// The default of -100 applies when no current id is given; a program then counts as
		// current only if its own id is also -100.
		mCurrentProgId = getArguments().getInt("CurrentProgId", -100);
		
		mIsCurrentProgramExpired = getArguments().getBoolean("isCurrentProgramExpired", false);
		mIsCurrentProgramExceedQuota = getArguments().getBoolean("isCurrentProgramExceedQuota", false);

	
		// If the JSON fails to parse, the stack trace is printed and null is passed to the
		// PunchCardProgram constructor.
		JSONObject json = null;
		try {
			json = new JSONObject(programJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PunchCardProgram program = new PunchCardProgram(json);

		Utils.overrideFonts(getActivity(), root.findViewById(R.id.program_main_frame), Utils.MAIN_FONT);
		// Keeps the soft keyboard hidden for the whole host window while this screen is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mProgNameTV = (TextView)root.findViewById(R.id.program_name_tv);
		mProgPriceTV = (TextView)root.findViewById(R.id.program_price_tv);
		mProgDescTV = (TextView) root.findViewById(R.id.program_desc_tv);
		mNumPunchesTV = (TextView) root.findViewById(R.id.program_numpunches_tv);
		mFacebookConnTV = (TextView) root.findViewById(R.id.program_facebook_tv);
		mMarketingCampTV = (TextView) root.findViewById(R.id.program_marketing_campaign_tv);
		mAnalyticsTV = (TextView) root.findViewById(R.id.program_analytics_tv);

		mColoredLayout = (LinearLayout) root.findViewById(R.id.program_colored_layout);
		mColoredLayout1 = (LinearLayout) root.findViewById(R.id.program_colored_layout1);
		mColoredLayout2 = (LinearLayout) root.findViewById(R.id.program_colored_layout2);
		mColoredLayout3 = (LinearLayout) root.findViewById(R.id.program_colored_layout3);
		mColoredLayout4 = (LinearLayout) root.findViewById(R.id.program_colored_layout4);
		mColoredLayout5 = (LinearLayout) root.findViewById(R.id.program_colored_layout5);
		mColoredLayout6 = (LinearLayout) root.findViewById(R.id.program_colored_layout6);
		mColoredLayout7 = (LinearLayout) root.findViewById(R.id.program_colored_layout7);
		mColoredLayout8 = (LinearLayout) root.findViewById(R.id.program_colored_layout8);
		mColoredLayout9 = (FrameLayout) root.findViewById(R.id.program_colored_layout9);		
		mCurrentPlanTV = (TextView) root.findViewById(R.id.program_current_plan_tv);
		mSelectBtn = (Button) root.findViewById(R.id.program_select_btn);
		
		
		mSelectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mProg is already set at this point, because setProgram runs before the view is
				// returned.
				if (mOnSelectListener != null) mOnSelectListener.onSelect(mProg.getGoogleSKU());
			}
		});
		
		setProgram(program);

		return root;
	}

	private void setPrice(String price){
		mProgPriceTV.setText(price);
	}

	public void setName(String newName){
		mProgNameTV.setText(newName);
	}

	private void setMaxUsers(int newMaxUsers) {
        // The capacity string takes the program's user count as its format argument, for example
        // 500.
        mNumPunchesTV.setText(String.format(getString(R.string.billing_prog_capacity), newMaxUsers));
	}

	private void setDesc(String newDesc){
		// The description view is in some layouts only, so a null view is skipped.
		if (mProgDescTV != null) {
			mProgDescTV.setText(newDesc);
		}


	}
	
	/**
	 * Must run after onCreateView has found the views, since it styles them and fills them in. The
	 * fragment needs a non-null tag for the comparisons below. A tag other than progFrag1,
	 * progFrag2 or progFrag3 keeps the layout's own colors but still fills in the program data.
	 */
	public void setProgram(PunchCardProgram newProgram) {
		
		String tag = this.getTag();

		// Each tag maps to one color scheme. For example, progFrag2 makes the name and price dark
		// gray and colors the bands with land_col2.
		if (tag.equals("progFrag1")) {
			mSelectBtn.setBackgroundColor(getResources().getColor(R.color.choose_prog_red));
			mProgNameTV.setTextColor(getResources().getColor(R.color.choose_prog_gray));
			mProgPriceTV.setTextColor(getResources().getColor(R.color.choose_prog_gray));
			if (mColoredLayout != null) {
				mColoredLayout.setBackgroundColor(getResources().getColor(R.color.choose_prog_gray));
				mColoredLayout1.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col1));
				mColoredLayout2.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col1));
				mColoredLayout3.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col1));
				mColoredLayout4.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col1));
				mColoredLayout5.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col1));
				mColoredLayout6.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col1));
				mColoredLayout7.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col1));
				mColoredLayout8.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col1));
				mColoredLayout9.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col1));
			}

		}else if(tag.equals("progFrag2")){
			mSelectBtn.setBackgroundColor(getResources().getColor(R.color.choose_prog_red));
			mProgNameTV.setTextColor(getResources().getColor(R.color.choose_prog_gray_dark));
			mProgPriceTV.setTextColor(getResources().getColor(R.color.choose_prog_gray_dark));
			if (mColoredLayout != null) {
				mColoredLayout.setBackgroundColor(getResources().getColor(R.color.choose_prog_gray_dark));
				mColoredLayout1.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col2));
				mColoredLayout2.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col2));
				mColoredLayout3.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col2));
				mColoredLayout4.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col2));
				mColoredLayout5.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col2));
				mColoredLayout6.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col2));
				mColoredLayout7.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col2));
				mColoredLayout8.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col2));
				mColoredLayout9.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col2));
				
			}
		}else if(tag.equals("progFrag3")){
			// Whether the description view is present decides the button color: red when it exists
			// and black when the layout has none.
			if (mProgDescTV != null) {
				mSelectBtn.setBackgroundColor(getResources().getColor(R.color.choose_prog_red));
			}else{
				mSelectBtn.setBackgroundColor(getResources().getColor(R.color.black));
			}
			mProgNameTV.setTextColor(getResources().getColor(R.color.choose_prog_red));
			mProgPriceTV.setTextColor(getResources().getColor(R.color.choose_prog_red));
			if (mColoredLayout != null) {
				mColoredLayout.setBackgroundColor(getResources().getColor(R.color.choose_prog_red));
				mColoredLayout1.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col3));
				mColoredLayout2.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col3));
				mColoredLayout3.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col3));
				mColoredLayout4.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col3));
				mColoredLayout5.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col3));
				mColoredLayout6.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col3));
				mColoredLayout7.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col3));
				mColoredLayout8.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col3));
				mColoredLayout9.setBackgroundColor(getResources().getColor(R.color.choose_prog_land_col3));
			}
		}
		
		// Stored before the views are filled, so the select button always sends the SKU of the
		// program shown last.
		mProg = newProgram;

		setName(newProgram.getName());
		setPrice(newProgram.getPrice(getActivity()));
		setDesc(newProgram.getDesc());
		setMaxUsers(newProgram.getMaxUsers());
		if (newProgram.isMarketingCampEnable()){
			mMarketingCampTV.setVisibility(View.VISIBLE);
		}else{
			mMarketingCampTV.setVisibility(View.GONE);
		}
		if (newProgram.isAnalyticsEnable()){
			mAnalyticsTV.setVisibility(View.VISIBLE);
		}else{
			mAnalyticsTV.setVisibility(View.GONE);
		}
	
			// The plan counts as current only when the ids match and the plan is neither expired
			// nor over quota. For example, with current id 2, program id 2 and the expired flag
			// true, the select button stays visible so the plan can be bought again. INVISIBLE,
			// not GONE, keeps the space of the hidden view, so the layout does not shift.
			boolean mCurrentPlanFound = mCurrentProgId == newProgram.getProgramId();
			if (mCurrentPlanFound && !mIsCurrentProgramExpired && !mIsCurrentProgramExceedQuota) {
				mCurrentPlanTV.setVisibility(View.VISIBLE);
				mSelectBtn.setVisibility(View.INVISIBLE);
			}else{
				mCurrentPlanTV.setVisibility(View.INVISIBLE);
				mSelectBtn.setVisibility(View.VISIBLE);
			}
	}

}
