/*
 * Drives the voucher screen against the test server. openVoucherScreen signs a seller in, follows
 * the started intent to MainActivity, waits for the server to be seen online and clicks through to
 * VoucherActivity, recording the seller id in sid. coupon then adds a client with a given balance
 * and issues a coupon whose token is the code to key. enter types a code on the keypad and returns
 * the error line. Tests check that line, the balance dialog, and the client and coupon records the
 * server holds.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.ServerCheck;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VoucherTest extends AppTestBase {
	/**
	 * Set by openVoucherScreen and used by coupon, so coupon must run after the screen is opened.
	 */
	private int sid;

	/** Signs in, opens the main screen and, once the server is seen online, the voucher screen from its button. */
	private VoucherActivity openVoucherScreen() {
		registerSounds();
		sid = ((Number) signIn("shop@example.com", "secret1", Map.of("rewardForGoal", "Free Coffee")).get("id")).intValue();
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		waitFor(() -> ServerCheck.getInstance(app).IsServerOnline());
		main.findViewById(R.id.main_voucher_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(VoucherActivity.class.getName(), next.getComponent().getClassName());
		VoucherActivity voucher = Robolectric.buildActivity(VoucherActivity.class, next).setup().get();
		assertEquals("Redeem your free coffee", ((TextView) voucher.findViewById(R.id.voucher_title1)).getText().toString());
		return voucher;
	}

	/** Keys the code on the screen's keypad, presses Enter and returns the error line once the reply is handled. */
	private static String enter(VoucherActivity a, String code) {
		// Clears what an earlier call keyed, so each code starts from an empty entry.
		a.onClear(null);
		View root = a.findViewById(R.id.voucher_main_layout_fl);
		// Each key is a view tagged with its own character; a character with no such view gives
		// null and the click throws.
		for (char c : code.toCharArray()) root.findViewWithTag(String.valueOf(c)).performClick();
		a.findViewById(R.id.btn_voucher_enter).performClick();
		// If a code is rejected without the bar ever showing, this condition holds at once and the
		// error line is read straight away.
		waitFor(() -> a.findViewById(R.id.voucher_progressBar).getVisibility() != View.VISIBLE);
		return ((TextView) a.findViewById(R.id.VoucherInputError)).getText().toString();
	}

	private String coupon(double balance, String cell) {
		String userId = (String) server.addClient(sid, cell, balance).get("userId");
		return (String) server.addCoupon(sid, userId).get("couponToken");
	}

	@Test
	public void customerRedeemsVoucherOnce() {
		VoucherActivity a = openVoucherScreen();
		String code = coupon(9, "0541234567");
		assertEquals("", enter(a, code));
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("clubPointsBalanceDialog") != null);
		idle(500);
		DialogFragment dlg = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("clubPointsBalanceDialog");
		String shown = ((TextView) dlg.getDialog().findViewById(R.id.dialogCardUserMessageTextView)).getText().toString();
		assertEquals("Congratulations, you have earned free coffee!", shown);
		Map<String, Object> client = server.client(sid, "0541234567");
		// A balance of 9 drops to 0 after the one redemption, and the coupon is marked used.
		assertEquals(0.0, ((Number) client.get("balance")).doubleValue(), 0);
		assertEquals(true, server.coupons(sid).get(0).get("used"));

		// Keying the same token again is refused and leaves the balance at 0.
		assertEquals(a.getString(R.string.input_error_voucher_already_used), enter(a, code));
		assertEquals(0.0, ((Number) server.client(sid, "0541234567").get("balance")).doubleValue(), 0);
	}

	@Test
	public void emptyMalformedUnknownAndShortOfPointsShowTheirMessages() {
		VoucherActivity a = openVoucherScreen();
		String poor = coupon(3, "0547654321");
		assertEquals(a.getString(R.string.input_error_empty_voucher), enter(a, ""));
		assertEquals(a.getString(R.string.input_error_voucher), enter(a, "12"));
		assertEquals(a.getString(R.string.input_error_voucher_not_exists), enter(a, "1234"));
		// A balance of 3 is short for the coupon, so nothing changes: the coupon stays unused and
		// the balance stays 3.
		assertEquals(a.getString(R.string.input_error_not_enough_points), enter(a, poor));
		assertEquals(false, server.coupons(sid).get(0).get("used"));
		assertEquals(3.0, ((Number) server.client(sid, "0547654321").get("balance")).doubleValue(), 0);
		// left with two digits keyed, the screen goes back to the main screen once, 10 s after the last key
		assertEquals(a.getString(R.string.input_error_voucher), enter(a, "12"));
		// The waits of 9.5 s and then 1 s more fall either side of the 10 s time-out.
		assertEquals(0, mainScreensAfter(9500));
		assertEquals(1, mainScreensAfter(1000));
	}
}
