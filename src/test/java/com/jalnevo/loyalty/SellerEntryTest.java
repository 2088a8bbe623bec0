/*
 * Tests the seller PIN dialog opened from the main screen: creating a PIN while the default "000"
 * is set, logging in with it, the close callback driven by the dialog's countdown, and the
 * forgot-PIN email. `mainScreen` signs in with optional overrides for the server record, and
 * `pinDialog` clicks the seller button and returns whichever dialog fragment is under the given
 * tag. Keys are pressed by finding views tagged with each character.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.Seller;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SellerEntryTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent nextStarted() {
		// Polls because the next screen is started asynchronously, then consumes the intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Before
	public void sounds() {
		registerSounds();
	}

	private MainActivity mainScreen(Map<String, Object> profile) {
		// The profile map overrides server record fields; a "shortCode" entry makes the seller
		// already have a PIN.
		signIn("shop@example.com", "secret1", profile);
		return Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
	}

	/** The seller button: opens the dialog shown under tag, ready for input. */
	private AlertDialog pinDialog(MainActivity main, String tag) {
		main.findViewById(R.id.btnSellerEntry).performClick();
		main.getFragmentManager().executePendingTransactions();
		idle(500);
		// The tag decides which dialog is expected: "sellerShortLoginCPDialog" while the PIN is
		// the default, "sellerShortLoginDialog" once one is set.
		return (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static void type(AlertDialog dlg, String keys) {
		// Each character clicks the dialog view tagged with it; "123123" types a new PIN and its
		// confirmation.
		for (char c : keys.toCharArray()) dlg.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
	}

	private static String text(AlertDialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	@Test
	public void sellerSetsNewPinThenEntersMenuWithLastCustomer() {
		MainActivity main = mainScreen(Map.of());
		int sellerId = Seller.getInstance().getSellerId();
		Seller.getInstance().setLastCellOrEmail("0541234567"); // as the last check-in leaves it
		// default PIN "000": the seller must choose a new one, typed twice
		AlertDialog dlg = pinDialog(main, "sellerShortLoginCPDialog");
		type(dlg, "123123");
		// The new PIN must reach the server and the dialog must close before the menu is checked.
		waitFor(() -> "123".equals(server.seller(sellerId).get("shortCode")) && !dlg.isShowing());
		Intent menu = nextStarted();
		assertEquals(ItemListActivity.class.getName(), menu.getComponent().getClassName());
		// The menu receives the last customer as an extra.
		assertEquals("0541234567", menu.getStringExtra(DummyContent.PhoneEmail));
		assertEquals(app.getString(R.string.pin_created_successfully), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The PIN is also kept locally in the "sellerData" preferences.
		assertEquals("123", app.getSharedPreferences("sellerData", Context.MODE_PRIVATE).getString("sellerShortPassword", ""));

		// next time the PIN dialog asks for it: a wrong one is refused, the right one opens the menu
		AlertDialog login = pinDialog(main, "sellerShortLoginDialog");
		type(login, "124");
		// A wrong PIN shows an error, clears the field and starts nothing.
		assertEquals(app.getString(R.string.seller_srt_lgn_invalid_code), text(login, R.id.seller_short_login_error_textview1));
		assertEquals("", text(login, R.id.seller_short_login_password_edittext));
		assertNull(shadowOf(app).getNextStartedActivity());
		type(login, "123");
		menu = nextStarted();
		assertEquals(ItemListActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("0541234567", menu.getStringExtra(DummyContent.PhoneEmail));
		assertTrue(!login.isShowing());
	}

	@Test
	public void pinDialogReportsItsCloseOnceAndNoneAfterTheMenuOpens() {
		MainActivity main = mainScreen(Map.of("shortCode", "456"));
		// A one-element array lets the listener lambda increment the count.
		int[] closes = {0};
		// keys restart the countdown, which runs out once; Cancel and the right PIN stop it
		String[] steps = {"12", "cancel", "456"};
		// Counts are cumulative: 1 after the countdown expires, 2 after Cancel, still 2 after the
		// right PIN.
		int[] closesAfter = {1, 2, 2};
		for (int i = 0; i < steps.length; i++) {
			AlertDialog login = pinDialog(main, "sellerShortLoginDialog");
			((SellerShortLoginDialogFragment) main.getFragmentManager().findFragmentByTag("sellerShortLoginDialog")).setOnShortLoginCloseListener(valid -> closes[0]++);
			if (steps[i].equals("cancel")) login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			else type(login, steps[i]);
			// Eleven seconds of idling lets a countdown that is still running expire before the
			// count is checked.
			idle(11000);
			assertEquals(steps[i], closesAfter[i], closes[0]);
			main.getFragmentManager().executePendingTransactions();
		}
		assertEquals(ItemListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void newPinRefusesDefaultAndMismatch() {
		MainActivity main = mainScreen(Map.of());
		AlertDialog dlg = pinDialog(main, "sellerShortLoginCPDialog");
		type(dlg, "000");
		assertEquals(app.getString(R.string.seller_srt_lgn_changepass_000_invalid), text(dlg, R.id.seller_short_login_error_textview1));
		// "123" then "124" do not match; the prompt returns to its first-entry message.
		type(dlg, "123124");
		assertEquals(app.getString(R.string.seller_srt_lgn_changepass_not_match), text(dlg, R.id.seller_short_login_error_textview1));
		assertEquals(app.getString(R.string.seller_srt_lgn_changepass1_body_msg), text(dlg, R.id.seller_short_login_pass_msg_tv));
		// After idling, neither the server nor the `Seller` has changed from "000", and the dialog
		// stays open.
		idle(1000);
		assertEquals("000", server.seller("shop@example.com").get("shortCode"));
		assertEquals("000", Seller.getInstance().getSellerShortPassword());
		assertTrue(dlg.isShowing());
	}

	@Test
	public void forgotPinIsSentOnlyToTheSellersEmail() {
		MainActivity main = mainScreen(Map.of("shortCode", "456"));
		AlertDialog login = pinDialog(main, "sellerShortLoginDialog");
		// A wrong address must be refused with a message; only the seller's own address gets the
		// PIN.
		String[][] cases = {{"other@example.com", app.getString(R.string.seller_srt_lgn_forgot_wrong_email_body)},
				{"shop@example.com", app.getString(R.string.forgot_pin_email_sent)}};
		for (String[] c : cases) {
			login.findViewById(R.id.seller_short_login_forgot_pin_tv).performClick();
			main.getFragmentManager().executePendingTransactions();
			idle(500);
			// The address prompt is the fragment under the tag "tag".
			UserInputDialogFragment ask = (UserInputDialogFragment) main.getFragmentManager().findFragmentByTag("tag");
			((EditText) ReflectionHelpers.getField(ask, "inputET")).setText(c[0]);
			((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> c[1].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// Exactly one mail shows that the wrong address sent nothing.
		assertEquals(1, server.outbox().size());
		assertEquals("EMAIL to shop@example.com: Your seller PIN is 456", server.outbox().get(0));
	}
}
