/*
 * Robolectric tests that drive the settings screen shown beside the seller menu and check what
 * each entry does: kiosk mode, the app language, exit, logout and the link entries. Each test
 * starts from openSettings, which signs a seller in, builds the menu, clicks its settings row and
 * keeps the resulting PrefFragment in prefs. click, confirm and nextStarted then act on that
 * fragment, on the newest alert dialog and on the application's queue of started activities. The
 * language test swaps menu and prefs for fresh ones through openMenu, so later clicks and
 * finishing checks reach the screen that is currently shown.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.ServerCheck;
import com.jalnevo.loyalty.preference.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The wide landscape qualifiers give the menu its detail container, which openSettings and
 * openMenu rely on when they look the settings fragment up by R.id.item_detail_container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsTest extends AppTestBase {
	/**
	 * Passed as both position and id to performItemClick, so it must follow the row's place in the
	 * menu list.
	 */
	private static final int SETTINGS = 6; // "Settings and exit" in DummyContent.ITEMS
	private final Application app = RuntimeEnvironment.getApplication();
	private ItemListActivity menu;
	private PrefFragment prefs;

	/** A signed-in seller's menu on the tablet, with the settings shown beside it. */
	@Before
	public void openSettings() {
		registerSounds();
		signIn("shop@example.com", "secret1");
		menu = Robolectric.buildActivity(ItemListActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.item_list);
		// On this layout the row shows the settings fragment in the detail container instead of
		// starting another screen.
		list.performItemClick(null, SETTINGS, SETTINGS);
		// Gives the fragment transaction time to run before the fragment is looked up.
		idle(100);
		prefs = (PrefFragment) menu.getFragmentManager().findFragmentById(R.id.item_detail_container);
		// Drops the intents left by sign-in and menu start-up, so nextStarted returns only what a
		// test's own clicks start.
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * Scans the preference list for rows whose key matches and clicks each of them; an unknown key
	 * clicks nothing, so the failure shows up at the caller's assertions.
	 */
	private void click(String key) {
		ListView list = (ListView) prefs.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) list.performItemClick(null, i, i);
		idle(500);
	}

	/**
	 * Presses OK on whichever alert dialog was shown last, so it must follow directly after the
	 * click that opened the dialog.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
	}

	/**
	 * Waits until an intent is queued, then removes and returns it, so successive calls return
	 * intents in the order they were started.
	 */
	private Intent nextStarted() {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Kiosk mode counts as applied when the decor view's system UI flags include the
	 * hide-navigation bit.
	 */
	private static boolean kioskApplied(Activity a) {
		return (a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
	}

	@Test
	public void kioskModeIsStoredAndAppliedByTheKioskScreens() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The same toggle is clicked on both passes: the first turns kiosk mode on, the second
		// turns it off again, so the order of the array matters.
		for (boolean on : new boolean[] {true, false}) {
			click("keyKioskMode");
			assertEquals(on, MySharedPreferences.isInKioskMode(app));
			assertEquals(on ? ActivityManager.LOCK_TASK_MODE_LOCKED : ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());
			assertEquals(on, kioskApplied(menu));
			// Each kiosk screen is built fresh after the toggle, so it must pick up the stored
			// setting at start-up; the class name serves as the assertion message.
			for (Class<? extends Activity> screen : java.util.List.of(MainActivity.class, CheckinActivity.class, VoucherActivity.class))
				assertEquals(screen.getSimpleName(), on, kioskApplied(Robolectric.buildActivity(screen).setup().get()));
		}
	}

	/** The seller menu with the settings beside it. */
	private ItemListActivity openMenu() {
		// visible() attaches the window, which assertScreens needs before it can read the resolved
		// layout direction.
		ItemListActivity m = Robolectric.buildActivity(ItemListActivity.class).setup().visible().get();
		((ListView) m.findViewById(R.id.item_list)).performItemClick(null, SETTINGS, SETTINGS);
		idle(100);
		prefs = (PrefFragment) m.getFragmentManager().findFragmentById(R.id.item_detail_container);
		shadowOf(app).clearNextStartedActivities();
		return m;
	}

	/** Chooses a language in the settings, confirms the restart and follows it through the splash to the main screen. */
	private MainActivity chooseLanguage(int item) {
		click("keyChangeLang");
		// Index 0 is Hebrew and 1 is English in the language list, as the callers use them.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		idle(500);
		confirm();
		// Confirming the change finishes the current menu and starts a splash carrying RESTART.
		assertTrue(menu.isFinishing());
		Intent restart = nextStarted();
		assertTrue(restart.getBooleanExtra("RESTART", false));
		// Cleared so that the next nextStarted returns only the intent that the restarting splash
		// starts.
		shadowOf(app).clearNextStartedActivities();
		// Only created: the restarting splash must start a new splash that clears the task, which
		// is asserted next.
		Robolectric.buildActivity(SplashActivity.class, restart).create();
		Intent fresh = nextStarted();
		assertTrue((fresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// The fresh splash gets a full setup and, with the seller still stored, moves on to the
		// main screen.
		Robolectric.buildActivity(SplashActivity.class, fresh).setup();
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
	}

	/** Main screen, check-in with its balance dialog, seller menu and settings: their words and their direction. */
	private void assertScreens(MainActivity main, int direction, String checkin, String ok, String balance, String reports, String kiosk) {
		idle(100); // the first frame attaches the views and resolves their direction
		assertEquals(direction, main.getWindow().getDecorView().getLayoutDirection());
		assertEquals(checkin, ((TextView) main.findViewById(R.id.main_checkin_btn)).getText().toString());
		// The liveness check is started and awaited so that the check-in click runs while
		// ServerCheck reports the server online.
		ServerCheck.getInstance(app).checkServerLive();
		waitFor(() -> ServerCheck.getInstance(app).IsServerOnline());
		main.findViewById(R.id.main_checkin_btn).performClick();
		CheckinActivity c = Robolectric.buildActivity(CheckinActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
		idle(100);
		assertEquals(direction, c.getWindow().getDecorView().getLayoutDirection());
		assertEquals(ok, ((TextView) c.findViewById(R.id.submit_cell_btn)).getText().toString());
		// Each key is found inside the keypad by its digit as the view tag; a different ten-digit
		// number is typed for each direction.
		for (char ch : (direction == View.LAYOUT_DIRECTION_RTL ? "0541234567" : "0547654321").toCharArray()) c.findViewById(R.id.tab_cell_punch).findViewWithTag(String.valueOf(ch)).performClick();
		c.findViewById(R.id.submit_cell_btn).performClick();
		waitFor(() -> c.getSupportFragmentManager().findFragmentByTag("clubPointsBalanceDialog") != null);
		idle(500);
		View dialog = ((android.support.v4.app.DialogFragment) c.getSupportFragmentManager().findFragmentByTag("clubPointsBalanceDialog")).getView();
		// The right-to-left title row of the balance dialog shows only in RTL and is gone
		// otherwise.
		assertEquals(direction == View.LAYOUT_DIRECTION_RTL ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.title_rtl_ll).getVisibility());
		assertTrue(((TextView) dialog.findViewById(R.id.dialogCardUserMessageTextView)).getText().toString().startsWith(balance));
		// menu and prefs are replaced here, so the next chooseLanguage clicks this menu's settings
		// and checks that this menu finishes.
		menu = openMenu();
		assertEquals(direction, menu.getWindow().getDecorView().getLayoutDirection());
		ListView list = (ListView) menu.findViewById(R.id.item_list);
		// Row 0 is rendered through the adapter, so its text comes from the resources of the
		// current language.
		assertEquals(reports, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_list_row_tv)).getText().toString());
		assertEquals(kiosk, prefs.findPreference("keyKioskMode").getTitle().toString());
	}

	@Test
	public void languageIsStoredAndAppliedAfterRestart() {
		MainActivity main = chooseLanguage(0); // Hebrew
		assertEquals("he", app.getSharedPreferences("AppData", Context.MODE_PRIVATE).getString("language", ""));
		assertEquals(new java.util.Locale("iw"), main.getResources().getConfiguration().getLocales().get(0));
		// The balance text is checked only as a prefix of the dialog message.
		assertScreens(main, View.LAYOUT_DIRECTION_RTL, "צ'ק-אין", "אישור", "יש לך עכשיו נקודה אחת,  ", "דוחות", "מצב קיוסק");

		// choosing the language already in use restarts nothing
		click("keyChangeLang");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getListView().performItemClick(null, 0, 0);
		idle(500);
		// Picking the language already in use opens no confirmation, so the language list stays
		// the newest dialog and no restart is queued.
		assertTrue(choice == ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(app).getNextStartedActivity());

		main = chooseLanguage(1); // English
		assertEquals("en", app.getSharedPreferences("AppData", Context.MODE_PRIVATE).getString("language", ""));
		assertScreens(main, View.LAYOUT_DIRECTION_LTR, "Check in", "OK", "You now have 1 point,  ", "Reports", "Kiosk mode");
	}

	@Test
	public void exitClosesTheAppThroughCheckinAndMainScreens() {
		// Exit runs as a chain: the menu finishes and starts check-in, which finishes and starts
		// the main screen, which finishes and starts the splash with EXIT.
		click("keyExit");
		confirm();
		assertTrue(menu.isFinishing());
		Intent checkin = nextStarted();
		assertEquals(CheckinActivity.class.getName(), checkin.getComponent().getClassName());
		// Only create() is run on each screen in the chain; finishing in onCreate is enough to
		// queue the next intent.
		assertTrue(Robolectric.buildActivity(CheckinActivity.class, checkin).create().get().isFinishing());
		Intent main = nextStarted();
		assertTrue(Robolectric.buildActivity(MainActivity.class, main).create().get().isFinishing());
		Intent splash = nextStarted(); // SplashActivity ends the process on this one
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra("EXIT", false));
		// Exit, unlike logout, leaves the stored seller id equal to the server's record, so the
		// next launch skips the login.
		assertEquals(((Number) server.seller("shop@example.com").get("id")).intValue(), app.getSharedPreferences("sellerData", Context.MODE_PRIVATE).getInt("sellerId", 0));
	}

	@Test
	public void logoutForgetsTheSellerAndShowsTheLogin() {
		click("keyExitLogout");
		confirm();
		assertTrue(menu.isFinishing());
		// Logout resets sellerId, and 0 is the default read when no seller is stored.
		assertEquals(0, app.getSharedPreferences("sellerData", Context.MODE_PRIVATE).getInt("sellerId", 0));
		Intent splash = nextStarted();
		SplashActivity login = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// The login button becomes enabled once the splash has found no stored seller; the seller
		// singleton must then also hold id 0 and no next screen be started.
		waitFor(() -> login.findViewById(R.id.splash_login_btn).isEnabled());
		assertEquals(0, Seller.getInstance().getSellerId());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void linkEntriesStartTheirIntents() {
		// Each row holds the preference key, the expected intent action and the expected data URI,
		// or null when the intent carries no data.
		String[][] links = {{"keyOpenBrowser", Intent.ACTION_VIEW, "http://google.com"},
				{"keyOpenPlay", Intent.ACTION_VIEW, "market://details?id=com.jalnevo.loyalty"},
				{"keyOpenWifi", "android.net.wifi.PICK_WIFI_NETWORK", null},
				{"keyOpenSettings", Settings.ACTION_SETTINGS, null}};
		for (String[] link : links) {
			click(link[0]);
			Intent started = nextStarted();
			assertEquals(link[1], started.getAction());
			assertEquals(link[2], started.getDataString());
		}
		// With activity checking on, an intent that no installed activity resolves is not started,
		// so the Wi-Fi entry starts nothing and the menu must stay open.
		shadowOf(app).checkActivities(true); // a device with no Wi-Fi picker
		click("keyOpenWifi");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(menu.isFinishing());
	}
}
