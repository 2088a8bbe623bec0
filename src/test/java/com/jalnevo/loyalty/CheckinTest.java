/*
 * Drives the customer check-in screen end to end against the base class's test server. Each test
 * signs in through MainScreenTest.startMain and settles ServerCheck's verdict with check. It then
 * opens CheckinActivity from the intent the main screen's button recorded, types on the on-screen
 * keypad by view tag, and reads results from dialog fragments, the server-side client balance and
 * the offline queue kept in the "offlineData" preferences. ServerCheck and OfflineActivities are
 * per-application singletons, so the order of check calls decides whether a submit is sent or
 * queued. Tests that cut the server point the "loyalty.server" system property at an unreachable
 * port and later restore the saved value.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.BBMediaPlayer;
import com.jalnevo.loyalty.businessClasses.OfflineActivities;
import com.jalnevo.loyalty.businessClasses.ServerCheck;

import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test runs in a 1280x800 landscape mdpi device configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckinTest extends AppTestBase {
	/**
	 * Typed as ten keypad digits; the screen shows it as 054-123-4567, and balance() looks up the
	 * client by this number.
	 */
	private static final String PHONE = "0541234567";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sounds() {
		// Sounds are registered before each test, since the reward path later reads the tada
		// player's playing state.
		registerSounds();
	}

	private CheckinActivity openCheckin(MainActivity main) {
		// Under Robolectric the click only records the started intent. The activity is then built
		// from that intent, so extras set by the main screen reach it. getNextStartedActivity
		// consumes the intent, so a later call sees only newer ones.
		main.findViewById(R.id.main_checkin_btn).performClick();
		return Robolectric.buildActivity(CheckinActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** One live check, waiting for its verdict. */
	private void check(boolean online) {
		// Both the check and the wait go through the same singleton the screens use. Passing the
		// expected verdict makes the wait fail if the configured server gives the other answer.
		ServerCheck sc = ServerCheck.getInstance(app);
		sc.checkServerLive();
		waitFor(() -> sc.IsServerOnline() == online);
	}

	private static void type(View keypad, String s) {
		// Each character is matched to the keypad child whose tag is that one-character string. A
		// character with no such button gives null, and the click throws NullPointerException.
		for (char ch : s.toCharArray()) keypad.findViewWithTag(String.valueOf(ch)).performClick();
	}

	private static void press(View root, String text) {
		// Depth-first walk of the view tree that clicks every Button whose text equals the given
		// text, so two buttons with the same label would both be clicked.
		if (root instanceof Button && text.contentEquals(((Button) root).getText())) root.performClick();
		else if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) press(((ViewGroup) root).getChildAt(i), text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static DialogFragment awaitDialog(CheckinActivity c, String tag, DialogFragment previous) {
		// The previous instance is excluded by identity, so a second dialog shown under the same
		// tag as the first is only accepted once it is a new fragment. The half second of idle
		// time lets the dialog finish showing before its views are read.
		waitFor(() -> c.getSupportFragmentManager().findFragmentByTag(tag) != null && c.getSupportFragmentManager().findFragmentByTag(tag) != previous);
		idle(500);
		return (DialogFragment) c.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private double balance() {
		// The seller's id is read from the server record first. A client not yet on the server
		// counts as a balance of 0.
		Map<String, Object> client = server.client(((Number) server.seller("shop@example.com").get("id")).intValue(), PHONE);
		return client == null ? 0 : ((Number) client.get("balance")).doubleValue();
	}

	@Test
	public void customerChecksInIsRefusedInsideTheMinimumTimeAndTheSellersCodeForcesThePunchToTheReward() {
		// pointsGoal 2 means the first check-in leaves the client one point short and the second
		// one reaches the reward.
		MainActivity main = MainScreenTest.startMain(this, "businessName", "Cafe Nero", "pointsGoal", "2", "rewardForGoal", "Free Coffee");
		check(true);
		CheckinActivity c = openCheckin(main);
		View cell = c.findViewById(R.id.tab_cell_punch);
		// Eleven digits are typed and Del removes the last one, leaving the ten-digit number that
		// the field formats.
		type(cell, PHONE + "9");
		press(cell, "Del");
		assertEquals("054-123-4567", text(c.getWindow().getDecorView(), R.id.cellphoneTV));
		c.findViewById(R.id.submit_cell_btn).performClick();
		DialogFragment first = awaitDialog(c, "clubPointsBalanceDialog", null);
		assertEquals("Welcome to Cafe Nero", text(first.getView(), R.id.dialogCardTextViewTitle2));
		assertEquals("You now have 1 point,  One more point to get free coffee", text(first.getView(), R.id.dialogCardUserMessageTextView));
		assertEquals(1.0, balance(), 0);
		first.getView().findViewById(R.id.dialogCardBtnClose).performClick();
		// left idle, the screen goes back to the main screen once, 20 s after the reply
		assertEquals(0, mainScreensAfter(19000));
		assertEquals(1, mainScreensAfter(1000));

		// The same phone again, inside the minimum time since the first point, brings the seller's
		// code dialog instead of a new point; the balance stays 1.
		type(cell, PHONE);
		c.findViewById(R.id.submit_cell_btn).performClick();
		DialogFragment code = awaitDialog(c, "sellerCheckinCodeDialog", null);
		assertEquals(1.0, balance(), 0);
		AlertDialog dlg = (AlertDialog) code.getDialog();
		// Three presses of 0 are enough to enable the positive button.
		for (int i = 0; i < 3; i++) dlg.findViewById(R.id.btn_0).performClick();
		assertTrue(dlg.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The reward dialog uses the same tag as the welcome dialog, so the first fragment is
		// passed in to wait for the new one.
		DialogFragment reward = awaitDialog(c, "clubPointsBalanceDialog", first);
		assertEquals(2.0, balance(), 0);
		String msg = text(reward.getView(), R.id.dialogCardUserMessageTextView);
		assertTrue(msg, msg.contains("You are entitled to receive free coffee") && msg.contains("voucher by SMS"));
		assertTrue(server.outbox().stream().anyMatch(m -> m.startsWith("SMS to " + PHONE) && m.contains("voucher code")));
		// mpTada is a private field of the media player singleton, read by reflection.
		MediaPlayer tada = ReflectionHelpers.getField(BBMediaPlayer.getInstance(app), "mpTada");
		assertTrue(tada.isPlaying());
		assertTrue(((KonfettiView) reward.getView().findViewById(R.id.viewKonfetti)).isActive());
		// the seller code dialog's countdown ends with it: the main screen comes once, 20 s after the reply
		assertEquals(0, mainScreensAfter(19000));
		assertEquals(1, mainScreensAfter(1000));
	}

	@Test
	public void emptyAndMalformedInputIsRefusedBeforeAnyRequest() {
		// No profile values are given, so the seller record keeps the server's defaults.
		CheckinActivity c = openCheckin(MainScreenTest.startMain(this));
		View cell = c.findViewById(R.id.tab_cell_punch);
		// Submitting an empty field must produce the message without any request being made.
		c.findViewById(R.id.submit_cell_btn).performClick();
		assertEquals("Please enter a phone number or e-mail", text(c.getWindow().getDecorView(), R.id.textViewInputError));
		// Five digits are too short to be taken as a phone number.
		type(cell, "12345");
		c.findViewById(R.id.submit_cell_btn).performClick();
		assertEquals("Invalid phone number or e-mail", text(c.getWindow().getDecorView(), R.id.textViewInputError));
		press(cell, "Clear");
		assertEquals("", text(c.getWindow().getDecorView(), R.id.cellphoneTV));
		assertEquals("", text(c.getWindow().getDecorView(), R.id.textViewInputError));

		((TabHost) c.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The second tab holds the alphabetic keypad; the same tag-driven typing works there.
		type(c.findViewById(R.id.layoutABC), "ann@shop");
		c.findViewById(R.id.submit_email_alpha_btn).performClick();
		assertEquals("Invalid e-mail", text(c.getWindow().getDecorView(), R.id.textViewInputError1));
		// Time is let pass so that any request the refused inputs had started would have reached
		// the server, yet the seller still has no clients.
		idle(1000);
		assertTrue(server.clients(((Number) server.seller("shop@example.com").get("id")).intValue()).isEmpty());
	}

	@Test
	public void punchesChosenOnTheLockedMainScreenAreSent() {
		MainScreenTest.attachKeyboard();
		// lockMode 1 turns on the lock mode, in which the main screen takes the punch count from
		// the hardware keyboard.
		MainActivity main = MainScreenTest.startMain(this, "lockMode", "1");
		check(true);
		// 3 then Space picks three punches on the main screen; the check-in started next carries
		// them, so one submit adds 3 points.
		MainScreenTest.key(main, KeyEvent.KEYCODE_3);
		MainScreenTest.key(main, KeyEvent.KEYCODE_SPACE);
		CheckinActivity c = openCheckin(main);
		type(c.findViewById(R.id.tab_cell_punch), PHONE);
		c.findViewById(R.id.submit_cell_btn).performClick();
		DialogFragment d = awaitDialog(c, "clubPointsBalanceDialog", null);
		assertEquals(3.0, balance(), 0);
		assertTrue(text(d.getView(), R.id.dialogCardUserMessageTextView).startsWith("You now have 3 points"));
	}

	@Test
	public void offlineCheckinsAreQueuedAndUploadedWhenTheServerIsBack() throws InterruptedException {
		MainActivity main = MainScreenTest.startMain(this);
		// The working address is saved so it can be restored for the second half.
		String up = System.getProperty("loyalty.server");
		System.setProperty("loyalty.server", "http://127.0.0.1:1/");
		// An offline verdict makes the following submit take the queued path.
		check(false);
		CheckinActivity c = openCheckin(main);
		View cell = c.findViewById(R.id.tab_cell_punch);
		type(cell, PHONE);
		c.findViewById(R.id.submit_cell_btn).performClick();
		DialogFragment d = awaitDialog(c, "clubPointsOfflineDialog", null);
		assertEquals("Your point is saved and will be added soon.", text(d.getView(), R.id.dialogCardUserMessageTextView));
		// numOfValues is the queue's entry count; 1 means exactly this check-in was stored.
		assertEquals(1, app.getSharedPreferences("offlineData", Context.MODE_PRIVATE).getInt("numOfValues", 0));
		assertEquals(0, balance(), 0);

		System.setProperty("loyalty.server", up);
		check(true);
		// After the online verdict the queued check-in is uploaded. The wait needs both the server
		// balance of 1 and an empty queue, so the entry must be removed as well as sent.
		waitFor(() -> balance() == 1.0 && app.getSharedPreferences("offlineData", Context.MODE_PRIVATE).getInt("numOfValues", 0) == 0);
		// A queued check-in's time is to the second, and the server skips a re-sent one (same phone, same time): next second.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);

		// The server fails while the last check still says online: the failed request is queued too.
		System.setProperty("loyalty.server", "http://127.0.0.1:1/");
		type(cell, PHONE);
		c.findViewById(R.id.submit_cell_btn).performClick();
		// The send fails against the dead port, and the request ends up as the queue's only entry.
		waitFor(() -> app.getSharedPreferences("offlineData", Context.MODE_PRIVATE).getInt("numOfValues", 0) == 1);
		// As in the first half, an offline verdict followed by an online one is what leads to the
		// queued check-in reaching the server.
		check(false);
		System.setProperty("loyalty.server", up);
		check(true);
		waitFor(() -> balance() == 2.0);
	}

	@Test
	public void aCheckinQueuedWhileTheQueueIsUploadingStaysQueued() {
		MainScreenTest.startMain(this);
		check(true);
		OfflineActivities queue = OfflineActivities.getInstance(app);
		// The first check-in is queued and the upload starts. The second is queued while that
		// upload is still running, so it must not be removed along with the sent entry.
		queue.addUserCheckin(PHONE, "1");
		queue.transmitDataToServer();
		queue.addUserCheckin("0547654321", "1");
		waitFor(() -> balance() == 1.0);
		// Background tasks and the main looper are drained so the upload's cleanup has finished
		// before the queue is inspected.
		waitForTasks();
		idle();
		assertEquals(1, app.getSharedPreferences("offlineData", Context.MODE_PRIVATE).getInt("numOfValues", 0));
		// The remaining entry is still stored under checkin_1, the slot it was given when added,
		// and the count reads 1.
		assertTrue(app.getSharedPreferences("offlineData", Context.MODE_PRIVATE).getString("checkin_1", "").contains("0547654321"));
	}
}
