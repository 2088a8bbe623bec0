/*
 * Read-only summary page of the registration wizard. onCreateView binds the text views and the
 * logo image, and fillForm, called by the base class on resume, copies the saved SellerData into
 * them. Along the way it turns the country code into a display name, a "000" short code into blank
 * text, and the minutes between check-ins into hours and minutes. Editing, validation, the run
 * step and the tooltip hooks do nothing here, so the base class's tooltip and text watcher logic
 * have no effect on this page.
 */
package com.jalnevo.loyalty;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.GoogleAnltcs;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.Arrays;

public class RegWizInfoFragment extends RegWizFragment implements RegWizFragmentInterface
{
	public static final String TAG = "RegWizInfoTag";

	////////////////////////text views
	private TextView mBusinessNameTV;
	private TextView mBusinessAddrTV;
	private TextView mBusinessPhoneTV;
	private TextView mBusinessStateTV;
	private TextView mBusinessCityTV;
	private TextView mBusinessZipTV;
	private TextView mCountryTV;
	private TextView mNumPunchesTV;
	private TextView mTheRewardTV;
	private TextView mSloganTV;
	private TextView mRewardRemarkTV;
	private TextView mRewardForRegTV;
	private TextView mRewardForPostTV;
	private TextView mRewardForRefTV;
	private TextView mRewardForReferredTV;
	private TextView mTimeBetweenPunches;
	private TextView mShortCode;
	private TextView mFacebookPage;
	private TextView mBusinessSlogan;
	private TextView mBusinessDesc;
	
