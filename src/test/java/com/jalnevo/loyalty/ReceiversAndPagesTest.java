/*
 * Covers the broadcast receivers for install referrals and boot completion, registration carrying
 * the stored referral to the server, the check-in terms dialog, shared dialog fragments with their
 * countdowns, and the web and seller-terms pages. Each test builds the activities it needs
 * directly with Robolectric and advances the main looper with idle to let timers and posted work
 * run.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.ServerCheck;
import com.jalnevo.loyalty.components.ColorAlertDialog;
import com.jalnevo.loyalty.preference.MySharedPreferences;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReceiversAndPagesTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
		public void installReferralIsStoredAndSentWithRegistration() {
		// The referrer broadcast is stored in preferences before any screen starts, so
		// registration can send it later.
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend42");
		app.sendBroadcast(referral);
		idle();
		assertEquals("utm_source=friend42", MySharedPreferences.getReferralInfo(app));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The registration button is enabled only once the splash screen is ready, so the test
		// waits for it.
		waitFor(() -> splash.findViewById(R.id.splash_reg_btn).isEnabled());
		splash.findViewById(R.id.splash_reg_btn).performClick();
		RegistrationTabActivity reg = Robolectric.buildActivity(RegistrationTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		((EditText) reg.findViewById(R.id.reg_email_et)).setText("new@example.com");
		((EditText) reg.findViewById(R.id.reg_pass1_et)).setText("secret1");
		((EditText) reg.findViewById(R.id.reg_pass2_et)).setText("secret1");
		shadowOf(reg).setCurrentFocus(reg.findViewById(R.id.reg_pass2_et)); // Robolectric's activity keeps its own focus record
		reg.findViewById(R.id.reg_enter_regdata_btn).performClick();
		TabHost tabs = reg.findViewById(android.R.id.tabhost);
		waitFor(() -> tabs.getCurrentTab() == 1);
		((EditText) reg.findViewById(R.id.reg_confirmation_code_et)).setText((String) server.seller("new@example.com").get("code"));
		reg.findViewById(R.id.reg_enter_code_btn).performClick();
		waitFor(() -> "Confirmed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(Boolean.TRUE, server.seller("new@example.com").get("confirmed"));
		// The stored referral string reached the server with the registration.
		assertEquals("utm_source=friend42", server.seller("new@example.com").get("referralInfo"));
	}

	@Test
	public void bootCompletedStartsTheSplashScreen() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a
		// non-activity context such as a receiver.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
		public void checkinTermsDialogShowsTheSellerAndClosesItself() {
		registerSounds();
		signIn("shop@example.com", "secret1", Map.of("businessName", "Cafe Nero"));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Without startMain, ServerCheck is not suspended here, so the test waits for the screen's
		// own check to report online.
		waitFor(() -> ServerCheck.getInstance(app).IsServerOnline());
		main.findViewById(R.id.main_checkin_btn).performClick();
		CheckinActivity checkin = Robolectric.buildActivity(CheckinActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		checkin.findViewById(R.id.CheckedTextViewTerms).performClick();
		checkin.getSupportFragmentManager().executePendingTransactions();
		idle(500);
		AlertDialog dlg = (AlertDialog) ((DialogFragment) checkin.getSupportFragmentManager().findFragmentByTag("TermsDialog")).getDialog();
		assertTrue(dlg.isShowing());
		assertEquals("Terms and conditions", shadowOf(dlg).getTitle().toString());
		assertTrue(shadowOf(dlg).getMessage().toString().contains("offers from Cafe Nero."));
		// 8.5 s is long enough for the dialog to close by itself.
		idle(8500);
		assertFalse(dlg.isShowing());
	}

	private static void show(Activity host, android.app.DialogFragment dialog) {
		// Shows the dialog under the tag "tag" and runs the pending transaction right away, so
		// getDialog() is usable when show returns.
		dialog.show(host.getFragmentManager(), "tag");
		host.getFragmentManager().executePendingTransactions();
		idle(500);
	}

	/** Lets the time pass half a second at a time, so that what each step posts runs before the next countdown tick. */
	private static void seconds(int n) {
		// For n seconds, 2n half-second steps are run.
		for (int i = 0; i < 2 * n; i++) idle(500);
	}

	@Test
	public void sharedDialogsShowWhatTheyAreGivenAndEndTheirCountdownWithTheDialog() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ColorAlertDialog colored = new ColorAlertDialog(host);
		colored.setTitle("Notice");
		colored.show();
		// The title view is found by the framework's "alertTitle" id name, looked up at run time.
		TextView title = colored.findViewById(host.getResources().getIdentifier("alertTitle", "id", "android"));
		assertEquals(host.getResources().getColor(R.color.red), title.getCurrentTextColor());

		UserImageDialogFragment image = new UserImageDialogFragment();
		ColorDrawable given = new ColorDrawable(Color.GREEN);
		image.setImageDrawable(given);
		show(host, image);
		assertSame(given, ((ImageView) image.getDialog().findViewById(R.id.dialog_cust_qr_iv)).getDrawable());

		// OK pressed before the countdown ends: the listener hears it once
		int[] oks = {0};
		UserDialogFragment message = new UserDialogFragment();
		// A four-second countdown. Five seconds pass after OK, so a second listener call would
		// show if the countdown's end also fired it.
		message.setTimer(true, 4);
		message.setOnOKListener(() -> oks[0]++);
		show(host, message);
		((AlertDialog) message.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		seconds(5);
		assertEquals(1, oks[0]);

		// Done on the keyboard restarts the input's countdown, which then runs out once
		int[] inputs = {0};
		UserInputDialogFragment input = new UserInputDialogFragment();
		input.setOnOKListener(text -> inputs[0]++);
		show(host, input);
		((EditText) ReflectionHelpers.getField(input, "inputET")).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// 21 s covers the restarted countdown; the listener runs once in all.
		seconds(21);
		assertEquals(1, inputs[0]);

		// Back closes the input dialog, and its countdown ticks no more on the detached fragment
		input = new UserInputDialogFragment();
		show(host, input);
		input.getDialog().onBackPressed();
		seconds(21);
		// After Back the fragment is detached, and ticking for 21 s must not add it back or fail.
		assertFalse(input.isAdded());
	}

	@Test
	public void webPageLoadsTheGivenAddressAndFollowsLinksInPlace() {
		String page = server.baseUrl() + "terms";
		// The address is passed in the "uri" extra.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("uri", page)).setup().get();
		WebView view = web.findViewById(R.id.the_webview);
		ShadowWebView shadow = shadowOf(view);
		assertEquals(page, shadow.getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// A link inside the page is loaded in the same WebView instead of leaving the app.
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, page + "#privacy");
		assertEquals(page + "#privacy", shadow.getLastLoadedUrl());
	}

	@Test
	public void sellerTermsPageShowsClickableTermsAndPrivacyLinks() {
		// visible() attaches the window, which isShown needs to be true.
		SellerTermsActivity terms = Robolectric.buildActivity(SellerTermsActivity.class).setup().visible().get();
		for (int id : new int[] {R.id.terms_terms_tv, R.id.terms_privacy_tv}) {
			TextView tv = terms.findViewById(id);
			assertTrue(tv.isShown());
			assertTrue(tv.getMovementMethod() instanceof LinkMovementMethod);
			// Each text holds exactly one link span.
			assertEquals(1, tv.getUrls().length);
		}
	}
}
