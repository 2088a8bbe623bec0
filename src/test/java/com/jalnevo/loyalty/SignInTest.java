/*
 * Robolectric tests of SplashActivity's start-up paths and its login dialog, run against the test
 * server from the base class. Each test either stores a seller in the sellerData preferences as a
 * previous login would (storeSeller) or starts with none, then builds the splash and checks which
 * screen, dialog or message follows. The intent extras EXIT, EXIT_LOGOUT and RESTART select the
 * other start-up paths, and a replaced SecurityManager lets the exit path be observed without
 * ending the test JVM. errorOf reads the login dialog's error line, so assertions can tell a
 * hidden error from a shown one.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.Seller;

import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The preferences are fetched again on each call, so assertions see whatever the activity has
	 * committed by then.
	 */
	private SharedPreferences sellerPrefs() {
		return app.getSharedPreferences("sellerData", Context.MODE_PRIVATE);
	}

	/**
	 * Returns the shown error text, or an empty string when the error line is not visible, so "no
	 * error" compares as "".
	 */
	private static String errorOf(AlertDialog dialog) {
		TextView error = (TextView) dialog.findViewById(R.id.login_error_textview);
		return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
	}

	/** A seller stored as a previous login left it. */
	private void storeSeller(Map<String, Object> record, String token) {
		// The record's id and pui are cast to Integer, so the server record must hold them as
		// ints; commit() writes synchronously, so a splash built afterwards sees the seller.
		sellerPrefs().edit().putInt("sellerId", (Integer) record.get("id")).putInt("pui", (Integer) record.get("pui"))
				.putString("lt", token).putString("sellerEmail", (String) record.get("email")).commit();
	}

	@Test
	public void noStoredSellerEnablesLoginAndRegistrationButtons() {
		// Nothing is stored, so the splash must offer login and registration rather than a
		// progress bar.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons_layout).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.splash_progressBar).getVisibility());
		for (int id : new int[] {R.id.splash_login_btn, R.id.splash_reg_btn}) {
			assertTrue(splash.findViewById(id).isEnabled());
			assertTrue(splash.findViewById(id).isShown());
		}
		splash.findViewById(R.id.splash_reg_btn).performClick();
		// The registration intent is read from the splash's own shadow rather than the
		// application's queue.
		assertEquals(RegistrationTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sellerSignsInAndLandsOnMainScreen() {
		Map<String, Object> record = signIn("shop@example.com", "secret1");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Compared through Number because the record's id is not assumed to be an Integer here.
		assertEquals(((Number) record.get("id")).intValue(), sellerPrefs().getInt("sellerId", 0));
		assertEquals(record.get("token"), sellerPrefs().getString("lt", ""));
		assertEquals("shop@example.com", sellerPrefs().getString("sellerEmail", ""));
		// the login reply's token stays out of the device log
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains((String) record.get("token"))));
	}

	@Test
	public void wrongPasswordShowsIncorrectPasswordInTheDialog() {
		server.addSeller("shop@example.com", "secret1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// loginDialog from the base class opens the dialog with these fields filled; pressing OK
		// sends the login request.
		loginDialog(splash, "shop@example.com", "wrong1").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginDialogFragment fragment = (LoginDialogFragment) splash.getFragmentManager().findFragmentByTag("LoginDialog");
		// The dialog is looked up again once it is showing, so the test reads the one shown after
		// the server's reply.
		waitFor(() -> fragment.getDialog() != null && fragment.getDialog().isShowing());
		idle(500);
		AlertDialog again = (AlertDialog) fragment.getDialog();
		assertEquals(splash.getString(R.string.error_incorrect_password), errorOf(again));
		// The wrong password stays in its field, and no seller id is stored.
		assertEquals("wrong1", ((EditText) again.findViewById(R.id.login_dlg_password)).getText().toString());
		assertEquals(0, sellerPrefs().getInt("sellerId", 0));
	}

	@Test
	public void badInputIsRefusedBeforeAnyRequest() {
		server.addSeller("shop@example.com", "secret1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Each row is email, password and the expected error; every row breaks one field, and the
		// dialog must stay open showing that field's error.
		String[][] cases = {{"", "secret1", splash.getString(R.string.login_type_email)},
				{"shop.example.com", "secret1", splash.getString(R.string.login_error_email)},
				{"shop@example.com", "", splash.getString(R.string.login_error_pass)},
				{"shop@example.com", "abc", splash.getString(R.string.login_short_pass)}};
		// One dialog serves all cases, so each case overwrites both fields before pressing OK.
		AlertDialog dialog = loginDialog(splash, "", "");
		for (String[] c : cases) {
			((EditText) dialog.findViewById(R.id.login_dlg_email)).setText(c[0]);
			((EditText) dialog.findViewById(R.id.login_dlg_password)).setText(c[1]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(500);
			assertTrue(dialog.isShowing());
			assertEquals(c[2], errorOf(dialog));
		}
		// A seller id still 0 in the singleton shows that none of the cases reached a login.
		assertEquals(0, Seller.getInstance().getSellerId());
	}

	@Test
	public void loginDialogShownByShowItStaysOpenOnBack() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LoginDialogFragment login = new LoginDialogFragment();
		// Shown through showIt; executePendingTransactions commits the fragment so its dialog
		// exists before back is pressed.
		login.showIt(splash);
		splash.getFragmentManager().executePendingTransactions();
		idle(500);
		// Back is sent to the dialog itself; the dialog must stay showing and the splash must stay
		// open.
		login.getDialog().onBackPressed();
		idle(500);
		assertTrue(login.getDialog().isShowing());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void forgotPasswordSendsTheReset() {
		Map<String, Object> record = server.addSeller("shop@example.com", "secret1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog login = loginDialog(splash, "", "");
		login.findViewById(R.id.login_textViewForgot).performClick();
		AlertDialog forgot = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) forgot.findViewById(R.id.dialog_input_in_text_et)).setText("shop@example.com");
		forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reset is done once a newer dialog replaces the forgot-password dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != forgot);
		assertEquals(splash.getString(R.string.forgot_pass_msg_ok), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The server record now holds the newly issued password, which must appear in the reset
		// mail and differ from the old one.
		assertTrue(server.outbox().contains("EMAIL to shop@example.com: Your new password is " + record.get("password")));
		assertFalse("secret1".equals(record.get("password")));
	}

	@Test
	public void storedSellerWithValidTokenOpensMainScreen() {
		Map<String, Object> record = server.addSeller("shop@example.com", "secret1");
		storeSeller(record, (String) record.get("token"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The buttons stay invisible while the stored token is being checked.
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_buttons_layout).getVisibility());
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedSellerWithInvalidTokenGetsTheLoginDialog() {
		// "stale" differs from the token the server issued, so the stored login must be refused.
		storeSeller(server.addSeller("shop@example.com", "secret1"), "stale");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> splash.getFragmentManager().findFragmentByTag("LoginDialog") != null);
		splash.getFragmentManager().executePendingTransactions();
		idle(500);
		AlertDialog dialog = (AlertDialog) ((LoginDialogFragment) splash.getFragmentManager().findFragmentByTag("LoginDialog")).getDialog();
		assertEquals(splash.getString(R.string.splash_message_auth_error), errorOf(dialog));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons_layout).getVisibility());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void storedSellerWithServerUnreachableGetsTheConnectionMessage() {
		storeSeller(server.addSeller("shop@example.com", "secret1"), "t");
		// Loopback port 1 serves as an address where no connection should succeed, so the token
		// check fails for lack of a reply rather than for a refused token.
		System.setProperty("loyalty.server", "http://127.0.0.1:1/");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> splash.getFragmentManager().findFragmentByTag("MessageDlg") != null);
		splash.getFragmentManager().executePendingTransactions();
		UserDialogFragment dlg = (UserDialogFragment) splash.getFragmentManager().findFragmentByTag("MessageDlg");
		assertEquals(splash.getString(R.string.error_communication_try_later), shadowOf((AlertDialog) dlg.getDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons_layout).getVisibility());
	}

	@Test
	public void noNetworkShowsTheDialogAndOkCloses() {
		// A null active network makes the device look offline before any request is made.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.getFragmentManager().executePendingTransactions();
		UserDialogFragment dlg = (UserDialogFragment) splash.getFragmentManager().findFragmentByTag("MessageDlg");
		assertNotNull(dlg);
		assertEquals(splash.getString(R.string.error_no_internet_connection), shadowOf((AlertDialog) dlg.getDialog()).getMessage().toString());
		// The buttons stay hidden, and OK on the message finishes the splash.
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_buttons_layout).getVisibility());
		((AlertDialog) dlg.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void logoutClearsTheStoredSellerAndRestarts() {
		storeSeller(server.addSeller("shop@example.com", "secret1"), "t");
		Intent intent = new Intent(app, SplashActivity.class).putExtra("EXIT_LOGOUT", true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		assertTrue(splash.isFinishing());
		// Waits long enough for the logout work to clear the stored seller and start a new splash.
		idle(600);
		assertEquals(0, sellerPrefs().getInt("sellerId", 0));
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		// The new splash carries no EXIT_LOGOUT, so it does not log out again.
		assertFalse(restart.getBooleanExtra("EXIT_LOGOUT", false));
	}

	@Test
	@SuppressWarnings("removal")
	public void exitFinishesAndEndsTheProcess() {
		// -1 marks that no exit was seen; the array lets the anonymous class record the status.
		int[] status = {-1};
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission p) {}
			@Override public void checkExit(int s) { status[0] = s; throw new SecurityException("exit"); }
		});
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("EXIT", true));
		try {
			// The SecurityException raised by the exit call surfaces from create() as a
			// RuntimeException and is swallowed.
			controller.create();
		} catch (RuntimeException expected) {
		} finally {
			// The previous manager is restored in finally, so other tests are unaffected even when
			// create() fails in another way.
			System.setSecurityManager(previous);
		}
		// Status 0 means the splash called System.exit(0).
		assertEquals(0, status[0]);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void restartKeepsTheStoredSeller() {
		storeSeller(server.addSeller("shop@example.com", "secret1"), "t");
		Intent intent = new Intent(app, SplashActivity.class).putExtra("RESTART", true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		assertTrue(splash.isFinishing());
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		// The restart clears the task and drops RESTART, so the new splash starts normally and
		// does not restart again; the stored seller survives.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(restart.getBooleanExtra("RESTART", false));
		assertTrue(sellerPrefs().getInt("sellerId", 0) > 0);
	}
}
