/*
 * Tests the main screen: how it shows the seller's profile, how live-check results change it
 * (disconnected icon, expired trial or program) and how lock mode follows a hardware keyboard. It
 * also provides static helpers (startMain, attachKeyboard, key) that CheckinTest uses. startMain
 * suspends ServerCheck, so every live check in these tests is started explicitly and its effect
 * awaited with waitFor.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.ServerCheck;

import java.util.HashMap;
import java.util.Map;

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
public class MainScreenTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sounds() {
		registerSounds();
	}

	/** Signs in a seller with the given record values and starts the main screen the splash asks for; the test drives ServerCheck itself. */
	static MainActivity startMain(AppTestBase t, String... profile) {
		// Profile values arrive as key, value pairs. An odd count would throw
		// ArrayIndexOutOfBoundsException on the missing value.
		Map<String, Object> p = new HashMap<>();
		for (int i = 0; i < profile.length; i += 2) p.put(profile[i], profile[i + 1]);
		t.signIn("shop@example.com", "secret1", p);
		Application app = RuntimeEnvironment.getApplication();
		// Sign-in starts the main screen from a server reply, so the intent is awaited before the
		// activity is built from it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ServerCheck.getInstance(app).suspend();
		return main;
	}

	/** A hardware keyboard plugged in, as the system reports it in the configuration. */
	static void attachKeyboard() {
		// The configuration is changed on the application's resources. It must happen before
		// startMain, so the main screen sees a keyboard when it is created.
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Configuration c = new Configuration(res.getConfiguration());
		c.keyboard = Configuration.KEYBOARD_QWERTY;
		c.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		res.updateConfiguration(c, res.getDisplayMetrics());
	}

	static void key(MainActivity main, int code) {
		// Both a down and an up event are sent, as a real key press produces. The looper is then
		// idled so that work posted by the screen runs before the caller checks the display.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	@Test
	public void showsTheSellersCardAndStoresProgramsAndPacks() {
		// pointsGoal 5 determines which punch-card drawable is shown.
		MainActivity main = startMain(this, "businessName", "Cafe Nero", "rewardSlogan", "Tenth coffee on us", "rewardSloganRemark", "Ask the barista", "pointsGoal", "5");
		assertEquals("Welcome to Cafe Nero", ((TextView) main.findViewById(R.id.main_title_tv)).getText().toString());
		assertEquals("Cafe Nero", ((TextView) main.findViewById(R.id.main_sellername_tv)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_sellername_tv).getVisibility());
		// With a business name set, the name is shown and this logo view is hidden.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_image_logo2).getVisibility());
		assertEquals("Tenth coffee on us", ((TextView) main.findViewById(R.id.textViewSlogan)).getText().toString());
		assertEquals("Ask the barista", ((TextView) main.findViewById(R.id.main_remark_textview)).getText().toString());
		assertEquals(R.drawable.punch_line_06, shadowOf(((ImageView) main.findViewById(R.id.main_punch_card_iv)).getDrawable()).getCreatedFromResId());
		Seller seller = Seller.getInstance();
		// Programs and SMS packs are loaded by background tasks, which must finish before the
		// seller singleton is read.
		waitForTasks();
		assertEquals(4, seller.getPrograms(main).getPrograms().size());
		assertEquals("sms_pack_500", seller.getSMSPacks(main).getPacks().get(2).getGoogleSKU());

		main.findViewById(R.id.btnCustomerQR).performClick();
		main.getFragmentManager().executePendingTransactions();
		idle(500);
		// The customer QR dialog is added under the tag "tag".
		assertTrue(((DialogFragment) main.getFragmentManager().findFragmentByTag("tag")).getDialog().isShowing());
	}

	@Test
	public void serverCheckStoresLiveDataAndShowsTheDisconnectedIconWhileTheServerIsDown() {
		MainActivity main = startMain(this);
		View icon = main.findViewById(R.id.main_imageview_disconnected);
		ServerCheck check = ServerCheck.getInstance(app);
		check.checkServerLive();
		waitFor(() -> icon.getVisibility() == View.INVISIBLE);
		assertEquals("trial", Seller.getInstance().getIsLiveData(main).getSellerStatus());
		// The number of request dispatcher threads after the first check is kept, so the end of
		// the test can show that later checks reuse the same queue.
		long dispatchers = volleyDispatchers();

		String up = System.getProperty("loyalty.server");
		// Port 1 on the local host refuses the connection, so the check reports the server as
		// down.
		System.setProperty("loyalty.server", "http://127.0.0.1:1/");
		check.checkServerLive();
		waitFor(() -> icon.getVisibility() == View.VISIBLE);
		// While offline, the voucher button shows a message and starts no activity.
		main.findViewById(R.id.main_voucher_btn).performClick();
		main.getFragmentManager().executePendingTransactions();
		assertNotNull(main.getFragmentManager().findFragmentByTag("MessageDlg"));
		assertNull(shadowOf(app).getNextStartedActivity());

		System.setProperty("loyalty.server", up);
		check.checkServerLive();
		waitFor(() -> icon.getVisibility() == View.INVISIBLE);
		main.findViewById(R.id.main_voucher_btn).performClick();
		assertEquals(VoucherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("the later checks start no request queue of their own", dispatchers, volleyDispatchers());
	}

	private static long volleyDispatchers() {
		// Counts live threads that are Volley NetworkDispatcher instances; each request queue runs
		// its own dispatchers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
	}

	@Test
	public void expiredTrialShowsTheOfferAndBlocksCheckinAsDoesAnExpiredProgram() {
		MainActivity main = startMain(this);
		Map<String, Object> record = server.seller("shop@example.com");
		// The server clock is moved 31 days ahead (31 × 86,400,000 ms), past the free trial.
		server.setClockOffset(31 * 86400000L);
		ServerCheck.getInstance(app).checkServerLive();
		waitFor(() -> "Special offer".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		main.findViewById(R.id.main_checkin_btn).performClick();
		// Check-in is blocked by the trial dialog, and no activity is started.
		assertEquals("Free trial expired", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		record.put("programId", 2);
		// Program 2 set to end now is seen as expired by the next live check.
		record.put("programUntilMs", System.currentTimeMillis());
		ServerCheck.getInstance(app).checkServerLive();
		waitFor(() -> Seller.getInstance().getIsLiveData(main).isProgramExpired());
		main.findViewById(R.id.main_checkin_btn).performClick();
		assertEquals("Program expired", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		record.put("programUntilMs", System.currentTimeMillis() + 40 * 86400000L); // renewed
		ServerCheck.getInstance(app).checkServerLive();
		waitFor(() -> !Seller.getInstance().getIsLiveData(main).isProgramExpired());
		main.findViewById(R.id.main_checkin_btn).performClick();
		assertEquals(CheckinActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockModeIsDrivenByTheExternalKeyboard() {
		attachKeyboard();
		MainActivity main = startMain(this, "lockMode", "1");
		TextView num = main.findViewById(R.id.main_textview_numpunch);
		// In lock mode the check-in button shows a message instead of opening check-in.
		main.findViewById(R.id.main_checkin_btn).performClick();
		main.getFragmentManager().executePendingTransactions();
		assertNotNull(main.getFragmentManager().findFragmentByTag("MessageDlg"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Trace: 4 shows "4". Space confirms it, and the 7 after it is ignored. After 21 s without
		// keys the display returns to "1". 7 then shows "7", Space confirms, and Escape resets to
		// "1". Space again leaves check-in to start with NUM_PUNCH -1.
		key(main, KeyEvent.KEYCODE_4);
		assertEquals("4", num.getText().toString());
		key(main, KeyEvent.KEYCODE_SPACE);
		key(main, KeyEvent.KEYCODE_7);
		assertEquals("4", num.getText().toString());
		// More than 20 s of idle time lets the confirmed count lapse.
		idle(21000);
		assertEquals("1", num.getText().toString());
		key(main, KeyEvent.KEYCODE_7);
		assertEquals("7", num.getText().toString());
		key(main, KeyEvent.KEYCODE_SPACE);
		key(main, KeyEvent.KEYCODE_ESCAPE);
		assertEquals("1", num.getText().toString());
		key(main, KeyEvent.KEYCODE_SPACE);
		main.findViewById(R.id.main_checkin_btn).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CheckinActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(-1, next.getIntExtra("NUM_PUNCH", 0));
	}
}
