/*
 * Robolectric tests of the SMS campaign screen for a signed-in seller: audience counts, sending,
 * the test message, refusal of empty fields, missing credit or an unsupported program, a send that
 * gets no reply, and leaving the screen while replies are pending. setUp signs in through to the
 * main screen, keeps the server's seller record and id, and adds clients, so tests can change
 * server-side values such as smsBalance or programId in that map directly. openSms opens
 * SMSActivity, agrees to the notice when it is shown and fills in the title and body. A send is
 * two-step: a confirm dialog quoting the server's recipient count, then the real send, so the
 * outbox and balance only change after OK.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SmsCampaignTest extends AppTestBase {
	private Map<String, Object> seller;
	private int sid;

	/** The seller menu's SMS entry on a handset path: SMSActivity with item_id "4"; the notice is agreed to. */
	private SMSActivity openSms(String title, String body) {
		// item_id "4" is the extra that selects the SMS screen, as the seller menu passes it on a
		// handset.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SMSActivity.class).putExtra("item_id", "4");
		SMSActivity a = Robolectric.buildActivity(SMSActivity.class, i).setup().visible().get();
		// The notice is shown only until agreed to, so it is closed only when visible.
		if (a.findViewById(R.id.sms_notice_layout).getVisibility() == View.VISIBLE) {
			((CheckBox) a.findViewById(R.id.agree_sms_notice_cb)).setChecked(true);
			a.findViewById(R.id.sms_close_notice_btn).performClick();
		}
		((EditText) a.findViewById(R.id.sms_email_title_et)).setText(title);
		((TextView) a.findViewById(R.id.sms_message_body_et)).setText(body);
		// the first layout reports the audience spinner's selection: "all customers" hides the days
		waitFor(() -> a.findViewById(R.id.sms_audience_lastdays_layout).getVisibility() == View.INVISIBLE);
		return a;
	}

	private void setUp(String... clients) {
		seller = signInToMainScreen("shop@example.com", "secret1");
		sid = ((Number) seller.get("id")).intValue();
		for (String c : clients) server.addClient(sid, c, 0);
		// Clears the dialogs left by sign-in, so latest-dialog checks, including the null check on
		// refused input, see only this test's dialogs.
		ShadowAlertDialog.reset();
	}

	private AlertDialog latestDialog() {
		// Gives a dialog that was just requested time to show before the latest one is read.
		idle(500);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		// Reads the standard message view of an AlertDialog.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void campaignGoesToEveryClientAfterTheServersCount() {
		setUp("0521111111", "0522222222", "dana@example.com");
		// Sets a first name on one client, which the personalised message must use.
		server.client(sid, "0521111111").put("firstName", "Dana");
		// Empties the outbox so its size counts only the campaign's messages.
		server.outbox().clear();
		SMSActivity a = openSms("Sale", "20% off today");
		((CheckBox) a.findViewById(R.id.sms_personal_ref_cb)).setChecked(true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_sms_sub_layout).getVisibility());
		// A balance of 20 drops to 18 after the send, two less for the two SMS recipients, while
		// the e-mail recipient leaves it unchanged.
		assertEquals("Message balance: 20", ((TextView) a.findViewById(R.id.sms_summary_tv)).getText().toString());

		a.findViewById(R.id.sms_send_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = latestDialog();
		assertTrue(message(confirm).contains("sent to 3 customers"));
		// Confirmation shows the count only; nothing is sent until OK.
		assertTrue(server.outbox().isEmpty());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Your message was sent.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.outbox().size());
		assertTrue(server.outbox().contains("SMS to 0521111111: Hi Dana, 20% off today"));
		// The e-mail version puts the title in brackets before the body.
		assertTrue(server.outbox().contains("EMAIL to dana@example.com: [Sale] 20% off today"));
		assertEquals(18, seller.get("smsBalance"));
		assertEquals(3, server.campaigns(sid).get(0).get("recipients"));
	}

	@Test
	public void audienceOfTheLastDaysAndTheTestMessage() {
		setUp("0521111111", "0522222222");
		// Only this client has checked in recently, so the last-days audience counts one.
		server.client(sid, "0521111111").put("lastCheckInMs", System.currentTimeMillis());
		SMSActivity a = openSms("Hello", "We miss you");
		((Spinner) a.findViewById(R.id.sms_audience_spn)).setSelection(2);
		waitFor(() -> a.findViewById(R.id.sms_audience_lastdays_layout).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.sms_send_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(message(latestDialog()).contains("sent to 1 customers"));
		// Dismissed rather than confirmed, so no campaign is sent.
		latestDialog().dismiss();

		server.outbox().clear();
		a.findViewById(R.id.sms_test_btn).performClick();
		a.getFragmentManager().executePendingTransactions();
		idle(500);
		AlertDialog test = (AlertDialog) ((SMSTestDialogFragment) a.getFragmentManager().findFragmentByTag("SMSTestDialogFragment")).getDialog();
		EditText phone = test.findViewById(R.id.sms_test_dlg_phone_et), email = test.findViewById(R.id.sms_test_dlg_email_et);
		// An invalid phone sets an error on the field and keeps the dialog open.
		phone.setText("12ab");
		test.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(phone.getError());
		phone.setText("0529999999");
		email.setText("not-an-email");
		test.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(email.getError());
		// The send button stays enabled after a validation error, so the seller can retry.
		assertTrue(test.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		// A blank e-mail is accepted when a valid phone is given.
		email.setText("");
		test.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !test.isShowing());
		// Only the test SMS goes out, and the balance drops by one from 20 to 19.
		assertEquals("[SMS to 0529999999: We miss you]", server.outbox().toString());
		assertEquals(19, seller.get("smsBalance"));
	}

	@Test
	public void emptyFieldsAreRefusedAndNoBalanceLeadsToBuyingAPack() {
		setUp("0521111111");
		SMSActivity a = openSms("", "");
		a.findViewById(R.id.sms_send_btn).performClick();
		idle(500);
		assertNotNull(((EditText) a.findViewById(R.id.sms_email_title_et)).getError());
		// Empty fields are refused on the screen itself, so no dialog is shown and no request is
		// made.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The zero balance is set in the server's record, so the next send is refused for lack of
		// credit.
		seller.put("smsBalance", 0);
		((EditText) a.findViewById(R.id.sms_email_title_et)).setText("Sale");
		((TextView) a.findViewById(R.id.sms_message_body_et)).setText("Come in");
		a.findViewById(R.id.sms_send_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("You do not have enough message credit for this campaign.", message(latestDialog()));
		assertTrue(server.campaigns(sid).isEmpty());

		a.findViewById(R.id.sms_purchase_credit_tv).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(BillingActivity.class.getName(), buy.getComponent().getClassName());
		BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, buy).setup().get();
		// The billing screen must show its BillingTag fragment.
		assertNotNull(billing.getFragmentManager().findFragmentByTag("BillingTag"));
	}

	@Test
	public void sendThatGetsNoReplyShowsAnErrorNotTheSentMessage() {
		setUp("0521111111");
		SMSActivity a = openSms("Sale", "Come in");
		a.findViewById(R.id.sms_send_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = latestDialog();
		// The server address is swapped only around the confirm click and restored afterwards, so
		// only the send itself fails.
		String up = System.getProperty("loyalty.server");
		System.setProperty("loyalty.server", "http://127.0.0.1:1/");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for either a toast or a new dialog, so the test ends whichever way the failure
		// shows.
		waitFor(() -> ShadowToast.getLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != confirm);
		System.setProperty("loyalty.server", up);
		// A failed send must show no "sent" toast and record no campaign.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.error_communication_try_later), message(latestDialog()));
		assertTrue(server.campaigns(sid).isEmpty());
	}

	@Test
	public void leavingTheScreenBeforeItsMessagesArriveIsSafe() {
		// no seller data stored yet: a zero balance, whose warning is due a second after opening
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SMSActivity.class).putExtra("item_id", "4");
		// The screen is destroyed before the delayed warning is due; idling 1.5 s lets that moment
		// pass with no screen to show it on.
		Robolectric.buildActivity(SMSActivity.class, i).setup().pause().stop().destroy();
		idle(1500);

		setUp("0521111111");
		SMSActivity a = openSms("Sale", "Come in");
		a.findViewById(R.id.sms_send_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The SMS fragment is removed while the send is in flight, so the reply arrives with
		// nothing to show it on.
		a.getFragmentManager().beginTransaction().remove(a.getFragmentManager().findFragmentByTag("SMSTag")).commit();
		a.getFragmentManager().executePendingTransactions();
		// Waits until the server has recorded the campaign, then for pending tasks, so the late
		// reply has been handled before the toast check.
		waitFor(() -> !server.campaigns(sid).isEmpty());
		waitForTasks();
		idle(500);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void programWithoutCampaignsRefusesToSend() {
		setUp("0521111111");
		// A program id of 2 valid for one more day (86,400,000 ms is 24 hours); the assertion
		// below shows it as Basic.
		seller.put("programId", 2);
		seller.put("programUntilMs", System.currentTimeMillis() + 86400000L);
		// The liveness check reloads the seller's live data, and the wait holds until campaigns
		// show as disabled before the screen opens.
		com.jalnevo.loyalty.businessClasses.ServerCheck.getInstance(RuntimeEnvironment.getApplication()).checkServerLive();
		waitFor(() -> !com.jalnevo.loyalty.businessClasses.Seller.getInstance().getIsLiveData(RuntimeEnvironment.getApplication()).isEnableMarketingCampaign());
		SMSActivity a = openSms("Sale", "Come in");
		a.findViewById(R.id.sms_send_btn).performClick();
		AlertDialog refused = latestDialog();
		assertEquals("Campaigns are not supported on the Basic program.", message(refused));
		// The refused campaign must leave no message with its body in the outbox.
		assertFalse(server.outbox().stream().anyMatch(m -> m.contains("Come in")));
	}
}
