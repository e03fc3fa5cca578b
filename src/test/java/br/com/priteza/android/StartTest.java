/*
 * Tests the launch flow and the home screen without a server: the splash's timeout and touch, its
 * GPS question, the GPS stopping after its first fix, the home buttons with and without a login or
 * a network, and the ads web screen. Each test counts AsyncTasks through Ui before building any
 * activity. Ui.offline clears the network, and gps() switches the GPS provider through the
 * LocationManager shadow. A login is faked by putting an access_token cookie in the shared
 * client's cookie store. Started screens are read back from the activity shadows, one intent per
 * call.
 */
package br.com.priteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void countTasks() {
		// This runs before every test, so the tasks that activity setup starts are counted and
		// waitTasks can wait for them.
		Ui.countTasks();
	}

	private static void gps(boolean on) {
		// This sets only the shadow's enabled flag for the GPS provider, so it must be called
		// before the splash is built, which is when the splash checks it.
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	@Test
	public void theSplashGoesOnAfterItsTimeoutToTheInterventionThenHome() {
		// With no network the intervention has no banner to fetch, which lets it go straight on to
		// home.
		Ui.offline();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Right after setup nothing has been started yet: the splash holds until its timer fires.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The wait allows 3 seconds beyond SPLASH_TIMEOUT, because the timer runs on a real thread
		// and its start is posted to the main looper, which waitNextStarted keeps idling.
		Intent intervention = Ui.waitNextStarted(splash, SplashActivity.SPLASH_TIMEOUT + 3000);
		assertEquals(InterventionActivity.class.getName(), intervention.getComponent().getClassName());
		// The splash may finish shortly after the start, so this waits for it instead of asserting
		// at once.
		Ui.waitUntil(splash::isFinishing, 1000);

		// offline there is no banner: the intervention goes straight on
		InterventionActivity screen = Robolectric.buildActivity(InterventionActivity.class, intervention).setup().get();
		assertEquals(HomeActivity.class.getName(), Ui.waitNextStarted(screen, 5000).getComponent().getClassName());
	}

	@Test
	public void aTouchGoesOnAtOnceAndTheTimerStartsNothingMore() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A touch down at (10, 10) starts the intervention at once, with no wait.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(InterventionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The test sleeps past the timeout and drains the looper. No second start then shows that
		// the timer, which still fires, launches nothing after a touch.
		Thread.sleep(SplashActivity.SPLASH_TIMEOUT + 500);
		Ui.waitTasks();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void withTheGpsOffTheSplashAsksToTurnItOn() {
		// GPS is turned off before the splash is built, so the splash shows its question dialog
		// during setup.
		gps(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS não ativo", shadowOf(dialog).getTitle());
		// The positive button opens the location settings and keeps the splash alive, so the user
		// can come back to it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitTasks();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		assertFalse(splash.isFinishing());

		// The same dialog's negative button then goes on to the intervention without GPS.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitTasks();
		assertEquals(InterventionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGpsStopsAtItsFirstFix() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Setup leaves exactly one GPS request. The first simulated fix, even an empty Location,
		// removes it.
		assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		shadowOf(locationManager).simulateLocation(new android.location.Location(LocationManager.GPS_PROVIDER));
		Ui.waitTasks();
		assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void backOnTheGpsQuestionClosesTheSplash() {
		gps(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The back key goes to the dialog, not the activity. Cancelling the question finishes the
		// splash and starts nothing.
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	private static String opened(HomeActivity home, int button) {
		// Each call pops the intent it reads, so one button's start never shows up in the next
		// button's check; null means nothing was started.
		home.findViewById(button).performClick();
		return Ui.started(home);
	}

	@Test
	public void eachHomeButtonOpensItsScreen() {
		// With an access_token cookie in the shared client's store, the buttons that need a login
		// open their own screens; the next test, without the cookie, shows them opening
		// LoginActivity.
		WavesApp.getHttpClient().getCookieStore().addCookie(new BasicClientCookie("access_token", "token"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// the footer's page, fetched over http, reads no file of the device
		assertFalse(((WebView) home.findViewById(R.id.footer_webView)).getSettings().getAllowFileAccess());
		// The buttons are pressed in turn on the same screen; each opened() call consumes exactly
		// one started intent.
		assertEquals(".WavecheckIndexActivity", opened(home, R.id.home_btnWavesCheck));
		assertEquals(".MakewavecheckIndexActivity", opened(home, R.id.home_btnMakeWavesCheck));
		assertEquals(".NewsIndexActivity", opened(home, R.id.home_btnNews));
		assertEquals(".FriendsIndexActivity", opened(home, R.id.home_btnFriends));
		assertEquals(".HistoryIndexActivity", opened(home, R.id.home_btnHistory));
		assertEquals(".FavoritesSpotsIndexActivity", opened(home, R.id.home_btnFavorits));
	}

	@Test
	public void withoutALoginFriendsHistoryAndFavoritesOpenTheLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(".LoginActivity", opened(home, R.id.home_btnFriends));
		assertEquals(".LoginActivity", opened(home, R.id.home_btnHistory));
		assertEquals(".LoginActivity", opened(home, R.id.home_btnFavorits));
		// Wave check needs no login: it opens its index even where the other three open the login.
		assertEquals(".WavecheckIndexActivity", opened(home, R.id.home_btnWavesCheck));
	}

	@Test
	public void offlineTheHomeButtonsOpenNothing() {
		Ui.offline();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		for (int button : new int[] { R.id.home_btnWavesCheck, R.id.home_btnMakeWavesCheck, R.id.home_btnNews,
				R.id.home_btnFriends, R.id.home_btnHistory, R.id.home_btnFavorits }) {
			// Offline, each button starts nothing and the latest dialog carries the no-internet
			// message.
			assertNull(opened(home, button));
			assertTrue(Ui.dialogMessage().startsWith("O aplicativo Waves funciona acessando a internet"));
		}
	}

	private static AdsDeliveryActivity adsDelivery(String url) {
		// The address goes in the url extra that the screen reads; waitTasks lets its setup work
		// end before the web view is read.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdsDeliveryActivity.class).putExtra("url", url);
		AdsDeliveryActivity ads = Robolectric.buildActivity(AdsDeliveryActivity.class, intent).setup().get();
		Ui.waitTasks();
		return ads;
	}

	@Test
	public void adsDeliveryLoadsTheAddressAndBackWalksItsPagesThenCloses() {
		AdsDeliveryActivity ads = adsDelivery("http://banners.surfapp.example/anuncio");
		WebView webView = (WebView) ads.findViewById(R.id.adsDelivery_webView);
		assertEquals("http://banners.surfapp.example/anuncio", webView.getUrl());
		// the user follows a link of the page
		shadowOf(webView).pushEntryToHistory("http://banners.surfapp.example/anuncio");
		shadowOf(webView).pushEntryToHistory("http://banners.surfapp.example/anuncio/detalhe");

		Ui.pressBack(ads);
		assertEquals("http://banners.surfapp.example/anuncio", webView.getUrl());
		assertFalse(ads.isFinishing());
		Ui.pressBack(ads);
		// At the first page there is no history left, so the second back press finishes the
		// screen.
		assertTrue(ads.isFinishing());
	}

	@Test
	public void theAdsHeaderImageClosesIt() {
		AdsDeliveryActivity ads = adsDelivery("http://banners.surfapp.example/anuncio");
		ads.findViewById(R.id.adsDelivery_imgHeader).performClick();
		assertTrue(ads.isFinishing());
	}

	@Test
	public void offlineAdsDeliveryShowsTheMessageAndLoadsNothing() {
		Ui.offline();
		AdsDeliveryActivity ads = adsDelivery("http://banners.surfapp.example/anuncio");
		// A null URL shows that, offline, the screen never loaded the address and showed the
		// message instead.
		assertNull(((WebView) ads.findViewById(R.id.adsDelivery_webView)).getUrl());
		assertTrue(Ui.dialogMessage().startsWith("O aplicativo Waves funciona acessando a internet"));
	}
}
