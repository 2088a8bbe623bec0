/*
 * Checks the uncaught-exception path. Once the main screen is set up, an exception on another
 * thread leads to the process being killed, as recorded by Robolectric's ShadowProcess, and to the
 * error text being kept in the "offlineException" preferences. The kept text is then sent to the
 * server with the seller's id, and the kept copy is cleared once it has been sent.
 */
package com.jalnevo.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CrashReportTest extends AppTestBase {
	@Test
	public void crashOnScreenIsKeptThenSentWhenServerIsOnline() throws Exception {
		// The seller id is kept to match it against the sent report.
		int sid = ((Number) signIn("shop@example.com", "secret1").get("id")).intValue();
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The main screen installs the app's handler; a worker thread of the screen then dies before the first live check.
		Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		Thread worker = new Thread(() -> { throw new IllegalStateException("printer jammed"); });
		worker.start();
		// join makes sure the worker has died and the handler has run before the assertions.
		worker.join();

		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		SharedPreferences kept = app.getSharedPreferences("offlineException", Context.MODE_PRIVATE);
		assertTrue(kept.getString("theException", "").contains("printer jammed"));

		// The report arrives only after the screen finds the server online, so the test waits for
		// it instead of asserting right away.
		waitFor(() -> !server.exceptions().isEmpty());
		Map<String, Object> report = server.exceptions().get(0);
		assertEquals(sid, ((Number) report.get("sellerId")).intValue());
		// The report's data is stored on the server under the key "exeptionData", spelled that
		// way.
		String data = (String) report.get("exeptionData");
		assertTrue(data, data.startsWith("VersionCode=49") && data.contains("IllegalStateException: printer jammed"));
		// Once the report is sent, the kept text is emptied so it is not sent again.
		waitFor(() -> kept.getString("theException", "").isEmpty());
	}
}
