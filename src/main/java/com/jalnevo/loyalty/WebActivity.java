/*
 * Full-screen page viewer: it loads the URL from the intent's "uri" extra into a WebView with
 * JavaScript on, a wide viewport and overview mode so the page fits the screen, and keeps followed
 * links inside the same WebView.
 */
package com.jalnevo.loyalty;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate and setContentView, since window features have to be
		// requested before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar of
														// android app

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webview = (WebView) findViewById(R.id.the_webview);

		webview.setWebViewClient(new MyWebViewClient());
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setScrollbarFadingEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);// enable javascript
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		String uri = getIntent().getStringExtra("uri");

		webview.loadUrl(uri);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in this WebView itself, so followed links stay inside this activity
			// instead of opening another app.
			view.loadUrl(url);
			return false;
		}
	}

}
