package com.jalnevo.loyalty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import loyaltyserver.LoyaltyServer;

import org.junit.After;
import org.junit.Before;

/** Starts the backend's replacement in-process and points the app at it (the "loyalty.server" setting). */
public abstract class AppTestBase {
	protected LoyaltyServer server;

	@Before
	public void startServer() {
		server = LoyaltyServer.start(0);
		System.setProperty("loyalty.server", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (AsyncTasks, Volley and posted callbacks), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}
}
