package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalnevo.loyalty.businessClasses.Seller;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {
	@Test
	public void sellerSignsInAndLandsOnMainScreen() {
		Map<String, Object> record = signIn("shop@example.com", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(((Number) record.get("id")).intValue(), app.getSharedPreferences("sellerData", 0).getInt("sellerId", 0));
	}
}
