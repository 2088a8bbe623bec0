/*
 * Collects the business name, street address, phone, city, state, ZIP and country for the first
 * registration wizard step, and moves them between the form and a SellerData object. onCreateView
 * finds the views, wires the tooltip buttons and the shared text watcher, and preselects the
 * country from the device locale or, failing that, the SIM. isValid and displayErrors apply the
 * same required-field rules, with state required only for country codes CA and US, and clearErrors
 * removes the markers. fillForm copies a SellerData into the fields and fillSellerData copies them
 * back, with the country mapped by spinner position through the country_list_entry_values array.
 */
package com.jalnevo.loyalty;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalnevo.loyalty.businessClasses.GoogleAnltcs;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.Arrays;

public class RegWiz1nFragment extends RegWizFragment implements RegWizFragmentInterface {
	
	public static final String TAG = "RegWiz1Tag";
	
	//views
	private EditText mBusinessNameET;
	private EditText mBusinessAddrET;
	private EditText mBusinessPhoneET;
	private EditText mBusinessCityET;
	private EditText mBusinessStateET;
	private EditText mBusinessZipET;
	
	private Spinner mCountrySpinner;
	
	private View mBusinessNameTTBtn;
	private View mBusinessAddressTTBtn;
	private View mBusinessPhoneTTBtn;
	
