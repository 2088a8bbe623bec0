/*
 * Drives seller registration end to end under Robolectric: the splash opens the registration tabs,
 * the first tab's email and passwords go to the test server, and the mailed code on the second tab
 * confirms the account and hands over to the wizard. The `@Before` step must run first, because
 * the cell number it sets is what the server stores and texts the code to. `start`, `phase1` and
 * `codeFor` must be called in that order. The server record and the `Regi` singleton are the
 * shared state checked after each step.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.preference.MySharedPreferences;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private RegistrationTabActivity reg;

	@Before
	public void phoneNumber() {
		// Without these grants the activity cannot read the line number, and the record's cellNum
		// would not match.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		// This number is what the server stores as cellNum and where it sends the SMS code.
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("0541234567");
	}

	/** Starts the app; the splash's register button (or a saved phase) opens the registration tabs. */
	private void start(boolean clickRegister) {
		// `setup()` runs create, start and resume, so the splash has already decided where to go.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With false, no button is clicked, so the splash must route on its own from the saved
		// registration phase.
		if (clickRegister) splash.findViewById(R.id.splash_reg_btn).performClick();
		// `getNextStartedActivity` removes the intent from the queue, so a later call sees only
		// newer starts.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(RegistrationTabActivity.class.getName(), next.getComponent().getClassName());
		// Building from the captured intent passes its extras to the registration tabs as the
		// splash set them.
		reg = Robolectric.buildActivity(RegistrationTabActivity.class, next).setup().get();
	}

	private EditText field(int id) {
		return (EditText) reg.findViewById(id);
	}

	private void phase1(String email, String pass1, String pass2) {
		field(R.id.reg_email_et).setText(email);
		field(R.id.reg_pass1_et).setText(pass1);
		shadowOf(reg).setCurrentFocus(field(R.id.reg_pass2_et)); // the field typed in last
		field(R.id.reg_pass2_et).setText(pass2);
		reg.findViewById(R.id.reg_enter_regdata_btn).performClick();
	}

	/** The confirmation code the server mailed to the address. */
	private String codeFor(String email) {
		// The message text must match exactly, up to the code, which is everything after the
		// prefix.
		String prefix = "EMAIL to " + email + ": Your confirmation code is ";
		// The first matching mail wins, so if the same address were mailed twice the older code
		// would be returned.
		for (String m : server.outbox()) if (m.startsWith(prefix)) return m.substring(prefix.length());
		// An `AssertionError` makes the test fail with the address in the message rather than with
		// a null code.
		throw new AssertionError("no code for " + email);
	}

	/**
	 * Tab 0 is the data entry form and tab 1 is the confirmation code form, as the tests assert.
	 */
	private int tab() {
		return ((TabHost) reg.findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	@Test
	public void businessRegistersWithTheMailedCodeAndMovesOnToTheWizard() {
		// The referral is saved before the app starts; the confirmation step must forward it, as
		// checked after the code is accepted.
		MySharedPreferences.saveReferralInfo(app, "utm_source=partner42");
		start(true);
		assertEquals(Regi.REGISTRATION_PHASE.REG_PHASE_INIT, Regi.getInstance(app).getRegistrationPhase());
		phase1("cafe@example.com", "brew1234", "brew1234");
		// Registration runs asynchronously, so the test polls until the tabs switch to the code
		// form.
		waitFor(() -> tab() == 1);
		Map<String, Object> record = server.seller("cafe@example.com");
		assertEquals("0541234567", record.get("cellNum"));
		assertEquals("brew1234", record.get("password"));
		// The code on record is both mailed (read back by `codeFor`) and texted to the cell
		// number.
		assertTrue(server.outbox().contains("SMS to 0541234567: Your confirmation code is " + record.get("code")));
		assertEquals(Regi.REGISTRATION_PHASE.REG_PHASE_CONF_CODE, Regi.getInstance(app).getRegistrationPhase());

		field(R.id.reg_confirmation_code_et).setText(codeFor("cafe@example.com"));
		reg.findViewById(R.id.reg_enter_code_btn).performClick();
		// The success dialog appears only after the server reply, so the test waits for its title.
		waitFor(() -> reg.getString(R.string.confirmation_succeed).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals(true, record.get("confirmed"));
		assertEquals("utm_source=partner42", record.get("referralInfo"));
		Regi regi = Regi.getInstance(app);
		assertEquals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ1, regi.getRegistrationPhase());
		// The seller id is compared as a string and the token through `getLT`, both taken from the
		// server record.
		assertEquals(String.valueOf(record.get("id")), regi.getSI());
		assertEquals(record.get("token"), regi.getLT());
		// Confirming the dialog starts the wizard; `idle(500)` lets any delayed start run before
		// the check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
		assertEquals(RegistrationWizardActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reg.isFinishing());
	}

	@Test
	public void inputErrorsAreShownOnTheirFieldsAndSendNothing() {
		// An existing seller with this address makes the last submission hit the email-exists path
		// on the server.
		server.addSeller("taken@example.com", "secret1");
		start(true);
		// An address without "@" is rejected on the email field before anything is sent.
		phase1("cafe.example.com", "brew1234", "brew1234");
		assertEquals(reg.getString(R.string.login_error_email), field(R.id.reg_email_et).getError().toString());
		// A mismatch puts the same error on both password fields.
		phase1("cafe@example.com", "brew1234", "brew9999");
		assertEquals(reg.getString(R.string.input_error_password_ident), field(R.id.reg_pass1_et).getError().toString());
		assertEquals(reg.getString(R.string.input_error_password_ident), field(R.id.reg_pass2_et).getError().toString());
		// Clearing this error means the next assertion only passes if the short-password check
		// sets an error again.
		field(R.id.reg_pass1_et).setError(null);
		phase1("cafe@example.com", "abc", "abc");
		assertEquals(reg.getString(R.string.login_short_pass), field(R.id.reg_pass1_et).getError().toString());
		// After idling, no record and no message prove that none of the three bad inputs reached
		// the server.
		idle(500);
		assertNull(server.seller("cafe@example.com"));
		assertTrue(server.outbox().isEmpty());

		// Valid input with a taken address does reach the server, whose refusal shows in the
		// form's error view while the tabs stay on 0.
		phase1("taken@example.com", "brew1234", "brew1234");
		waitFor(() -> ((TextView) reg.findViewById(R.id.reg_error_tv)).getText().length() > 0);
		assertEquals(reg.getString(R.string.email_exisis), ((TextView) reg.findViewById(R.id.reg_error_tv)).getText().toString());
		assertEquals(0, tab());
	}

	@Test
	public void restartResumesAtTheCodeTabAndAWrongCodeIsRefused() {
		start(true);
		phase1("cafe@example.com", "brew1234", "brew1234");
		waitFor(() -> tab() == 1);
		// Dropping the cached `Regi` instance makes the restarted splash work from the saved
		// phase, as after an app restart.
		Regi.removeInstance();
		start(false);
		assertEquals(1, tab());
		field(R.id.reg_confirmation_code_et).setText("00000");
		reg.findViewById(R.id.reg_enter_code_btn).performClick();
		TextView error = (TextView) reg.findViewById(R.id.reg_confcode_error_tv);
		waitFor(() -> error.getText().length() > 0);
		assertEquals(reg.getString(R.string.code_not_valid), error.getText().toString());
		// A refused code leaves the record unconfirmed and the phase at code entry.
		assertFalse((Boolean) server.seller("cafe@example.com").get("confirmed"));
		assertEquals(Regi.REGISTRATION_PHASE.REG_PHASE_CONF_CODE, Regi.getInstance(app).getRegistrationPhase());
	}
}
