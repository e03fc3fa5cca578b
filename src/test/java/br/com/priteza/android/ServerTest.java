/*
 * Base for the tests that run the app against a StubServer. Before each test it resets the
 * AsyncTask counting in Ui, starts a server seeded with StubServer.SEED, and points the app's
 * shared static HTTP client at that server through DEFAULT_PROXY. From then on every request
 * reaches the local port, whatever host it names. After each test it drops the proxy and stops the
 * server. Helpers let subclasses set the GPS fix, open a screen and wait for its tasks, sign in
 * through LoginActivity, and set a logged-in account.
 */
package br.com.priteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import br.com.priteza.android.util.DataAccessManager;
import stubserver.StubServer;

/** Tests that run the app against the stub server, its client pointed there through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// This must come before anything that starts an AsyncTask, server setup or GPS included;
		// otherwise waitTasks would not see those tasks.
		Ui.countTasks();
		server = start();
		// the splash starts the GPS before any screen asks for the position
		app().startGPS();
	}

	static StubServer start() throws Exception {
		StubServer server = new StubServer(StubServer.SEED);
		WavesApp.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", server.getPort()));
		return server;
	}

	@After
	public void stopServer() {
		// The client is static and shared by every test, so the proxy is removed before the server
		// stops; otherwise the next test would be pointed at a closed port.
		WavesApp.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		server.stop();
	}

	protected static WavesApp app() {
		return (WavesApp) RuntimeEnvironment.getApplication();
	}

	protected static DataAccessManager data() {
		return app().getDataManager();
	}

	/** The device's position, as the GPS last saw it. */
	protected static void at(double lat, double lon) {
		// The fix is stamped with the current time and set as the GPS provider's last known
		// location, which is the position the screens read.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start and resume, and waitTasks lets the tasks they started end
		// before the caller inspects the screen.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Ui.waitTasks();
		return activity;
	}

	/**
	 * Signs in on the LoginActivity the caller has just opened, through the Facebook image, and
	 * hands the caller the answer.
	 */
	protected static void signIn(Activity caller) {
		// The caller must have just started LoginActivity: this pops that intent, and the
		// assertion fails if anything else was started.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(".LoginActivity", intent.getComponent().getShortClassName());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent);
		// Giving the login screen a calling activity lets the result it sets be handed back to the
		// caller.
		shadowOf(login.get()).setCallingActivity(caller.getComponentName());
		login.setup().get().findViewById(R.id.login_imgFacebook).performClick();
		Ui.waitTasks();
		assertTrue(login.get().isFinishing());
		// The login's result code and intent go to the caller as an activity result, and the
		// second wait lets the work that this result starts reach the screen.
		shadowOf(caller).receiveResult(intent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
		Ui.waitTasks();
	}

	/** Logs in with e-mail and password, as a saved login does. */
	protected static void login(String email, String password) {
		// getAccount returns null for a wrong password, and that null is passed on to setAccount
		// unchanged.
		app().setAccount(data().getAccount(email, password));
	}
}