	//tool tip
	private ToolTipView mToolTipView;
	private ToolTipRelativeLayout mToolTipFrameLayout;
	/**
	 * Shared watcher supplied through setTextWatcher; it is added to the six text fields in
	 * onCreateView, so it has to be set before the view is built.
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
	public ToolTipView getToolTipView() {
		return mToolTipView;
	}

	@Override
	public void setToolTipView(ToolTipView mToolTipView) {
		this.mToolTipView = mToolTipView;
	}

	@Override
	public ToolTipRelativeLayout getToolTipFrameLayout() {
		return mToolTipFrameLayout;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//the first line of creating an activity / fragment
		// in case it had an error during create time. 
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));
			
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_wiz_reg1n, container, false);
		
		//set up analytics
		GoogleAnltcs.sendDataToGooleAnalytics(getActivity(), "RegWiz1");
		

		
		// keep the onscreen keyboard hidden when the form opens.
	    getActivity().getWindow().setSoftInputMode(
	               WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
	    // Container for tooltips, exposed through getToolTipFrameLayout; any touch on it removes a
	    // tooltip that is showing.
	    mToolTipFrameLayout = (ToolTipRelativeLayout) rootView
				.findViewById(R.id.activity_main_tooltipframelayout);
		
		mToolTipFrameLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				removeToolTop();
				// Returning false leaves the touch unconsumed, so the views under the container
				// still receive it.
				return false;
			}
			
		});
		
	    // i prefer to set this here for convenience.
 		mBusinessNameTTBtn = rootView
				.findViewById(R.id.wiz1_businnes_name_tt_btn);  

 		// Clicks on each tooltip button go to this fragment, and the button's help string is
 		// carried as the view's tag.
 		mBusinessNameTTBtn.setOnClickListener(this);
 		mBusinessNameTTBtn.setTag(getString(R.string.wiz1_b_name_help)); 
		   		
 		mBusinessAddressTTBtn = rootView
				.findViewById(R.id.wiz1_businnes_address_tt_btn);  
 		mBusinessAddressTTBtn.setOnClickListener(this);
 		mBusinessAddressTTBtn.setTag(getString(R.string.wiz1_b_addr_help));

 		mBusinessPhoneTTBtn = rootView
				.findViewById(R.id.wiz1_businnes_phone_tt_btn);  
 		mBusinessPhoneTTBtn.setOnClickListener(this);
 		mBusinessPhoneTTBtn.setTag(getString(R.string.wiz1_b_phone_help));
 		
 		mBusinessNameET = (EditText) rootView
				.findViewById(R.id.wiz1_businnes_name_et);
 		
 		mBusinessAddrET = (EditText) rootView
				.findViewById(R.id.wiz1_businnes_addr_et);
	    
 		mBusinessPhoneET = (EditText) rootView
				.findViewById(R.id.wiz1_businnes_phone_et);
		
 		mBusinessCityET = (EditText) rootView
				.findViewById(R.id.wiz1_businnes_city_et);
		
 		mBusinessStateET = (EditText) rootView
				.findViewById(R.id.wiz1_businnes_state_et);
		
		mBusinessZipET = (EditText) rootView
				.findViewById(R.id.wiz1_businnes_zip_et);

		mCountrySpinner = (Spinner) rootView
				.findViewById(R.id.wiz1_country_spinner);
		// Fallback position, kept when neither the locale nor the SIM yields a country that is
		// found in the list.
		mCountrySpinner.setSelection(249); //Hard coded default selection
		
		
		// Runs only after every EditText has been found, because it calls setError on each of
		// them.
		clearErrors();
		
		//one text watcher for everything. 
		mBusinessNameET.addTextChangedListener(mTheTextWatcher);
		mBusinessAddrET.addTextChangedListener(mTheTextWatcher);
		mBusinessPhoneET.addTextChangedListener(mTheTextWatcher);
		mBusinessStateET.addTextChangedListener(mTheTextWatcher);
		mBusinessCityET.addTextChangedListener(mTheTextWatcher);
		mBusinessZipET.addTextChangedListener(mTheTextWatcher);
	

	    //Try to guess some things for the user.
		try {
			// Prefers the country of the current locale configuration over the SIM value.
			String countryCode = getActivity().getResources().getConfiguration().locale
					.getCountry();

			// the locale may have no country
			if (countryCode.equals(""))
				//this will be the sim card value. 
				countryCode = ((TelephonyManager) getActivity().getSystemService(
						Context.TELEPHONY_SERVICE)).getSimCountryIso();
			
			if (!countryCode.equals("")) //if still empty, just skip
			{
				// Upper-cased so that a lowercase ISO value such as "us" becomes "US" and can
				// match the list entries.
				countryCode = countryCode.toUpperCase(); 
				String[] countryCodes = getActivity().getResources()
						.getStringArray(R.array.country_list_entry_values);

				// Example: if "US" sits at index 3 of the array, the spinner moves to position 3.
				// The array order must match the spinner's entries for a position to mean the same
				// country.
				if (Arrays.asList(countryCodes).contains(countryCode)) {
					// The countryCode can be an invalid country code,
					// and so it won't be in the list. It's ok to
					// keep the default in this case, don't consider an
					// error
					mCountrySpinner.setSelection(Arrays.asList(countryCodes)
							.indexOf(countryCode));
				}
			}//end if
			
		} catch (Resources.NotFoundException e) {
			// A missing string array only skips the guess, and the default selection stays.
			e.printStackTrace();
		}
				
		return rootView;
	}

	/**
	 * Requires a non-empty name, address, phone, city and ZIP. Whitespace-only text still passes,
	 * because only the empty string fails. State is checked only for CA and US, so with FR
	 * selected an empty state is still valid.
	 */
	@Override
	public boolean isValid() {
		if (mBusinessNameET.getText().toString().equals("")){
			return false;
		}
		
		if (mBusinessAddrET.getText().toString().equals("")){
			return false;
		}
		
		if (mBusinessPhoneET.getText().toString().equals("")){
			return false;
		}


		
		
		// The spinner position indexes the value array directly to get the country code.
		String theCountryCode = getActivity().getResources()
				.getStringArray(R.array.country_list_entry_values)[mCountrySpinner
				.getSelectedItemPosition()];
		
		
		
		if (theCountryCode.equals("CA") || theCountryCode.equals("US")) {
			if (mBusinessStateET.getText().toString().equals("")){
				return false;
			}
		}
						
		
		if (mBusinessCityET.getText().toString().equals("")){
			return false;
		}
		
		if (mBusinessZipET.getText().toString().equals("")){
			return false;
		}
		
		return true;
	}

