/*
 * Robolectric tests, run in a landscape tablet configuration, for the customer-attraction and
 * merchant-referral screens. Each test signs in through to the main screen, then opens the screen
 * directly with an item_id extra. It checks that the link shown is built from the
 * registrationToken in the seller's server record. It also checks that the share button starts a
 * chooser around a send intent carrying that link, and the check button a view intent for it.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AttractReferTest extends AppTestBase {

	/**
	 * setup() and visible() attach the layout, so the views and click handlers exist before the
	 * test reads or clicks them.
	 */
	private static <T extends Activity> T open(Class<T> cls, String itemId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("item_id", itemId);
		return Robolectric.buildActivity(cls, i).setup().visible().get();
	}

	/** Share goes through a chooser around ACTION_SEND with the link; check link opens it with ACTION_VIEW. */
	private static void assertShareAndOpen(Activity a, String link) {
		a.findViewById(R.id.share_btn).performClick();
		// getNextStartedActivity removes the intent it returns, so the later call sees the
		// check-link intent rather than this chooser again.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
		a.findViewById(R.id.check_link_btn).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
	}

	@Test
	public void customerLinkIsTheSellersOwnAndIsSharedOrOpened() {
		// The profile puts pointsForReferredFriend "4" on the record before sign-in, which the
		// remark text below has to show as 4 points.
		Map<String, Object> seller = signInToMainScreen("shop@example.com", "secret1", Map.of("pointsForReferredFriend", "4"));
		AttractCustActivity a = open(AttractCustActivity.class, "5");
		// The token comes from the server record as it stands after sign-in, so the link matches
		// only if the app shows the seller's own token.
		String link = "https://api.loyalty.example/online?t=" + seller.get("registrationToken");
		assertEquals(link, ((EditText) a.findViewById(R.id.attract_cust_link_et)).getText().toString());
		assertEquals("A customer who joins through this link gets 4 points.", ((TextView) a.findViewById(R.id.change_remark_tv)).getText().toString());
		assertShareAndOpen(a, link);
		a.findViewById(R.id.change_tv).performClick();
		assertEquals(SellerDataActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void merchantReferralLinkIsTheSellersOwnAndIsSharedOrOpened() {
		Map<String, Object> seller = signInToMainScreen("shop@example.com", "secret1");
		ReferMerchantActivity a = open(ReferMerchantActivity.class, "10");
		// Uses a different host and path from the customer link, with the same token.
		String link = "https://api.referral-host.example/refer_merchant?t=" + seller.get("registrationToken");
		assertEquals(link, ((EditText) a.findViewById(R.id.refer_merchant_link_et)).getText().toString());
		assertShareAndOpen(a, link);
	}
}
