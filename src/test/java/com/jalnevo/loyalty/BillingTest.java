/*
 * Robolectric tests for the billing screen, run against the in-process server. Each test signs in,
 * opens the screen and finds its program and message-pack cards as child fragments of the fragment
 * tagged "BillingTag". A purchase is made by handing BillingClient a test Purchase and clicking a
 * card's select button. The test then waits for the thank-you dialog and checks the seller's
 * server record (programId, smsBalance) and the server's purchase list. Reopening the screen
 * checks that the info dialog and the cards reflect the new state.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BillingTest extends AppTestBase {
	/** The seller menu's billing entry on the handset path; returns the info dialog's text. */
	private BillingActivity openBilling() {
		// Clears earlier dialogs, so getLatestAlertDialog afterwards returns the info dialog that
		// this opening shows.
		ShadowAlertDialog.reset();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class).putExtra("item_id", "9");
		BillingActivity b = Robolectric.buildActivity(BillingActivity.class, i).setup().visible().get();
		// Lets half a second of looper time pass, so the dialog and the cards are in place before
		// they are read.
		idle(500);
		return b;
	}

	private static View card(BillingActivity b, String tag) {
		// Card tags follow the pattern progFragN for programs and packFragN for message packs,
		// such as progFrag1 or packFrag6.
		return ((Fragment) b.getFragmentManager().findFragmentByTag("BillingTag")).getChildFragmentManager().findFragmentByTag(tag).getView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private void buy(BillingActivity b, String card, int button, String sku) throws Exception {
		// The Purchase JSON names the product and a token derived from the sku. The signature
		// "sig-" plus the sku is later matched against what the server stored.
		BillingClient.setTestPurchase(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"tok-" + sku + "\"}", "sig-" + sku));
		card(b, card).findViewById(button).performClick();
		// Polls until the newest dialog's message starts with "Thank you". Earlier dialogs, such
		// as the info dialog, do not satisfy it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Thank you"));
	}

	@Test
	public void catalogueShowsAndAnUnpaidChoiceChangesNothing() {
		Map<String, Object> seller = signInToMainScreen("shop@example.com", "secret1");
		BillingActivity b = openBilling();
		// A freshly signed-in seller starts on the free trial, with 0 of 50 punch cards and 20
		// messages.
		assertEquals("Program: Free trial\nPunch cards: 0 of 50\nMessage balance: 20", message(ShadowAlertDialog.getLatestAlertDialog()));
		View basic = card(b, "progFrag1");
		assertEquals("Basic", text(basic, R.id.program_name_tv));
		assertEquals("9.90 $", text(basic, R.id.program_price_tv));
		assertEquals("Premium", text(card(b, "progFrag3"), R.id.program_name_tv));
		assertEquals(View.INVISIBLE, basic.findViewById(R.id.program_current_plan_tv).getVisibility());
		assertEquals("5000 messages", text(card(b, "packFrag6"), R.id.smspack_name_tv));

		// Reset so that any dialog raised by the two clicks below would show up in the null check.
		ShadowAlertDialog.reset();
		basic.findViewById(R.id.program_select_btn).performClick();
		card(b, "packFrag1").findViewById(R.id.smspack_select_btn).performClick();
		// No test purchase is set in this test. After a second of looper time, the server must
		// hold no purchases and the record must keep its starting programId 1 and balance 20.
		idle(1000);
		assertTrue(server.purchases().isEmpty());
		assertEquals(1, seller.get("programId"));
		assertEquals(20, seller.get("smsBalance"));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.INVISIBLE, basic.findViewById(R.id.program_current_plan_tv).getVisibility());
	}

	@Test
	public void boughtProgramIsReportedAndMarkedCurrent() throws Exception {
		Map<String, Object> seller = signInToMainScreen("shop@example.com", "secret1");
		BillingActivity b = openBilling();
		buy(b, "progFrag1", R.id.program_select_btn, "loyalty_basic_monthly");
		// Buying the product on card progFrag1 moves the record's programId from 1 to 2.
		assertEquals(2, seller.get("programId"));
		Map<String, Object> p = server.purchases().get(0);
		// A subscription is stored with itemType "subs" and stays in phase PURCHASED. The pack in
		// the next test ends as CONSUMED.
		assertEquals("subs", p.get("itemType"));
		assertEquals("PURCHASED", p.get("phase"));
		assertEquals("sig-loyalty_basic_monthly", p.get("signature"));
		// Dismisses the thank-you dialog before the screen is opened again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The reopened screen marks Basic as current and hides its select button.
		b = openBilling();
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Program: Basic"));
		View basic = card(b, "progFrag1");
		assertEquals(View.VISIBLE, basic.findViewById(R.id.program_current_plan_tv).getVisibility());
		assertEquals(View.INVISIBLE, basic.findViewById(R.id.program_select_btn).getVisibility());
		// Basic has no campaigns: a pack is refused before any billing flow.
		card(b, "packFrag1").findViewById(R.id.smspack_select_btn).performClick();
		// The refusal dialog appears right after the click, with no waiting, since no purchase
		// flow starts.
		assertEquals("Campaigns are not available on the Basic program.", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void boughtPackIsConsumedReportedAndCredited() throws Exception {
		Map<String, Object> seller = signInToMainScreen("shop@example.com", "secret1");
		BillingActivity b = openBilling();
		buy(b, "packFrag2", R.id.smspack_select_btn, "sms_pack_250");
		// The 250-message pack adds to the starting 20: 20 + 250 = 270.
		assertEquals(270, seller.get("smsBalance"));
		// A pack is stored as itemType "inapp" and ends in phase CONSUMED, so it can be bought
		// again.
		assertEquals("CONSUMED", server.purchases().get(0).get("phase"));
		assertEquals("inapp", server.purchases().get(0).get("itemType"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Reopening must show the credited balance at the end of the info dialog's text.
		assertTrue(openBilling() != null && message(ShadowAlertDialog.getLatestAlertDialog()).endsWith("Message balance: 270"));
	}
}
