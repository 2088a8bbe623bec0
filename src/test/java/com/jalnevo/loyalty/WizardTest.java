/*
 * Runs the registration wizard from the app's real start. registered() adds a seller to the test
 * server and fills Regi as if registration had reached the wizard's first phase. startApp drops
 * the Regi singleton, builds SplashActivity and follows its intent into
 * RegistrationWizardActivity. click, type and page press buttons, set fields and read the tag of
 * the fragment in the wizard frame. record is the server's own map for the seller, so tests read
 * saved data from it and alter its token to make a save fail. Tests cover page moves, field
 * errors, the goal picker, resuming, logo picking and a refused save.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.components.MyNumPick;
import com.nhaarman.supertooltips.ToolTipView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WizardTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server's live map for this seller: fields the wizard saves appear here, and changing it
	 * changes what the server accepts.
	 */
	private Map<String, Object> record;
	private RegistrationWizardActivity wiz;

	/** Registration phase 2 done: Regi holds the seller's id, PUI and token and the wizard's first phase. */
	@Before
	public void registered() {
		record = server.addSeller("cafe@example.com", "brew1234");
		Regi regi = Regi.getInstance(app);
		regi.saveRegistrationInitialsData("cafe@example.com", "", "brew1234");
		// Id and PUI are turned into strings with "" + before saving.
		regi.saveRegistrationInitials2Data("000", (String) record.get("token"), "" + record.get("id"), "" + record.get("pui"));
		regi.saveRegistrationPhase(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ1);
	}

	/** Starts the app; the splash resumes the wizard at the saved phase. */
	private void startApp() {
		// Removing the singleton the test filled makes the splash get a new Regi instance.
		Regi.removeInstance();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(RegistrationWizardActivity.class.getName(), next.getComponent().getClassName());
		wiz = Robolectric.buildActivity(RegistrationWizardActivity.class, next).setup().get();
		// Gives the wizard's first fragment time to attach before page() reads the frame.
		idle(100);
	}

	/**
	 * Reads the framework fragment manager, not the support one; the fragment in the frame must
	 * implement RegWizFragmentInterface or the cast throws.
	 */
	private String page() {
		return ((RegWizFragmentInterface) wiz.getFragmentManager().findFragmentById(R.id.wiz_frame_container)).getTheTag();
	}

	private void click(int id) {
		wiz.findViewById(id).performClick();
		// Each press is followed by 100 ms of idling, so a page change has landed before the next
		// check.
		idle(100);
	}

	/**
	 * Sets the text directly, with no key events, and returns the field so its error can be read
	 * later.
	 */
	private EditText type(int id, String text) {
		EditText et = (EditText) wiz.findViewById(id);
		et.setText(text);
		return et;
	}

	private void fillPage1() {
		type(R.id.wiz1_businnes_name_et, "Corner Cafe");
		type(R.id.wiz1_businnes_addr_et, "1 Main St");
		type(R.id.wiz1_businnes_phone_et, "5551234");
		type(R.id.wiz1_businnes_city_et, "Springfield");
		type(R.id.wiz1_businnes_state_et, "IL");
		type(R.id.wiz1_businnes_zip_et, "62701");
		// The spinner row chosen is the index of "US" in the country values array.
		String[] codes = wiz.getResources().getStringArray(R.array.country_list_entry_values);
		((Spinner) wiz.findViewById(R.id.wiz1_country_spinner)).setSelection(Arrays.asList(codes).indexOf("US"));
	}

	@Test
	public void punchCardIsSetUpSavedAndShownOnTheMainScreen() throws Exception {
		startApp();
		assertEquals("RegWiz1Tag", page());
		ViewGroup tips = (ViewGroup) wiz.findViewById(R.id.activity_main_tooltipframelayout);
		// The tooltip the help button adds is expected at this index, appended after the children
		// already there.
		int before = tips.getChildCount();
		click(R.id.wiz1_businnes_name_tt_btn);
		assertEquals(wiz.getString(R.string.wiz1_b_name_help), ((ToolTipView) tips.getChildAt(before)).getText().toString());
		fillPage1();
		click(R.id.wiz_next_btn);
		assertEquals("RegWiz2Tag", page());
		((MyNumPick) wiz.findViewById(R.id.wiz2_num_punches_np)).setVal(12);
		type(R.id.wiz2_slogan_et, "Coffee lovers club");
		type(R.id.wiz2_the_reward_et, "Free latte");
		// Two presses go from page 2 past page 3, which needs no input here, to page 4.
		click(R.id.wiz_next_btn);
		click(R.id.wiz_next_btn);
		assertEquals("RegWiz4Tag", page());
		type(R.id.wiz4_short_code_et, "482");
		click(R.id.wiz_next_btn);
		// The logo controls carry wiz4_ ids but sit on the page tagged RegWiz5Tag.
		assertEquals("RegWiz5Tag", page());

		File picture = new File(app.getCacheDir(), "logo.png");
		// A 600 by 300 picture; the viewer below must show it at an intrinsic width of 300.
		Bitmap bmp = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
		// Granted beforehand, so the browse button goes straight to the picker instead of asking.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(R.id.wiz4_browse_logo_btn);
		ShadowActivity.IntentForResult pick = shadowOf(wiz).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked picture comes back as a file address.
		shadowOf(wiz).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle(100);
		shadowOf(wiz).getNextStartedActivity(); // the gallery pick
		click(R.id.wiz4_logo_iv);
		Intent viewer = shadowOf(wiz).getNextStartedActivity();
		ImageViewer iv = Robolectric.buildActivity(ImageViewer.class, viewer).setup().get();
		assertEquals(300, ((ImageView) iv.findViewById(R.id.image_viewer_iv)).getDrawable().getIntrinsicWidth());

		// Finish first shows a terms dialog, and its positive button goes on to save.
		click(R.id.wiz_finish_btn);
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Saving ends some time after the click, so the test waits until MainActivity's intent has
		// been started.
		waitFor(() -> shadowOf(wiz).peekNextStartedActivity() != null);
		Intent main = shadowOf(wiz).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(Regi.REGISTRATION_PHASE.REG_PHASE_COMPLETE, Regi.getInstance(app).getRegistrationPhase());
		assertEquals("Corner Cafe", record.get("businessName"));
		assertEquals("US", record.get("businessCountryCode"));
		// The goal of 12 is stored as the string "12".
		assertEquals("12", record.get("pointsGoal"));
		assertEquals("Free latte", record.get("rewardForGoal"));
		assertEquals("482", record.get("shortCode"));
		// The logo was uploaded: its address lies under the server's logos/ path.
		assertTrue(((String) record.get("logoUrl")).startsWith(server.baseUrl() + "logos/"));

		MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals("Coffee lovers club", ((TextView) screen.findViewById(R.id.textViewSlogan)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.main_image_logo2).getVisibility());
		assertNotNull(((ImageView) screen.findViewById(R.id.main_image_logo2)).getDrawable());
		// Goal 12 shows the punch_line_13 drawable, compared by the resource it was created from.
		assertEquals(R.drawable.punch_line_13, shadowOf(((ImageView) screen.findViewById(R.id.main_punch_card_iv)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void eachPageStopsNextOnBadInput() {
		startApp();
		// Next on an empty first page stays there and sets the name hint as the name field's
		// error.
		click(R.id.wiz_next_btn);
		assertEquals("RegWiz1Tag", page());
		assertEquals(wiz.getString(R.string.wiz1_b_name_hint), ((EditText) wiz.findViewById(R.id.wiz1_businnes_name_et)).getError().toString());
		fillPage1();
		type(R.id.wiz1_businnes_state_et, "");
		click(R.id.wiz_next_btn);
		assertEquals(wiz.getString(R.string.wiz1_b_state_hint), ((EditText) wiz.findViewById(R.id.wiz1_businnes_state_et)).getError().toString());
		type(R.id.wiz1_businnes_state_et, "IL");
		click(R.id.wiz_next_btn);
		type(R.id.wiz2_the_reward_et, "");
		click(R.id.wiz_next_btn);
		assertEquals("RegWiz2Tag", page());
		assertEquals(wiz.getString(R.string.wiz2_reward_hint), ((EditText) wiz.findViewById(R.id.wiz2_the_reward_et)).getError().toString());
		type(R.id.wiz2_the_reward_et, "Free latte");
		click(R.id.wiz_next_btn);
		click(R.id.wiz_next_btn);
		EditText fb = type(R.id.wiz4_facebook_page_et, "not a page");
		// The 3-digit "482" passes in another test, while the 2-digit "12" must fail.
		EditText pin = type(R.id.wiz4_short_code_et, "12");
		click(R.id.wiz_next_btn);
		// One press raises both errors, so page 4 checks every field rather than stopping at the
		// first bad one.
		assertEquals("RegWiz4Tag", page());
		assertEquals(wiz.getString(R.string.wiz4_fb_error), fb.getError().toString());
		assertEquals(wiz.getString(R.string.wiz4_pin_error), pin.getError().toString());
	}

	@Test
	public void goalPickerStaysInItsRangeAndRewritesOnlyTheDefaultSlogan() {
		startApp();
		fillPage1();
		click(R.id.wiz_next_btn);
		MyNumPick goal = (MyNumPick) wiz.findViewById(R.id.wiz2_num_punches_np);
		// Child 2 raises the goal and child 0 lowers it. Fifteen raises stop at 20, and 25
		// lowerings below stop at 2, the ends the picker holds to.
		for (int i = 0; i < 15; i++) goal.getChildAt(2).performClick();
		assertEquals(20, goal.getVal());
		// While the slogan is still the generated one, it follows the goal.
		assertEquals("Buy 20 Get 1 Free", ((EditText) wiz.findViewById(R.id.wiz2_slogan_et)).getText().toString());
		type(R.id.wiz2_slogan_et, "Our own words");
		for (int i = 0; i < 25; i++) goal.getChildAt(0).performClick();
		assertEquals(2, goal.getVal());
		// Once typed by hand, the slogan is no longer rewritten.
		assertEquals("Our own words", ((EditText) wiz.findViewById(R.id.wiz2_slogan_et)).getText().toString());
	}

	@Test
	public void restartMidWizardResumesAtTheSavedPhase() {
		startApp();
		fillPage1();
		click(R.id.wiz_next_btn);
		// Leaving page 1 saves phase WIZ2, which the restart below resumes at.
		assertEquals(Regi.REGISTRATION_PHASE.REG_PHASE_WIZ2, Regi.getInstance(app).getRegistrationPhase());
		startApp();
		assertEquals("RegWiz2Tag", page());
		type(R.id.wiz2_the_reward_et, "Free latte");
		click(R.id.wiz_prev_btn);
		assertEquals("Corner Cafe", ((EditText) wiz.findViewById(R.id.wiz1_businnes_name_et)).getText().toString());
		// Four presses lead from page 1 to page 5. This also needs the reward typed before going
		// back to have been kept, since an empty reward stops page 2.
		for (int i = 0; i < 4; i++) click(R.id.wiz_next_btn);
		assertEquals("RegWiz5Tag", page());
		startApp();
		assertEquals("RegWiz5Tag", page());
	}

	/**
	 * Stands in for the media provider, which the framework asks to turn a camera capture's file
	 * address into a content address for an app of target SDK below 30.
	 */
	static void mediaProvider() {
		ContentProvider media = new ContentProvider() {
			// Whatever method is asked, the answer carries a file address built from arg as
			// EXTRA_STREAM.
			@Override public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}
			@Override public boolean onCreate() { return true; }
			// The other operations do nothing and return null or 0.
			@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// The provider gets its authority through attachInfo before it is registered under that
		// authority.
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	@Test
	public void logoButtonsGoOnOnceStorageIsGranted() throws Exception {
		mediaProvider();
		startApp();
		fillPage1();
		click(R.id.wiz_next_btn);
		type(R.id.wiz2_the_reward_et, "Free latte");
		for (int i = 0; i < 3; i++) click(R.id.wiz_next_btn);
		assertEquals("RegWiz5Tag", page());
		while (shadowOf(wiz).getNextStartedActivityForResult() != null); // the wizard's own start
		String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		shadowOf(app).grantPermissions(storage);
		File noStorage = new File(app.getCacheDir(), "no-storage");
		noStorage.createNewFile(); // shared storage that can hold no picture file
		// Points shared storage at a plain file, so no picture file can be made inside it.
		ShadowEnvironment.setExternalStoragePublicDirectory(noStorage.toPath());
		click(R.id.wiz4_camera_logo_btn);
		// With storage granted but unusable, the camera button starts no activity.
		assertNull(shadowOf(wiz).getNextStartedActivityForResult());
		// Resets shared storage for the steps below.
		ShadowEnvironment.setExternalStoragePublicDirectory(null);

		shadowOf(app).denyPermissions(storage);
		click(R.id.wiz4_browse_logo_btn);
		// With storage denied, browse starts a permission request; cancelling it starts nothing
		// else.
		shadowOf(wiz).receiveResult(shadowOf(wiz).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null); // request dialog cancelled
		assertNull(shadowOf(wiz).getNextStartedActivityForResult());
		// Stands for the permission request's reply with both storage permissions granted.
		Intent granted = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		click(R.id.wiz4_browse_logo_btn);
		// Granted before the reply arrives, so a check the app makes on receiving it sees the
		// permissions.
		shadowOf(app).grantPermissions(storage);
		shadowOf(wiz).receiveResult(shadowOf(wiz).getNextStartedActivityForResult().intent, Activity.RESULT_OK, granted);
		assertEquals(Intent.ACTION_PICK, shadowOf(wiz).getNextStartedActivityForResult().intent.getAction());
		shadowOf(app).denyPermissions(storage);
		click(R.id.wiz4_camera_logo_btn);
		shadowOf(app).grantPermissions(storage);
		shadowOf(wiz).receiveResult(shadowOf(wiz).getNextStartedActivityForResult().intent, Activity.RESULT_OK, granted);
		// The capture intent relies on mediaProvider(), registered at the top of this test.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(wiz).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void saveTheServerRefusesReturnsToTheLastPage() {
		startApp();
		fillPage1();
		click(R.id.wiz_next_btn);
		type(R.id.wiz2_the_reward_et, "Free latte");
		record.put("token", "replaced"); // the server no longer takes the wizard's token
		// Finish is pressed from page 2 without visiting the later pages.
		click(R.id.wiz_finish_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the refusal the wizard shows its last page with Finish enabled again.
		waitFor(() -> page().equals("RegWiz5Tag"));
		assertTrue(wiz.findViewById(R.id.wiz_finish_btn).isEnabled());
	}
}
