package com.jalnevo.loyalty;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalnevo.loyalty.businessClasses.GoogleAnltcs;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.Arrays;

/**
 * Fourth registration wizard step: short code, Facebook page, slogan, description and the minimum
 * time between punches.
 */
public class RegWiz4nFragment extends RegWizFragment 
							  implements RegWizFragmentInterface {
	public static final String TAG = "RegWiz4Tag";

	private ToolTipRelativeLayout mToolTipFrameLayout;
	private ToolTipView mToolTipView;

	private View mShortCodeTTBtn;
	private View mFacebookPageTTBtn;
	private View mBusinessSloganTTBtn;
	private View mBusinessDescTTBtn;
	private View mTimeBetweenPunchesTTBtn;
	private EditText mShortCodeET;
	private EditText mFBPageET;
	private EditText mBusinessSloganET;
	private EditText mBusinessDescET;
	private Spinner mTimeBetweenPunchesSpinner;
	String[] mTimeBetweenPunchesEntriesList   ;
 	String[] mTimeBetweenPunchesValuesList    ;

	private TextWatcher mTheTextWatcher;
	private static final int REQUEST_PATH = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            				 Bundle savedInstanceState) {
		// Every time this view is built, this replaces the default uncaught exception handler for
		// all threads in the process.
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this.getActivity()));	

		View v = inflater.inflate(R.layout.fragment_wiz_reg4n, container, false);
		GoogleAnltcs.sendDataToGooleAnalytics(this.getActivity(), "RegWiz4");

		// Keeps the soft keyboard hidden when the step opens, so the spinner and tooltip buttons
		// stay visible.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.mToolTipFrameLayout = (ToolTipRelativeLayout) v.findViewById(R.id.activity_main_tooltipframelayout);
		// Touching the tooltip layout closes any open tooltip. Returning false lets the touch
		// still reach the views underneath.
		this.mToolTipFrameLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RegWiz4nFragment.this.removeToolTop();
				return false;
			}
		 });

		this.mShortCodeTTBtn = v.findViewById(R.id.wiz4_shortcode_tt_btn);
		this.mShortCodeTTBtn.setOnClickListener(this);
		// The tag holds the help text, so the shared onClick handler can show the tooltip for
		// whichever button was pressed.
		this.mShortCodeTTBtn.setTag(this.getString(R.string.wiz4_pin_help));
		this.mFacebookPageTTBtn = v.findViewById(R.id.wiz4_facebookpage_tt_btn);
		this.mFacebookPageTTBtn.setOnClickListener(this);
		this.mFacebookPageTTBtn.setTag(this.getString(R.string.wiz4_fb_help));
		this.mBusinessSloganTTBtn = v.findViewById(R.id.wiz4_business_slogan_tt_btn);
		this.mBusinessSloganTTBtn.setOnClickListener(this);
		this.mBusinessSloganTTBtn.setTag(this.getString(R.string.wiz4_slogan_help));
		this.mBusinessDescTTBtn = v.findViewById(R.id.wiz4_business_desc_tt_btn);
		this.mBusinessDescTTBtn.setOnClickListener(this);
		this.mBusinessDescTTBtn.setTag(this.getString(R.string.wiz4_desc_help));
		this.mTimeBetweenPunchesTTBtn = v.findViewById(R.id.wiz4_time_between_punches_tt_btn);
		this.mTimeBetweenPunchesTTBtn.setOnClickListener(this);
		this.mTimeBetweenPunchesTTBtn.setTag(this.getString(R.string.wiz4_min_time_help));


		this.mShortCodeET = (EditText) v.findViewById(R.id.wiz4_short_code_et);
		this.mFBPageET = (EditText) v.findViewById(R.id.wiz4_facebook_page_et);
		this.mBusinessSloganET = (EditText) v.findViewById(R.id.wiz4_businnes_slogan_et);
		this.mBusinessDescET = (EditText) v.findViewById(R.id.wiz4_businnes_desc_et);
 		this.mTimeBetweenPunchesSpinner = (Spinner) v.findViewById(R.id.wiz4_time_between_punches_spinner);
		// The entries and values arrays are parallel. A spinner position indexes both, so they
		// must stay the same length and order.
		this.mTimeBetweenPunchesEntriesList = this.getActivity().getResources().getStringArray(R.array.wiz_time_between_punches_entries);
	 	this.mTimeBetweenPunchesValuesList   = this.getActivity().getResources().getStringArray(R.array.wiz_time_between_punches_values);
	 	
		// Position 3 is the default choice. It is overwritten by fillForm only when the saved
		// value appears in the values array.
		mTimeBetweenPunchesSpinner.setSelection(3);
		
    	// The watcher is added here, so setTextWatcher has to be called before the view is
    	// created. If it is still null at this point, no watcher is attached.
    	this.mFBPageET.addTextChangedListener(this.mTheTextWatcher);
    	this.mShortCodeET.addTextChangedListener(this.mTheTextWatcher);

    	this.clearErrors();
         return v;
    }
    
	/**
	 * Called to run the operation
	 */
	public void runOperation() {
	}
    
	/**
	 * Called to check if validation is valid 
	 * Only subclasses know how to fill the correct information from their business logic
	 * Any errors set on the view fields will not be removed
	 */
	public boolean isValid() {
		// Both fields are optional. Empty text passes, and only non-empty text is checked. "000"
		// is the stored form of "no short code", so it is not accepted as a code.
		boolean theRetCode = true;

		String theFbPageURL = this.mFBPageET.getText().toString();
		if ( !theFbPageURL.equals("") &&
			 !URLUtil.isValidUrl(theFbPageURL) ) {
			theRetCode = false;
	    }
			
		String theShortCode = this.mShortCodeET.getText().toString();
		if ( !theShortCode.equals("") &&
			 ( theShortCode.length() != 3 || theShortCode.equals("000") ) ) {
			theRetCode = false;
		}
		 
	    return theRetCode;
	}
	
	/**
	 * Called to check/display errors if validation is not valid 
	 * Only subclasses know how to fill the correct information from their business logic
	 * Any errors set on the view fields will not be removed
	 */
	public void displayErrors() {
		// Focus goes to the first invalid field in screen order. The Facebook URL comes before the
		// short code.
		boolean theFirstInvalidView = false;

		String theFbPageURL = this.mFBPageET.getText().toString();
		if ( !theFbPageURL.equals("") &&
			 !URLUtil.isValidUrl(theFbPageURL) ) {
		    this.mFBPageET.setError(this.getString(R.string.wiz4_fb_error));
			theFirstInvalidView = true;
			this.mFBPageET.requestFocus();
	    }
			
		String theShortCode = this.mShortCodeET.getText().toString();
		if ( !theShortCode.equals("") &&
			 theShortCode.length() != 3 ) {
		    this.mShortCodeET.setError(this.getString(R.string.wiz4_pin_error));
			if ( !theFirstInvalidView ) {
				this.mShortCodeET.requestFocus();
			}
		} else if ( theShortCode.equals("000") ) {
		    this.mShortCodeET.setError(this.getString(R.string.wiz4_000_pin_error));
			if ( !theFirstInvalidView ) {
				this.mShortCodeET.requestFocus();
			}
		}
	}
	
	/**
	 * Called to fill the form from the sellerData
	 * Only subclasses know how to fill the correct information from their business logic
	 */
	protected void fillForm( SellerData sellerData ) {
		// "000" is the stored form of "no short code", so it is shown as an empty field.
		if ( sellerData.getShortCode().equals("000") ) {
			this.mShortCodeET.setText("");
		} else {
			this.mShortCodeET.setText(sellerData.getShortCode());
		}
		 			
		this.mFBPageET.setText(sellerData.getRedirectionFBPageURI());
		this.mBusinessSloganET.setText(sellerData.getBusinessDescriptionShort());
		this.mBusinessDescET.setText(sellerData.getBusinessDescriptionLong());
		
		// A saved minutes value not found in the values array leaves the spinner where it was, for
		// example at the default position 3.
		if ( Arrays.asList(mTimeBetweenPunchesValuesList).contains(String.valueOf(sellerData.getMinutsBetweenChckins())) ) {
			this.mTimeBetweenPunchesSpinner.setSelection(
				Arrays.asList(
					mTimeBetweenPunchesValuesList
					).indexOf(String.valueOf(sellerData.getMinutsBetweenChckins())));
		}
	}

	/**
	 * Called to save the form fields to the sellerData
	 * Only subclasses know how to fill the correct information from their business logic
	 */
	protected void fillSellerData( SellerData sellerData ) {
		 // An empty short code is saved as "000", the reverse of the mapping in fillForm.
		 if ( this.mShortCodeET.getText().toString().equals("") ) {
			sellerData.setShortCode("000");
		} else {
			sellerData.setShortCode(this.mShortCodeET.getText().toString());
		}			

		sellerData.setRedirectionFBPageURI(this.mFBPageET.getText().toString());
		sellerData.setBusinessDescriptionShort(this.mBusinessSloganET.getText().toString());
		sellerData.setBusinessDescriptionLong(this.mBusinessDescET.getText().toString());

		// The selected position is mapped through the values array, not the display entries, and
		// parsed as whole minutes.
		sellerData.setMinutsBetweenChckins(Integer.parseInt(mTimeBetweenPunchesValuesList[this.mTimeBetweenPunchesSpinner.getSelectedItemPosition()]));
	}
	
	/**
	 * Called to clear error messages
	 */
	protected void clearErrors() {
		// Clear up the errors
		this.mFBPageET.setError(null);
		this.mShortCodeET.setError(null);
	}

	/**
	 * Accessor for the activities tooltip 
	 */
	public ToolTipView getToolTipView() {
		return this.mToolTipView;
	}
	
	/**
	 * Accessor for the activities tooltip 
	 */
	public  void setToolTipView( ToolTipView theToolTip ) {
		this.mToolTipView = theToolTip;
	}

	/**
	 * Accessor for the activitys working frame layout
	 */
	public ToolTipRelativeLayout getToolTipFrameLayout() {
		return this.mToolTipFrameLayout;
	}
	
	/**
	 * Accessor for the activities text watcher 
	 */
	public TextWatcher getTextWatcher() {
		return this.mTheTextWatcher;
	}

	/**
	 * Setter for the activities text watcher 
	 */
	public void setTextWatcher( TextWatcher theTextWatcher ) {
		this.mTheTextWatcher = theTextWatcher;
	}
	
	public String getTheTag() {
		return RegWiz4nFragment.TAG;
	}
}