	/**
	 * Checks the fields in the order name, address, phone, city, state, ZIP. Every empty field
	 * gets its hint as error text, and focusTaken lets only the first of them take focus. Example:
	 * if the address and ZIP are both empty, both are marked but focus lands on the address.
	 */
	@Override
	public void displayErrors() {
		
		// marks every empty field, focus goes to the first one.
        
		boolean focusTaken = false;
		
		if (mBusinessNameET.getText().toString().equals("")){
			mBusinessNameET.setError(getString(R.string.wiz1_b_name_hint));
			mBusinessNameET.requestFocus();
			focusTaken = true;
		}
		
		if (mBusinessAddrET.getText().toString().equals("")){
			mBusinessAddrET.setError(getString(R.string.wiz1_b_addr_hint));
			if (!focusTaken){
				mBusinessAddrET.requestFocus();
				focusTaken = true;
			}
		}
		
		if (mBusinessPhoneET.getText().toString().equals("")){
			mBusinessPhoneET.setError(getString(R.string.wiz1_b_phone_hint));
			if (!focusTaken){
				mBusinessPhoneET.requestFocus();
				focusTaken = true;
			}
		}
		

		
		
		if (mBusinessCityET.getText().toString().equals("")){
			mBusinessCityET.setError(getString(R.string.wiz1_b_city_hint));
			if (!focusTaken){
				mBusinessCityET.requestFocus();
				focusTaken = true;
			}
		}
		
		
		String theCountryCode = getActivity().getResources()
				.getStringArray(R.array.country_list_entry_values)[mCountrySpinner
				.getSelectedItemPosition()];
		
		// State is flagged only when the selected code is CA or US, which matches isValid.
		if (theCountryCode.equals("CA") || theCountryCode.equals("US")) {
			if (mBusinessStateET.getText().toString().equals("")) {
				mBusinessStateET.setError(getString(R.string.wiz1_b_state_hint));
				if (!focusTaken) {
					mBusinessStateET.requestFocus();
					focusTaken = true;
				}
			}
		}
		
		
		if (mBusinessZipET.getText().toString().equals("")){
			mBusinessZipET.setError(getString(R.string.wiz1_b_zip_hint));
			if (!focusTaken){
				mBusinessZipET.requestFocus();
				focusTaken = true;
			}
		}
		
	}

	

	/**
	 * Passing null removes any error marker from each text field; the spinner is left untouched.
	 */
	@Override
	protected void clearErrors() {
		mBusinessNameET.setError(null);
		mBusinessAddrET.setError(null);
		mBusinessPhoneET.setError(null);
		mBusinessStateET.setError(null);
		mBusinessCityET.setError(null);
		mBusinessZipET.setError(null);
	}

	/*
	 * Fill the form with data from the SellerData object.
	 */	
	@Override
	protected void fillForm(SellerData theSellerData){
		
		// A null SellerData leaves the form as it is.
		if (theSellerData == null){return;} //safety first
		
		mBusinessNameET.setText(theSellerData.getBusinessName());
		mBusinessAddrET.setText(theSellerData.getBusinessAddress1());
		mBusinessPhoneET.setText(theSellerData.getBusinessPhone());
		
		mBusinessStateET.setText(theSellerData.getBusinessState());
		mBusinessCityET.setText(theSellerData.getBusinessCity());
		mBusinessZipET.setText(theSellerData.getBusinessZipCode());
		

		// The country code may not be in our list;
		// in that case just leave the spinner at its current selection.
		String[] countryCodes = getActivity().getResources()
				.getStringArray(R.array.country_list_entry_values);

		// The stored code is compared as it is, without the upper-casing used for the locale
		// guess, so a lowercase code leaves the spinner at its current position.
		if (Arrays.asList(countryCodes).contains(
				theSellerData.getBusinessCountryCode())) {
			mCountrySpinner.setSelection(Arrays.asList(countryCodes).indexOf(
					theSellerData.getBusinessCountryCode()));
		}

	}

	/*
	 * Fill the SellerData object with data from the screen
	 */
	@Override
	protected void fillSellerData(SellerData theSellerData) {
		// Writes every field as plain text, including the state when the country does not require
		// it; empty fields are stored as empty strings.
		theSellerData.setBusinessName(mBusinessNameET.getText().toString());
		theSellerData.setBusinessAddress1(mBusinessAddrET.getText().toString());
		theSellerData.setBusinessPhone(mBusinessPhoneET.getText().toString());

		theSellerData.setBusinessState(mBusinessStateET.getText().toString());
		theSellerData.setBusinessCity(mBusinessCityET.getText().toString());
		theSellerData.setBusinessZipCode(mBusinessZipET.getText().toString());
		// Stores the code at the selected spinner position, so it comes back through fillForm as
		// long as the code is in the list.
		theSellerData.setBusinessCountryCode(getActivity().getResources()
				.getStringArray(R.array.country_list_entry_values)[mCountrySpinner
				.getSelectedItemPosition()]);

	}

	@Override
	public void runOperation() {
		// no operation
		
	}

	@Override
	public TextWatcher getTextWatcher() {
		return mTheTextWatcher;
	}

	/**
	 * Must be called before onCreateView, because the watcher is attached to the fields only
	 * there.
	 */
	@Override
	public void setTextWatcher(TextWatcher theTextWatcher) {
		mTheTextWatcher = theTextWatcher;
		
	}




	

}
