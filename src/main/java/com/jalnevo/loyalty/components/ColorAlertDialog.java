/*
 * Recolors an AlertDialog's built-in title text and title divider with the app's red color once
 * the base onCreate has built its views. Both framework views are looked up by resource name at
 * runtime, and any failure is caught and printed, which leaves the default styling in place.
 */
package com.jalnevo.loyalty.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnevo.loyalty.R;

public class ColorAlertDialog extends AlertDialog {

	public ColorAlertDialog(Context context) {
		super(context);
	}

	public ColorAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and divider views exist only once the content is installed, here.
		init();
	}

	private void init() {
		try {
			Resources resources = getContext().getResources();
			int mDividerColor = resources.getColor(R.color.red);

			// If the platform lacks this id name, the lookup or cast can fail; the catch below
			// absorbs it so the dialog still shows.
			int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");
			TextView alertTitle = (TextView) findViewById(alertTitleId);

			alertTitle.setTextColor(mDividerColor); // change title text color

			int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
			View titleDivider = getWindow().getDecorView().findViewById(titleDividerId);
			titleDivider.setBackgroundColor(mDividerColor); // change divider color

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
