/*
 * Walks every seller menu entry on a tablet layout, where each opens a fragment beside the list,
 * and on a phone layout, where each starts an activity whose up button returns to the menu, and
 * checks that logout clears the seller. `FRAGMENTS` and `ACTIVITIES` are indexed by menu position
 * and leave out the final logout entry. `menu()` clears earlier activity starts, so later lookups
 * see only the starts the menu causes.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.Seller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SellerMenuTest extends AppTestBase {
	// DummyContent.ITEMS in order, logout last
	private static final Class<?>[] FRAGMENTS = {ReportsFragment.class, ClientCardFragment.class, FindClientFragment.class,
			ClientCardFragment.class, SMSFragment.class, AttractCustFragment.class, PrefFragment.class, SellerDataFragment.class,
			BillingChooseFragmentNew.class, ReferMerchantFragment.class};
	/**
	 * Same positions as `FRAGMENTS`, for the phone layout.
	 */
	private static final Class<?>[] ACTIVITIES = {ReportsActivity.class, ClientCardActivity.class, FindClientActivity.class,
			ClientCardActivity.class, SMSActivity.class, AttractCustActivity.class, PrefActivity.class, SellerDataActivity.class,
			BillingActivity.class, ReferMerchantActivity.class};
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sounds() {
		registerSounds();
	}

	/** The menu as the PIN dialog opens it, for a signed-in seller with a customer. */
	private ItemListActivity menu() {
		signInToMainScreen("shop@example.com", "secret1");
		// The seller needs a customer on the server, matching the number passed to the menu.
		server.addClient(Seller.getInstance().getSellerId(), "0541234567", 3);
		// Clears the starts left by sign-in, so the queue holds only what the menu starts.
		shadowOf(app).clearNextStartedActivities();
		Intent intent = new Intent(app, ItemListActivity.class).putExtra(DummyContent.PhoneEmail, "0541234567");
		return Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
	}

	private static void click(Activity menu, int position) {
		ListView list = (ListView) menu.findViewById(R.id.item_list);
		// `getView` builds the row for the click; the position is also used as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(100);
	}

	private Intent nextStarted() {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void tabletShowsEachEntryBesideTheList() {
		ItemListActivity menu = menu();
		for (int i = 0; i < FRAGMENTS.length; i++) {
			click(menu, i);
			Fragment shown = menu.getFragmentManager().findFragmentById(R.id.item_detail_container);
			// The item's text is the failure message, naming the entry that broke.
			assertEquals(DummyContent.ITEMS.get(i).content, FRAGMENTS[i], shown.getClass());
			assertTrue(shown.getView().isShown());
		}
		// On a tablet the menu must stay open through all entries.
		assertFalse(menu.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-mdpi")
	public void phoneOpensEachEntryAsActivityAndUpReturns() {
		ItemListActivity menu = menu();
		for (int i = 0; i < ACTIVITIES.length; i++) {
			click(menu, i);
			Intent intent = nextStarted();
			assertEquals(ACTIVITIES[i].getName(), intent.getComponent().getClassName());
			// The cast is needed because `buildActivity` requires an `Activity` subclass.
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) ACTIVITIES[i], intent).setup().get();
			idle(100);
			final int k = i;
			// Some fragment of the expected class must be attached and visible in the opened
			// screen.
			assertTrue(DummyContent.ITEMS.get(i).content, screen.getFragmentManager().getFragments().stream().anyMatch(f -> FRAGMENTS[k].isInstance(f) && f.getView().isShown()));
			// Up must finish the screen and start the menu again, which the next check takes from
			// the queue.
			shadowOf(screen).clickMenuItem(android.R.id.home);
			assertTrue(screen.isFinishing());
			assertEquals(ItemListActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void logoutClearsSellerAndReturnsToSplash() {
		ItemListActivity menu = menu();
		// The logout entry must ask for confirmation; the positive button confirms it.
		click(menu, DummyContent.ITEMS.size() - 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
		assertTrue(menu.isFinishing());
		Intent main = nextStarted();
		// The `EXIT_LOGOUT` flag is passed from the menu to the main screen and then on to the
		// splash.
		assertTrue(main.getBooleanExtra("EXIT_LOGOUT", false));
		Robolectric.buildActivity(MainActivity.class, main).setup();
		Intent splash = nextStarted();
		assertTrue(splash.getBooleanExtra("EXIT_LOGOUT", false));
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		// The splash restarts itself after a delay, which 600 ms of idling covers.
		idle(600);
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The seller id is reset to 0 both in preferences and in the `Seller` singleton.
		assertEquals(0, app.getSharedPreferences("sellerData", Context.MODE_PRIVATE).getInt("sellerId", 0));
		assertEquals(0, Seller.getInstance().getSellerId());
		SplashActivity restarted = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A fresh splash must enable its login button again once it has checked the cleared state.
		waitFor(() -> restarted.findViewById(R.id.splash_login_btn).isEnabled());
	}
}
