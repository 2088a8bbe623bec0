/*
 * Tests the seller's client screens: finding a client by phone, e-mail or coupon code; the client
 * card's points, reward, balance message, campaign, edit and delete actions; the recent-clients
 * list; and the tablet layout with the card beside the menu. The setup signs the seller in and
 * consumes the main-screen intent that sign-in starts, so started() later sees only intents that a
 * test itself causes. Navigation goes through menu(), which builds the seller menu and clicks a
 * position, and open(), which builds the activity from the intent just checked. Maps returned by
 * server.addClient are read after actions to see what the screens changed on the server.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest extends AppTestBase {
	private int sellerId;

	@Before
	public void seller() {
		// The seller id comes from the record returned by signIn and is used to add clients and
		// coupons for this seller.
		sellerId = ((Number) signIn("shop@example.com", "secret1").get("id")).intValue();
		started(MainActivity.class);
	}

	private Intent started(Class<?> cls) {
		// The wait is needed because activities may be started from a server reply rather than
		// directly from a click. The intent is consumed and its target class asserted, so an
		// unexpected screen fails the test instead of being skipped.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** Opens the seller menu entry at the given position. */
	private void menu(int position) {
		// A fresh menu activity is built on each call. Positions used here: 1 opens the client
		// card, 2 the client search and 3 the last clients.
		ItemListActivity menu = Robolectric.buildActivity(ItemListActivity.class).setup().get();
		shadowOf((ListView) menu.findViewById(R.id.item_list)).performItemClick(position);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView activities(Activity a) {
		return a.findViewById(R.id.client_card_activities_lv);
	}

	private ClientCardActivity lookup(String input) {
		menu(2);
		FindClientActivity find = open(FindClientActivity.class);
		((EditText) find.findViewById(R.id.search_phone_email_edittext1)).setText(input);
		find.findViewById(R.id.search_cell_or_email_button1).performClick();
		ClientCardActivity card = open(ClientCardActivity.class);
		// A non-empty activity list shows that the card's data has arrived from the server.
		waitFor(() -> activities(card).getCount() > 0);
		return card;
	}

	@Test
	public void lookupByPhoneShowsCardWithActivities() {
		server.addClient(sellerId, "0521234567", 5);
		ClientCardActivity card = lookup("0521234567");
		assertEquals("0521234567", text(card, R.id.client_card_name_tv));
		// Five points and no rewards, as the client was added.
		assertEquals("Points: 5 Rewards: 0", text(card, R.id.client_card_points_tv));
		assertEquals("Registered", ((TextView) activities(card).getAdapter().getView(0, null, activities(card)).findViewById(R.id.client_act_type_tv)).getText().toString());
	}

	@Test
	public void lookupByCouponCode() {
		Map<String, Object> c = server.addClient(sellerId, "ann@example.com", 9);
		String code = (String) server.addCoupon(sellerId, (String) c.get("userId")).get("couponToken");
		menu(2);
		FindClientActivity find = open(FindClientActivity.class);
		FindClientFragment f = (FindClientFragment) find.getFragmentManager().findFragmentByTag(FindClientFragment.TAG);
		// The coupon code is passed as the second argument with the phone-or-e-mail text empty;
		// true shows that a search was started.
		assertTrue(f.performSearch("", code, null));
		ClientCardActivity card = open(ClientCardActivity.class);
		assertEquals("ann@example.com", text(card, R.id.client_card_name_tv));
	}

	@Test
	public void malformedInputAndUnknownClientShowMessages() {
		menu(2);
		FindClientActivity find = open(FindClientActivity.class);
		EditText input = find.findViewById(R.id.search_phone_email_edittext1);
		// Each pair is an input and the error it must produce. The first three fail local
		// validation; the last is a well-formed number that the server does not know.
		String[][] cases = {{"", "Please enter a phone number or e-mail"}, {"12", find.getString(R.string.checkin_error_invalid_cell)},
				{"ann@", find.getString(R.string.login_error_email)}, {"0529999999", "Client not found"}};
		for (String[] c : cases) {
			input.setText(c[0]);
			find.findViewById(R.id.search_cell_or_email_button1).performClick();
			// The wait is needed because the last case's message arrives only after the server
			// replies.
			waitFor(() -> text(find, R.id.search_input_error_textview).equals(c[1]));
		}
		FindClientFragment f = (FindClientFragment) find.getFragmentManager().findFragmentByTag(FindClientFragment.TAG);
		// An unknown eight-digit voucher code still starts a search, so the error can only be
		// checked once the progress bar is hidden.
		assertTrue(f.performSearch("", "12345678", null));
		waitFor(() -> find.findViewById(R.id.find_client_progressBar).getVisibility() != android.view.View.VISIBLE);
		assertEquals(find.getString(R.string.input_error_voucher_not_exists), text(find, R.id.search_input_error_textview));
		// None of the failed searches may have opened a client card.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pointsRewardAndBalanceMessage() {
		Map<String, Object> c = server.addClient(sellerId, "0521234567", 5);
		ClientCardActivity card = lookup("0521234567");
		((EditText) card.findViewById(R.id.client_card_points_et)).setText("12");
		card.findViewById(R.id.client_card_points_btn).performClick();
		waitFor(() -> text(card, R.id.client_card_points_tv).startsWith("Points: 12 "));
		// The map from addClient reflects the server's state, so the new balance can be read there
		// directly.
		assertEquals(12.0, ((Number) c.get("balance")).doubleValue(), 0);
		card.findViewById(R.id.client_card_reward_btn).performClick();
		// One reward takes 9 points here: 12 becomes 3, and the reward count goes from 0 to 1.
		waitFor(() -> text(card, R.id.client_card_points_tv).equals("Points: 3 Rewards: 1"));
		assertEquals(1, ((Number) c.get("numberOfRewards")).intValue());
		card.findViewById(R.id.client_card_balance_msg_btn).performClick();
		waitFor(() -> "Your message was sent.".equals(ShadowToast.getTextOfLatestToast()));
		String sms = server.outbox().get(server.outbox().size() - 1);
		assertTrue(sms, sms.startsWith("SMS to 0521234567") && sms.contains("your balance is 3 points"));
		// The current dialog is kept so the wait can tell when a newer one appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// With 3 points left, a second reward is refused with an alert.
		card.findViewById(R.id.client_card_reward_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals("Not enough points for this voucher", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void campaignsDetailsAndDelete() {
		Map<String, Object> c = server.addClient(sellerId, "0521234567", 5);
		ClientCardActivity card = lookup("0521234567");
		// Campaigns start allowed, so the click turns them off and the button then offers to allow
		// them again.
		card.findViewById(R.id.client_card_campaign_btn).performClick();
		waitFor(() -> text(card, R.id.client_card_campaign_btn).equals("Allow campaigns"));
		assertEquals("no", c.get("canSendCampaigns"));
		((EditText) card.findViewById(R.id.client_card_first_et)).setText("Ann");
		((EditText) card.findViewById(R.id.client_card_email_et)).setText("ann@example.com");
		card.findViewById(R.id.client_card_save_btn).performClick();
		waitFor(() -> text(card, R.id.client_card_name_tv).equals("Ann"));
		assertEquals("ann@example.com", c.get("email"));
		card.findViewById(R.id.client_card_delete_btn).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Deletion happens only after the confirmation dialog's positive button is pressed.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(card, R.id.client_card_name_tv).equals("No client"));
		assertTrue(server.clients(sellerId).isEmpty());
	}

	@Test
	public void lastClientsListsActivitiesAndOpensCard() {
		server.addClient(sellerId, "0521234567", 0);
		server.addClient(sellerId, "bob@example.com", 0);
		menu(3);
		ClientCardActivity card = open(ClientCardActivity.class);
		waitFor(() -> activities(card).getCount() == 2);
		ListView list = activities(card);
		assertEquals("bob@example.com", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.client_act_name_tv)).getText().toString());
		// Clicking an entry loads that client into the same card, whose list then holds only that
		// client's single activity.
		shadowOf(list).performItemClick(0);
		waitFor(() -> text(card, R.id.client_card_name_tv).equals("bob@example.com"));
		waitFor(() -> activities(card).getCount() == 1);
	}

	@Test
	public void navigateOpensReports() {
		// Position 1 opens a client card directly, without a search.
		menu(1);
		ClientCardActivity card = open(ClientCardActivity.class);
		card.findViewById(R.id.client_card_reports_btn).performClick();
		started(ReportsActivity.class);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void tabletLookupShowsCardBesideMenu() {
		server.addClient(sellerId, "ann@example.com", 2);
		ItemListActivity menu = Robolectric.buildActivity(ItemListActivity.class).setup().get();
		shadowOf((ListView) menu.findViewById(R.id.item_list)).performItemClick(2);
		// The fragment the click added must be attached before its search field can be found.
		menu.getFragmentManager().executePendingTransactions();
		((EditText) menu.findViewById(R.id.search_phone_email_edittext1)).setText("ann@example.com");
		menu.findViewById(R.id.search_cell_or_email_button1).performClick();
		waitFor(() -> menu.findViewById(R.id.client_card_name_tv) != null);
		waitFor(() -> activities(menu).getCount() == 1);
		assertEquals("ann@example.com", text(menu, R.id.client_card_name_tv));
		// The menu list is still present next to the card.
		assertNotNull(menu.findViewById(R.id.item_list));
	}
}
