/*
 * Tests the seller data screen: viewing profile fields from the server, editing them through the
 * wizard pages, a failed save, and surviving recreation with a camera photo pending. `@Before`
 * signs in and fills the server record; the tests then read and write that same map to check what
 * the server holds. Each test opens the screen through the menu, so it depends on the menu's item
 * order.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.Regi;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SellerDataTest extends AppTestBase {
	/**
	 * This map is the server's own record: values put here are what the screen loads, and saves
	 * are read back from it.
	 */
	private Map<String, Object> record;

	/** A seller whose punch card the registration wizard has set up, signed in on this device. */
	@Before
	public void seller() {
		record = signIn("shop@example.com", "secret1");
		String[][] profile = {{"businessName", "Cafe Nero"}, {"businessAddress1", "1 Main St"}, {"businessPhone", "0312345678"},
				{"businessState", ""}, {"businessCity", "Haifa"}, {"businessZipCode", "31000"}, {"businessCountryCode", "IL"},
				{"businessDescriptionShort", "Coffee"}, {"businessDescriptionLong", "Coffee and cake"}, {"rewardForGoal", "Free coffee"},
				{"rewardSlogan", "Buy 9 Get 1 Free"}, {"rewardSloganRemark", ""}};
		for (String[] kv : profile) record.put(kv[0], kv[1]);
		// Waits until sign-in has started its next screen, so the session is in place before a
		// test opens the menu.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	private ActivityController<SellerDataActivity> openSellerData() {
		ItemListActivity menu = Robolectric.buildActivity(ItemListActivity.class).setup().get();
		// Menu position 7 is the seller data entry, in the same order `SellerMenuTest` lists.
		shadowOf((ListView) menu.findViewById(R.id.item_list)).performItemClick(7);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SellerDataActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<SellerDataActivity> c = Robolectric.buildActivity(SellerDataActivity.class, i).setup();
		// Data loads asynchronously, so the screen is returned only once the business name has
		// arrived.
		waitFor(() -> text(c.get(), R.id.wizi_businnes_name_tv).equals("Cafe Nero"));
		return c;
	}

	private static String text(Activity a, int id) {
		TextView tv = a.findViewById(id);
		// A missing view reads as "", so callers can poll for a view that is not inflated yet.
		return tv == null ? "" : tv.getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Pending fragment transactions run first, so the wizard page a click switches to exists
		// before the next lookup.
		a.getFragmentManager().executePendingTransactions();
		idle();
	}

	@Test
	public void infoPageShowsServerDataAndEditsAreSavedAndShown() {
		SellerDataActivity a = openSellerData().get();
		assertEquals("Free coffee", text(a, R.id.wizi_the_reward_tv));
		// The enable button switches the info page into the editable wizard; without it the edit
		// fields are not there.
		click(a, R.id.win_enable_btn);
		((EditText) a.findViewById(R.id.wiz1_businnes_name_et)).setText("Cafe Roma");
		click(a, R.id.wiz_next_btn);
		((EditText) a.findViewById(R.id.wiz2_the_reward_et)).setText("Free cake");
		click(a, R.id.wiz_finish_btn);
		// The save is asynchronous; the server record changes first, then the info page reloads.
		waitFor(() -> "Cafe Roma".equals(record.get("businessName")));
		assertEquals("Free cake", record.get("rewardForGoal"));
		waitFor(() -> text(a, R.id.wizi_businnes_name_tv).equals("Cafe Roma"));
		assertEquals("Free cake", text(a, R.id.wizi_the_reward_tv));
		assertEquals("Your changes were saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A fresh main screen shows the new name, so the change outlives this activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Cafe Roma", text(main, R.id.main_sellername_tv));
		assertEquals("Welcome to Cafe Roma", text(main, R.id.main_title_tv));
	}

	@Test
	public void failedSaveReturnsToLastPageAndKeepsServerRecord() {
		SellerDataActivity a = openSellerData().get();
		click(a, R.id.win_enable_btn);
		((EditText) a.findViewById(R.id.wiz1_businnes_name_et)).setText("Cafe Roma");
		click(a, R.id.wiz_next_btn);
		click(a, R.id.wiz_next_btn);
		// With the server stopped the save must fail, leaving the wizard on its last page with
		// finish still usable and the record unchanged.
		server.stop();
		click(a, R.id.wiz_finish_btn);
		waitFor(() -> a.getFragmentManager().findFragmentByTag("RegWiz5Tag") != null && a.getFragmentManager().findFragmentByTag("RegWiz5Tag").isResumed());
		assertEquals("Cafe Nero", record.get("businessName"));
		assertTrue(a.findViewById(R.id.wiz_finish_btn).isEnabled());
	}

	@Test
	public void pageFiveOutlivesRecreationWithItsButtonsAndTheCameraPhoto() throws Exception {
		// Prepares the media provider as `WizardTest` does, before the camera button is used.
		WizardTest.mediaProvider();
		ActivityController<SellerDataActivity> c = openSellerData();
		click(c.get(), R.id.win_enable_btn);
		// Four next clicks go from the first wizard page to page five, which holds the camera
		// button.
		for (int i = 0; i < 4; i++) click(c.get(), R.id.wiz_next_btn);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(c.get(), R.id.wiz4_camera_logo_btn);
		// The capture intent's `EXTRA_OUTPUT` names the file the photo must be written to later.
		Intent capture = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		Bundle state = new Bundle();
		// A full teardown with saved state stands in for recreation while the camera activity is
		// open.
		c.pause().saveInstanceState(state).stop().destroy();
		// The new instance gets the same intent and saved state, and must restore page five and
		// its button states.
		SellerDataActivity a = Robolectric.buildActivity(SellerDataActivity.class, c.get().getIntent()).setup(state).get();
		assertNotNull(a.getFragmentManager().findFragmentByTag("RegWiz5Tag"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.wiz_3but_ll).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.win_enable_btn).getVisibility());
		assertFalse(a.findViewById(R.id.wiz_next_btn).isEnabled());
		assertTrue(a.findViewById(R.id.wiz_finish_btn).isEnabled());
		// Writes a 400x200 PNG to the output file, as a camera app would.
		try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result goes to the recreated activity, which must still turn the file into the saved
		// logo.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		assertFalse(Regi.getInstance(a).getSavedSellerData().getLogoBitmapString().isEmpty());
	}
}
