package com.jalnevo.loyalty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.jalnevo.loyalty.businessClasses.BBMediaPlayer;
import com.jalnevo.loyalty.businessClasses.OfflineActivities;
import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.ServerCheck;
import com.jalnevo.loyalty.communications.BBApi;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import loyaltyserver.LoyaltyServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Starts the backend's replacement in-process and points the app at it (the "loyalty.server" setting). */
public abstract class AppTestBase {
	protected LoyaltyServer server;
	/** The app's AsyncTasks from execute until their background part ends, having posted its result. */
	private static final AtomicInteger tasksRunning = new AtomicInteger();

	@Before
	public void startServer() {
		// Frames wait for the clock, so the splash screen's endless fade animation can't spin the looper.
		ShadowChoreographer.setPaused(true);
		// Still the app's serial executor, counted so that a test's tasks can end before the next test.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Counted before queueing, so a task still waiting in the serial executor already
			// shows as running.
			tasksRunning.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				// The count drops in finally, so a task that throws doesn't keep
				// finishBackgroundWork waiting until its 30 s limit.
				try { task.run(); } finally { tasksRunning.decrementAndGet(); }
			});
		});
		dropSingletons();
		// Port 0 lets the server take any free port; baseUrl gives the one chosen.
		server = LoyaltyServer.start(0);
		// Set before any screen is built, so the app's first request goes to this server.
		System.setProperty("loyalty.server", server.baseUrl());
	}

	@After
	public void stopServer() {
		// Null when no live check was made; suspended first so its timer stops starting new checks
		// while work drains.
		ServerCheck check = ReflectionHelpers.getStaticField(ServerCheck.class, "instance");
		if (check != null) check.suspend();
		finishBackgroundWork();
		dropSingletons();
		server.stop();
	}

	/**
	 * Lets the app's running AsyncTasks, Volley requests and live-check timers end, and runs on the main looper
	 * what they posted, until all stays quiet; else their results would reach the next test's looper. Each pass
	 * lets a frame go by: messages queued behind a pending layout pass wait for the next frame.
	 */
	private static void finishBackgroundWork() {
		long end = System.currentTimeMillis() + 30000;
		// Two quiet passes in a row are needed, since one pass can end just as a task posts its
		// result.
		for (int quiet = 0; quiet < 2; ) {
			assertTrue("background work still running", System.currentTimeMillis() < end);
			idle(ShadowChoreographer.getFrameDelay().toMillis());
			boolean busy = tasksRunning.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
			// Only Volley dispatchers and java.util Timer threads are checked; each counts as busy
			// unless parked waiting.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				boolean waiting = t.getState() == Thread.State.WAITING || t.getState() == Thread.State.TIMED_WAITING;
				if (t instanceof com.android.volley.NetworkDispatcher || t instanceof com.android.volley.CacheDispatcher) {
					// A dispatcher is idle only if it waits and its queue is empty: a waiting one
					// with queued requests is about to run them. The queue field is "mQueue" on
					// NetworkDispatcher and "mCacheQueue" on CacheDispatcher.
					BlockingQueue<?> queue = ReflectionHelpers.getField(t, t instanceof com.android.volley.NetworkDispatcher ? "mQueue" : "mCacheQueue");
					busy |= !waiting || !queue.isEmpty();
				} else if (t.getClass().getName().equals("java.util.TimerThread")) busy |= !waiting;
			}
			quiet = busy ? 0 : quiet + 1;
			// Real time passes too, so worker threads get on between passes.
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/**
	 * The app's singletons outlive a test in this JVM: drop them as a restart of the app would, after a test
	 * and again before the next, since a live check already under way when its timer was stopped makes new ones.
	 */
	private static void dropSingletons() {
		Seller.removeInstance();
		Regi.removeInstance();
		OfflineActivities.removeInstance();
		ServerCheck.removeInstance();
		BBMediaPlayer.removeInstance();
		// BBApi's instance is cleared through its static field.
		ReflectionHelpers.setStaticField(BBApi.class, "mInstance", null);
	}

	/** Runs the main looper, its clock going on with real time, until the condition holds (at most 30 s). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// Each turn moves the looper clock 10 ms and sleeps 10 ms, so background threads can
			// post what the condition waits for.
			idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Lets the given time pass on the main looper's clock; returns how many main screens were started meanwhile. */
	public static int mainScreensAfter(long ms) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null);
		idle(ms);
		int n = 0;
		// Only MainActivity starts are counted; other screens started meanwhile are skipped.
		for (android.content.Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) if (i.getComponent().getClassName().equals(MainActivity.class.getName())) n++;
		return n;
	}

	/**
	 * Waits until the app's AsyncTasks have ended. Read the stored "AppData", or start a live check (which reads it too),
	 * only after that: the app opens it in multi-process mode, and a read that finds the file in the middle of a task's
	 * write loads the older file back.
	 */
	public static void waitForTasks() {
		waitFor(() -> tasksRunning.get() == 0);
	}

	public static void idle() {
		idle(10);
	}

	/** Lets the given time pass on the main looper's clock, running what falls due. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Registers a seller on the server and signs in through the splash screen's login dialog; returns the server's record. */
	protected Map<String, Object> signIn(String email, String password) {
		return signIn(email, password, Map.of());
	}

	/** signIn, then the main screen the splash starts: it stores the programs, the SMS packs and the seller's data,
	 *  and one live check (as the disconnected icon asks) stores the live data. Returns the server's record. */
	protected Map<String, Object> signInToMainScreen(String email, String password) {
		return signInToMainScreen(email, password, Map.of());
	}

	protected Map<String, Object> signInToMainScreen(String email, String password, Map<String, Object> profile) {
		Map<String, Object> record = signIn(email, password, profile);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The splash only asks for MainActivity by intent; the test builds the activity from that
		// intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Seller seller = Seller.getInstance();
		waitForTasks();
		ServerCheck.getInstance(app).checkServerLive();
		waitFor(() -> seller.getPrograms(main) != null && seller.getSMSPacks(main) != null && seller.getIsLiveData(main) != null
				&& !Regi.getInstance(app).getSavedSellerData().getRegistrationToken().isEmpty());
		return record;
	}

	/** Lets MediaPlayer.create find the app's raw sounds; Robolectric knows no media info of its own. */
	protected static void registerSounds() {
		for (int id : new int[] {R.raw.b2, R.raw.b3, R.raw.punch, R.raw.tada, R.raw.win})
			org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("android.resource://"
					+ org.robolectric.RuntimeEnvironment.getApplication().getPackageName() + "/" + id), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
	}

	/** As signIn, for a seller whose server record holds the given values first (businessName, pointsGoal, lockMode...). */
	protected Map<String, Object> signIn(String email, String password, Map<String, Object> profile) {
		Map<String, Object> record = server.addSeller(email, password);
		// The record is the server's own map, so these values hold before the splash loads the
		// seller.
		record.putAll(profile);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> splash.findViewById(R.id.splash_login_btn).isEnabled());
		loginDialog(splash, email, password).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A non-zero seller id shows the login reply has been taken in.
		waitFor(() -> Seller.getInstance().getSellerId() != 0);
		return record;
	}

	/** Opens the splash screen's login dialog and types into it. */
	protected static AlertDialog loginDialog(SplashActivity splash, String email, String password) {
		splash.findViewById(R.id.splash_login_btn).performClick();
		splash.getFragmentManager().executePendingTransactions();
		idle(500); // the dialog's show listener attaches the OK handler
		AlertDialog dialog = (AlertDialog) ((LoginDialogFragment) splash.getFragmentManager().findFragmentByTag("LoginDialog")).getDialog();
		((EditText) dialog.findViewById(R.id.login_dlg_email)).setText(email);
		((EditText) dialog.findViewById(R.id.login_dlg_password)).setText(password);
		return dialog;
	}
}
