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
import android.content.res.Configuration;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.preference.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsTest extends AppTestBase {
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
		list.performItemClick(null, SETTINGS, SETTINGS);
		idle(100);
		prefs = (PrefFragment) menu.getFragmentManager().findFragmentById(R.id.item_detail_container);
		shadowOf(app).clearNextStartedActivities();
	}

	private void click(String key) {
		ListView list = (ListView) prefs.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) list.performItemClick(null, i, i);
		idle(500);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
	}

	private Intent nextStarted() {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private static boolean kioskApplied(Activity a) {
		return (a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
	}

	@Test
	public void kioskModeIsStoredAndAppliedByTheKioskScreens() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		for (boolean on : new boolean[] {true, false}) {
			click("keyKioskMode");
			assertEquals(on, MySharedPreferences.isInKioskMode(app));
			assertEquals(on ? ActivityManager.LOCK_TASK_MODE_LOCKED : ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());
			assertEquals(on, kioskApplied(menu));
			for (Class<? extends Activity> screen : java.util.List.of(MainActivity.class, CheckinActivity.class, VoucherActivity.class))
				assertEquals(screen.getSimpleName(), on, kioskApplied(Robolectric.buildActivity(screen).setup().get()));
		}
	}

	@Test
	public void languageIsStoredAndAppliedAfterRestart() {
		click("keyChangeLang");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getListView().performItemClick(null, 0, 0); // Hebrew
		idle(500);
		confirm();
		assertEquals("he", app.getSharedPreferences("AppData", 0).getString("language", ""));
		assertTrue(menu.isFinishing());
		Intent restart = nextStarted();
		assertTrue(restart.getBooleanExtra("RESTART", false));
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(SplashActivity.class, restart).create();
		Intent fresh = nextStarted();
		assertTrue((fresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, fresh).setup().get();
		assertEquals(View.LAYOUT_DIRECTION_RTL, splash.getResources().getConfiguration().getLayoutDirection());
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Configuration cfg = main.getResources().getConfiguration();
		assertEquals(View.LAYOUT_DIRECTION_RTL, cfg.getLayoutDirection());
		assertEquals(new java.util.Locale("iw"), cfg.getLocales().get(0));

		// choosing the language already in use restarts nothing
		ItemListActivity again = Robolectric.buildActivity(ItemListActivity.class).setup().get();
		((ListView) again.findViewById(R.id.item_list)).performItemClick(null, SETTINGS, SETTINGS);
		idle(100);
		prefs = (PrefFragment) again.getFragmentManager().findFragmentById(R.id.item_detail_container);
		shadowOf(app).clearNextStartedActivities();
		click("keyChangeLang");
		choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getListView().performItemClick(null, 0, 0);
		idle(500);
		assertTrue(choice == ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void exitClosesTheAppThroughCheckinAndMainScreens() {
		click("keyExit");
		confirm();
		assertTrue(menu.isFinishing());
		Intent checkin = nextStarted();
		assertEquals(CheckinActivity.class.getName(), checkin.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(CheckinActivity.class, checkin).create().get().isFinishing());
		Intent main = nextStarted();
		assertTrue(Robolectric.buildActivity(MainActivity.class, main).create().get().isFinishing());
		Intent splash = nextStarted(); // SplashActivity ends the process on this one
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra("EXIT", false));
		assertEquals(((Number) server.seller("shop@example.com").get("id")).intValue(), app.getSharedPreferences("sellerData", 0).getInt("sellerId", 0));
	}

	@Test
	public void logoutForgetsTheSellerAndShowsTheLogin() {
		click("keyExitLogout");
		confirm();
		assertTrue(menu.isFinishing());
		assertEquals(0, app.getSharedPreferences("sellerData", 0).getInt("sellerId", 0));
		Intent splash = nextStarted();
		SplashActivity login = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		waitFor(() -> login.findViewById(R.id.splash_login_btn).isEnabled());
		assertEquals(0, Seller.getInstance().getSellerId());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void linkEntriesStartTheirIntents() {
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
		assertFalse(menu.isFinishing());
	}
}
