package com.jalnevo.loyalty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import loyaltyserver.LoyaltyServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

/** Starts the backend's replacement in-process and points the app at it (the "loyalty.server" setting). */
public abstract class AppTestBase {
	protected LoyaltyServer server;

	@Before
	public void startServer() {
		// Frames wait for the clock, so the splash screen's endless fade animation can't spin the looper.
		ShadowChoreographer.setPaused(true);
		server = LoyaltyServer.start(0);
		System.setProperty("loyalty.server", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, its clock going on with real time, until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}
}
