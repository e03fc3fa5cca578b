/*
 * Makes the app's background work predictable enough to assert on. countTasks sends every
 * AsyncTask through one daemon thread and counts those not yet ended. waitUntil idles the main
 * looper in a polling loop until a condition holds, and waitTasks waits with it until that count
 * is zero and the looper has nothing left to run. The other helpers read the latest dialog, the
 * next started intent and view text, or send key events. countTasks must run before the screens
 * under test start their tasks, which is why the test setups call it first.
 */
package br.com.priteza.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Waits on the app's background work: AsyncTasks and timers run on real threads. */
final class Ui {
	private Ui() {
	}

	/** Runs what the background work posts to the main looper until the condition holds. */
	static void waitUntil(BooleanSupplier condition, long millis) {
		// The looper is idled before each check, so results posted by the tasks are seen. The
		// condition is checked before the deadline, so a pass on the last round still counts. The
		// loop polls every 20 ms.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop.
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * This counter is static and shared by every test: tasks handed to the executor, minus tasks
	 * that have ended.
	 */
	private static final AtomicInteger pending = new AtomicInteger();

	/**
	 * Runs the app's AsyncTasks one at a time on a background thread, in order, as its default
	 * executor does, counting those not yet ended.
	 */
	static void countTasks() {
		// One thread runs the tasks in the order given, and it is a daemon, so a task still
		// running after a test cannot keep the JVM alive.
		ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "AsyncTask");
			t.setDaemon(true);
			return t;
		});
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// The count goes up on the caller's thread before the task is queued, so waitTasks can
			// never see zero between a task being handed over and its start.
			pending.incrementAndGet();
			thread.execute(() -> {
				try {
					task.run();
				} finally {
					// The finally block lowers the count even when a task throws; without it
					// waitTasks would run into its timeout.
					pending.decrementAndGet();
				}
			});
		});
	}

	/** Lets the started AsyncTasks end and their results reach the screen. */
	static void waitTasks() {
		// Both conditions are needed. A task ending only posts its result, so the looper must also
		// be idle for that result to have reached the screen. The wait gives up after 15 seconds.
		waitUntil(() -> pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle(), 15000);
	}

	/** No Wi-Fi and no mobile network. */
	static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null network info for both Wi-Fi and mobile leaves the app with no connection of either
		// kind.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** The message of the dialog shown last. */
	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The short class name of the screen the activity started last, if any. */
	static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Reading the next intent also pops it; null means that nothing else was started.
		return next == null ? null : next.getComponent().getShortClassName();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The back key, pressed and released. */
	static void pressBack(Activity activity) {
		// A full back press needs both the down and the up event, so each call sends both.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static Intent waitNextStarted(Activity activity, long millis) {
		Intent[] next = new Intent[1];
		// The intent is stored inside the condition, because the read pops it and a second read
		// would return the next one, or null.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
		return next[0];
	}
}
