/*
 * Shows the seller terms screen without a title bar, applies the main font and the saved language,
 * and makes the terms and privacy texts respond to link taps.
 */
package com.jalnevo.loyalty;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.jalnevo.loyalty.util.Utils;

public class SellerTermsActivity extends Activity{

	private TextView mTermsTV;
	private TextView mPrivacyTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seller_terms);
		Utils.overrideFonts(this, findViewById(R.id.terms_main_frame), Utils.MAIN_FONT);
		Utils.handleLanguage(this);
		mTermsTV=((TextView)findViewById(R.id.terms_terms_tv));
		// LinkMovementMethod makes links inside the text open when tapped.
		mTermsTV.setMovementMethod(LinkMovementMethod.getInstance());
		mPrivacyTV=((TextView)findViewById(R.id.terms_privacy_tv));
		mPrivacyTV.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
}
