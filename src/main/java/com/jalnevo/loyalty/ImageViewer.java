/*
 * Full-screen activity that decodes the logo string kept in Regi's saved seller data and shows it,
 * finishing on a tap.
 */
package com.jalnevo.loyalty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

/**
 * Shows the logo being registered (the saved seller data's logo) full size; a tap closes it.
 */
public class ImageViewer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
		setContentView(R.layout.activity_image_viewer);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ImageView logoIV = (ImageView) findViewById(R.id.image_viewer_iv);
		// setEncodedImageLogo returns null for an empty string, which leaves the view without a
		// bitmap.
		logoIV.setImageBitmap(Utils.setEncodedImageLogo(Regi.getInstance(this).getSavedSellerData().getLogoBitmapString()));
		logoIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