	private ImageView mLogoIV;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));
		
		View view = inflater.inflate(R.layout.fragment_wiz_reg_info,container, false);
		GoogleAnltcs.sendDataToGooleAnalytics(getActivity(), "RegWizInfo");
		
		// The header shows only when the host's class is exactly ItemListActivity; a subclass of
		// it gets the header hidden.
		if(getActivity().getClass().equals(ItemListActivity.class))
		{
			view.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		}
		else
		{
			view.findViewById(R.id.header_layout).setVisibility(View.GONE);
		}

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		/////////////get text view
		mBusinessNameTV = (TextView)view.findViewById(R.id.wizi_businnes_name_tv);
		mBusinessAddrTV = (TextView)view.findViewById(R.id.wizi_businnes_addr_tv);
		mBusinessPhoneTV = (TextView)view.findViewById(R.id.wizi_businnes_phone_tv);
		mBusinessStateTV = (TextView)view.findViewById(R.id.wizi_businnes_state_tv);
		mBusinessCityTV = (TextView)view.findViewById(R.id.wizi_businnes_city_tv);
		mBusinessZipTV = (TextView)view.findViewById(R.id.wizi_businnes_zip_tv);
		mCountryTV = (TextView)view.findViewById(R.id.wizi_country_tv);
		mNumPunchesTV = (TextView)view.findViewById(R.id.wizI_num_punches_tv);
		mTheRewardTV = (TextView)view.findViewById(R.id.wizi_the_reward_tv);
		mSloganTV = (TextView)view.findViewById(R.id.wizi_slogan_tv);
		mRewardRemarkTV = (TextView)view.findViewById(R.id.wizi_reward_remark_tv);
		mRewardForRegTV = (TextView)view.findViewById(R.id.wizi_reward_reg_tv);
		mRewardForPostTV = (TextView)view.findViewById(R.id.wizi_reward_post_tv);
		mRewardForRefTV = (TextView)view.findViewById(R.id.wizi_reward_referring_tv);
		mRewardForReferredTV = (TextView)view.findViewById(R.id.wizi_reward_referred_tv);
		mTimeBetweenPunches = (TextView)view.findViewById(R.id.wizi_time_between_punches_hour_tv);
		mShortCode = (TextView)view.findViewById(R.id.wizi_short_code_tv);
		mFacebookPage = (TextView)view.findViewById(R.id.wizi_facebook_page_tv);
		mBusinessSlogan = (TextView)view.findViewById(R.id.wizi_businnes_slogan_tv);
		mBusinessDesc = (TextView)view.findViewById(R.id.wizi_businnes_desc_tv);

		mLogoIV = (ImageView)view.findViewById(R.id.wizi_logo_iv);
		return view;
	}

	@Override
	protected void fillForm(SellerData sellerData)
	{
		// Nothing is filled until saved data exists; the views keep their layout defaults.
		if(sellerData == null)
		{
			return;
		}
		
		mBusinessNameTV.setText(sellerData.getBusinessName());
		
		mBusinessAddrTV.setText(sellerData.getBusinessAddress1());
		
		mBusinessPhoneTV.setText(sellerData.getBusinessPhone());
		
		mBusinessStateTV.setText(sellerData.getBusinessState());
		
		mBusinessCityTV.setText(sellerData.getBusinessCity());
		
		mBusinessZipTV.setText(sellerData.getBusinessZipCode());

		// The two arrays are parallel: the index of the country code in the values array selects
		// the name in the entries array, so a code at index 3 shows entry 3. An unknown code
		// leaves the country text as it was.
		String[] valueArray = getActivity().getResources().getStringArray(R.array.country_list_entry_values);
		
		String[] entriesArray = getActivity().getResources().getStringArray(R.array.country_list_entries);
		
		if(Arrays.asList(valueArray).contains(sellerData.getBusinessCountryCode()))
		{
			mCountryTV.setText(entriesArray[Arrays.asList(valueArray).indexOf(sellerData.getBusinessCountryCode())]);
		}
		
		mNumPunchesTV.setText(sellerData.getPointsGoal());
		
		mTheRewardTV.setText(sellerData.getRewardForGoal());
		
		mSloganTV.setText(sellerData.getRewardSlogan());
		
		mRewardRemarkTV.setText(sellerData.getRewardSloganRemark());
		
		mRewardForRegTV.setText(sellerData.getPointsForRegistration());
		
		mRewardForPostTV.setText(sellerData.getPointsForPost());
		
		mRewardForRefTV.setText(sellerData.getPointsForReferral());
		
		mRewardForReferredTV.setText(sellerData.getPointsForReferredFriend());
		
		// A short code of "000" is displayed as blank.
		if(sellerData.getShortCode().equals("000"))
		{
			mShortCode.setText("");
		}
		else
		{
			mShortCode.setText(sellerData.getShortCode());
		}
		
		mFacebookPage.setText(sellerData.getRedirectionFBPageURI());
		
		mBusinessSlogan.setText(sellerData.getBusinessDescriptionShort());
		
		mBusinessDesc.setText(sellerData.getBusinessDescriptionLong());
		
		
		// Splits the minutes into whole hours and leftover minutes, then picks the wording: 45
		// gives "45 min", 60 gives "1 hour", 90 gives "1 hour & 30 min", 120 gives "2 hours", and
		// 150 gives "2 hours & 30 min".
		int minutesBetweenPunches = sellerData.getMinutsBetweenChckins();
		
		int hoursBetweenPunches = minutesBetweenPunches / 60;
		
		minutesBetweenPunches = minutesBetweenPunches % 60;
		
		if(hoursBetweenPunches == 0)
		{
			mTimeBetweenPunches.setText(minutesBetweenPunches + " min");
		}
		else if(hoursBetweenPunches == 1 && minutesBetweenPunches == 0)
		{
			mTimeBetweenPunches.setText("1 hour");
		}
		else if(hoursBetweenPunches == 1)
		{
			mTimeBetweenPunches.setText("1 hour & " + minutesBetweenPunches + " min");
		}
		else if(minutesBetweenPunches == 0)
		{
			mTimeBetweenPunches.setText(hoursBetweenPunches + " hours");
		}
		else
		{
			mTimeBetweenPunches.setText(hoursBetweenPunches + " hours & " + minutesBetweenPunches + " min");
		}

		final String logo = sellerData.getLogoBitmapString();
		
		// An empty logo string leaves the image view untouched. Otherwise the encoded string is
		// kept as the view's tag and decoded into the shown bitmap.
		if(!logo.equals(""))
		{
			mLogoIV.setTag(logo);
			
			mLogoIV.setImageBitmap(Utils.setEncodedImageLogo(logo));
		}
	}//fill form
	
	@Override
	protected void clearErrors()
	{
		
	}
	
	@Override
	protected void fillSellerData(SellerData sellerData)
	{
		////////////do nothing
	}

	@Override
	public String getTheTag()
	{
		return TAG;
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	/**
	 * This page has no run step.
	 */
	@Override
	public void runOperation()
	{
		

	}

	@Override
	public void displayErrors()
	{
		
	}

	/**
	 * Always null, so the base onClick calls addToolTipView, which finds no layout and shows
	 * nothing.
	 */
	@Override
	public ToolTipView getToolTipView()
	{
		return null;
	}

	@Override
	public void setToolTipView(ToolTipView toolTip)
	{
		
	}

	@Override
	public ToolTipRelativeLayout getToolTipFrameLayout()
	{
		return null;
	}

	@Override
	public TextWatcher getTextWatcher()
	{
		return null;
	}

	/**
	 * Discards the watcher the base onCreate passes in.
	 */
	@Override
	public void setTextWatcher(TextWatcher textWatcher)
	{
		
	}
}//~class
