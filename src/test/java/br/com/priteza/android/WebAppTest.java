/*
 * Robolectric tests that drive WavesApplication's splash and web-view activities through their
 * Android callbacks. Each test checks what results: the next started intent, the URL in the web
 * view, dialogs, whether the activity is finishing, and files handed to a page. Every activity is
 * built fresh with buildActivity().setup(), and tests never share one. Where an effect comes
 * later, Ui.waitTasks or Ui.waitNextStarted sits between the action and its check. Ui.offline is
 * called only after the online checks in a test.
 */
package br.com.priteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.priteza.android.webapp.WavesApplication;
import br.com.priteza.android.webapp.WavesSplashActivity;
import br.com.priteza.android.webapp.WavesWebViewActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = WavesApplication.class)
public class WebAppTest {

	/**
	 * Runs before every test, ahead of any Ui.waitTasks or Ui.waitNextStarted call in it.
	 */
	@Before
	public void countTasks() {
		Ui.countTasks();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Each call gives a new activity taken through setup, which is create, start, postCreate,
	 * resume and visible. Its web view is therefore configured and its first load issued before
	 * the test looks at it.
	 */
	private static WavesWebViewActivity webApp() {
		return Robolectric.buildActivity(WavesWebViewActivity.class).setup().get();
	}

	/**
	 * The tests reach the web view only through this id in the activity's layout.
	 */
	private static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.wavesWebView_webView);
	}

	@Test
	public void theSplashGoesOnToTheWebAppAfterItsTimeoutOrAtATouch() {
		WavesSplashActivity splash = Robolectric.buildActivity(WavesSplashActivity.class).setup().get();
		// Ui.waitNextStarted is given SPLASH_TIMEOUT plus 3000 ms of slack for the splash timer,
		// and the intent it returns must name WavesWebViewActivity.
		assertEquals(WavesWebViewActivity.class.getName(), Ui.waitNextStarted(splash, WavesSplashActivity.SPLASH_TIMEOUT + 3000).getComponent().getClassName());

		// A second splash is built because the first has already moved on. A touch down at (10,
		// 10) must start the web app at once, with no waiting.
		splash = Robolectric.buildActivity(WavesSplashActivity.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(WavesWebViewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutALocationProviderTheSplashAsksForTheGps() {
		LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// providers the user switched off count as none
		for (String provider : locationManager.getAllProviders()) {
			// Every provider still exists but is disabled, which is the first case that must raise
			// the dialog.
			shadowOf(locationManager).setProviderEnabled(provider, false);
		}
		Robolectric.buildActivity(WavesSplashActivity.class).setup();
		assertEquals("GPS não ativo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Then the providers are removed altogether, the second case that must raise the same
		// dialog.
		for (String provider : locationManager.getAllProviders()) {
			shadowOf(locationManager).removeProvider(provider);
		}
		WavesSplashActivity splash = Robolectric.buildActivity(WavesSplashActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS não ativo", shadowOf(dialog).getTitle());
		// The positive button must open the location source settings. The same dialog is clicked
		// again below, so its negative button must still work after the first click.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitTasks();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		// The negative button goes on to the web app instead of the settings.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitTasks();
		assertEquals(WavesWebViewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		splash = Robolectric.buildActivity(WavesSplashActivity.class).setup().get();
		// Back on the dialog finishes the splash rather than moving on to the web app.
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theWebAppLoadsItsSplashPageOrTheErrorPageOffline() {
		WebView view = webView(webApp());
		assertEquals(WavesApplication.SPLASH, view.getUrl());
		assertFalse(view.getSettings().getAllowFileAccess()); // the page's scripts read no file
		// After Ui.offline, a newly built activity must load NETWORK_ERROR in place of SPLASH.
		Ui.offline();
		assertEquals(WavesApplication.NETWORK_ERROR, webView(webApp()).getUrl());
		// Checking the page text makes a missing or emptied network_error.html asset fail here.
		assertTrue(new String(readAsset("network_error.html")).contains("Sem conexão"));
	}

	/**
	 * Reads a whole asset. An IOException, such as one for a missing asset, fails the test as an
	 * AssertionError, so callers declare nothing.
	 */
	private static byte[] readAsset(String name) {
		try {
			return app().getAssets().open(name).readAllBytes();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void linksOfTheWebAppLoadInTheViewAndOthersOpenOutside() {
		WavesWebViewActivity activity = webApp();
		WebView view = webView(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Fires the callbacks of one successful load before any link is followed.
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		// The app host, the ad host and m.facebook.com must all load inside the view. The view
		// takes the URL and the activity's dialog shows until the queued work has run.
		for (String url : new String[] { "http://app.seaside.example/praias", "https://ads.seaside.example/banner",
				"https://m.facebook.com/waves" }) {
			client.shouldOverrideUrlLoading(view, url);
			assertEquals(url, view.getUrl());
			assertTrue(activity.getDialog().isShowing());
			Ui.waitTasks(); // the page finishes and enters the history
			// pushEntryToHistory makes the URL the current entry, as a finished load would, and
			// the dialog must be gone by then.
			shadowOf(view).pushEntryToHistory(url);
			assertFalse(activity.getDialog().isShowing());
		}
		// a host that only holds the site's labels is outside too
		for (String url : new String[] { "http://www.previsao.example/ondas", "http://app.seaside.example.previsao.example/ondas" }) {
			// Each of these must start an ACTION_VIEW intent carrying the URL.
			// getNextStartedActivity takes one intent per round, so an extra started intent would
			// shift the later checks.
			client.shouldOverrideUrlLoading(view, url);
			Intent outside = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, outside.getAction());
			assertEquals(url, outside.getDataString());
		}
		assertEquals("http://app.seaside.example/praias", view.getUrl()); // the view went back for each
		assertFalse(activity.isFinishing());

		// -2 is WebViewClient.ERROR_HOST_LOOKUP, and on it the view must show NETWORK_ERROR.
		client.onReceivedError(view, -2, "host lookup", "http://app.seaside.example/praias");
		assertEquals(WavesApplication.NETWORK_ERROR, view.getUrl());
		Ui.offline();
		// When offline, even an app link must go to NETWORK_ERROR instead of loading.
		client.shouldOverrideUrlLoading(view, "http://app.seaside.example/ondas");
		assertEquals(WavesApplication.NETWORK_ERROR, view.getUrl());
	}

	@Test
	public void backClosesOnTheHomePagesAndOtherwiseWalksTheHistory() {
		WavesWebViewActivity activity = webApp();
		WebView view = webView(activity);
		// The history is then the first page, HOME2 and praias. Back from praias reaches HOME2,
		// and back on HOME2, a home page, finishes the activity instead of walking further back.
		shadowOf(view).pushEntryToHistory(WavesApplication.HOME2);
		shadowOf(view).pushEntryToHistory("http://app.seaside.example/praias");
		activity.onBackPressed();
		assertEquals(WavesApplication.HOME2, view.getUrl());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// with no history and nothing loading, back leaves
		activity = webApp();
		view = webView(activity);
		view.loadUrl("http://app.seaside.example/praias");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * The chooser answers after the user took a while to pick or shoot, and before the next pick:
	 * the image files are named by the millisecond.
	 */
	private static void answer(Activity activity, Intent chooser, int resultCode, Intent data) throws InterruptedException {
		Thread.sleep(5);
		shadowOf(activity).receiveResult(chooser, resultCode, data);
		Thread.sleep(5);
	}

	@Test
	public void anImagePickedOrTakenForThePageIsCopiedHandedToItAndDeletedAtTheEnd() throws Exception {
		// The camera feature is switched on so that the chooser offers the camera intent checked
		// below.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		WavesWebViewActivity activity = webApp();
		WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
		Uri[] handed = new Uri[1];
		// The page's callback keeps only the last Uri it got, so each answer overwrites handed[0],
		// and a null handed by the app shows up as null.
		ValueCallback<Uri> page = uri -> handed[0] = uri;
		// This is the three-argument openFileChooser with a single-Uri callback. The chooser it
		// starts must wrap ACTION_GET_CONTENT and offer first a camera intent that writes to
		// getCurrentImageFile.
		chrome.openFileChooser(page, "image/*", "");
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(WavesApplication.getCurrentImageFile(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));

		// The picked file lies outside the app folder. The page must get a copy with the same four
		// bytes inside getWavesAppPath, not the picked file itself.
		File picked = File.createTempFile("praia", ".jpg");
		Files.write(picked.toPath(), new byte[] { 1, 2, 3, 4 });
		answer(activity, chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		File copy = new File(handed[0].getPath());
		assertEquals(WavesApplication.getWavesAppPath(), copy.getParentFile());
		assertTrue(java.util.Arrays.equals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(copy.toPath())));

		// the camera answers with no data: the photo it wrote is handed on in place of the pick
		chrome.openFileChooser(page, "image/*", "");
		// The test writes the photo itself to the file the camera intent named, before it answers
		// with no data.
		Files.write(WavesApplication.getCurrentImageFile().toPath(), new byte[] { 5, 6 });
		answer(activity, shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		File photo = new File(handed[0].getPath());
		assertEquals(WavesApplication.getWavesAppPath(), photo.getParentFile());
		assertTrue(java.util.Arrays.equals(new byte[] { 5, 6 }, Files.readAllBytes(photo.toPath())));
		// Handing on the photo must delete the copy made for the earlier pick.
		assertFalse(copy.exists());

		// a cancel, even with a photo written, and an empty photo hand the page nothing
		chrome.openFileChooser(page, "image/*", "");
		Files.write(WavesApplication.getCurrentImageFile().toPath(), new byte[] { 7 });
		answer(activity, shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// handed[0] held the photo before this, so null here means the app called back with null
		// on the cancel.
		assertNull(handed[0]);
		chrome.openFileChooser(page, "image/*", "");
		Files.write(WavesApplication.getCurrentImageFile().toPath(), new byte[0]);
		// handed[0] is set to a non-null value first, so the null check proves the app called back
		// with null for the zero-byte photo rather than not calling at all.
		handed[0] = Uri.EMPTY;
		answer(activity, shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertNull(handed[0]);

		// Finishing the activity must remove the last handed photo from the app folder.
		activity.finish();
		assertFalse(photo.exists());
	}

	@Test
	public void theProgressBarFollowsThePageAndThePageMayUseTheLocation() {
		WavesWebViewActivity activity = webApp();
		WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
		chrome.onProgressChanged(webView(activity), 42);
		assertEquals(42, activity.getProgressBar().getProgress());
		boolean[] allowed = new boolean[1];
		// The prompt for the app's origin must be answered with allow set to true. Whether retain
		// is set is not checked.
		chrome.onGeolocationPermissionsShowPrompt("http://app.seaside.example", new GeolocationPermissions.Callback() {
			public void invoke(String origin, boolean allow, boolean retain) {
				allowed[0] = allow;
			}
		});
		assertTrue(allowed[0]);
	}
}
