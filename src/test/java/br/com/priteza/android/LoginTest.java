/*
 * Robolectric tests of signing in and out. Each test drives a real activity, starts the login from
 * one of that screen's controls, and then calls the inherited signIn on the same screen. It then
 * checks the application's account, preferences and cookie store, or the data the screen reloads.
 * The saved-session case differs: it writes the token and its expiry into preferences before the
 * login screen opens. Screens that need an account are checked to reload their rows, star or
 * pending report once the login completes.
 */
package br.com.priteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import br.com.priteza.android.util.MyCookieStore;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.cookie.Cookie;
import org.junit.Test;

public class LoginTest extends ServerTest {

	/**
	 * Scans the store's cookies linearly by name. A store built fresh from the preferences shows
	 * what was persisted, not just what is held in memory.
	 */
	private static boolean hasCookie(MyCookieStore store, String name) {
		for (Cookie cookie : store.getCookies()) {
			if (cookie.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theHeaderLoginSignsInThroughFacebookAndTheHeaderShowsLogout() {
		HomeActivity home = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
		Button header = (Button) home.findViewById(R.id.head_btnLogin);
		assertEquals("Login", header.getText().toString());
		// The header button is clicked before signIn so the sign-in starts from the header, as a
		// logged-out user would start it.
		header.performClick();
		signIn(home);

		assertEquals("Logout", header.getText().toString());
		assertTrue(app().hasLogin());
		assertEquals("Surfista Local", app().getAccount().getName());
		assertEquals(2, app().getMyFavoritesSpots().size());
		SharedPreferences preferences = app().getPreferences();
		assertEquals(app().getFacebook().getAccessToken(), preferences.getString("access_token", null));
		// The expiry is stored as an absolute time in milliseconds, so a valid login must lie
		// after the current clock.
		assertTrue(preferences.getLong("access_expires", 0) > System.currentTimeMillis());
		// the login is kept for the next start
		assertTrue(hasCookie(new MyCookieStore(preferences), "access_token"));
	}

	@Test
	public void aSavedSessionStillValidClosesTheLoginAtOnce() {
		// The token is "fb." followed by the unpadded URL-safe Base64 of an id and a name joined
		// by a colon. The account name asserted below is the part after the colon. An expiry 60000
		// ms ahead keeps the session valid for this test.
		String token = "fb." + Base64.getUrlEncoder().withoutPadding().encodeToString("100002:Ana Souza".getBytes(StandardCharsets.UTF_8));
		app().getPreferences().edit().putString("access_token", token).putLong("access_expires", System.currentTimeMillis() + 60000).commit();
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		login.findViewById(R.id.login_imgFacebook).performClick();
		// With a valid saved session, the Facebook click must finish the screen with
		// RESULT_LOGIN_ACTIVITY instead of starting a new sign-in. The wait lets the background
		// work complete first.
		Ui.waitTasks();
		assertTrue(login.isFinishing());
		assertEquals(WavesApp.RESULT_LOGIN_ACTIVITY, shadowOf(login).getResultCode());
		assertEquals("Ana Souza", app().getAccount().getName());
		assertEquals(token, app().getFacebook().getAccessToken());
	}

	@Test
	public void logoutClearsTheSessionTheCookiesAndTheSavedLogin() {
		HomeActivity home = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
		Button header = (Button) home.findViewById(R.id.head_btnLogin);
		header.performClick();
		signIn(home);
		// The second click on the same button, now labelled Logout, signs out.
		header.performClick();
		Ui.waitTasks();

		assertEquals("Login", header.getText().toString());
		assertFalse(app().hasLogin());
		assertFalse(app().getFacebook().isSessionValid());
		assertNull(app().getPreferences().getString("access_token", null));
		// also after a restart
		assertTrue(new MyCookieStore(app().getPreferences()).getCookies().isEmpty());
		// The user's cached reports must be dropped as well, so the next account does not see
		// them.
		assertNull(data().getMyReports());
	}

	@Test
	public void afterALoginTheSpotStarIsRefreshed() {
		WavecheckSpotActivity spot = open(WavecheckSpotActivity.class, new Intent(app(), WavecheckSpotActivity.class).putExtra("id", 101).putExtra("name", "Itamambuca"));
		ImageView star = (ImageView) spot.findViewById(R.id.wavecheckSpot_imgFavorite);
		// Clicking the star while logged out starts the login. After signIn the star must show
		// favoriteon, so spot 101 is among the signed-in user's favorites.
		star.performClick();
		signIn(spot);
		assertEquals(R.drawable.favoriteon, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void historyAndFriendsLoadAfterALogin() {
		HistoryIndexActivity history = open(HistoryIndexActivity.class, new Intent(app(), HistoryIndexActivity.class));
		signIn(history);
		// Subtracting one from the adapter count means the list holds two rows: one history entry
		// plus one further row.
		assertEquals(1, ((ListView) history.findViewById(R.id.historyIndex_listView)).getAdapter().getCount() - 1);

		FriendsIndexActivity friends = open(FriendsIndexActivity.class, new Intent(app(), FriendsIndexActivity.class));
		// The friends screen opens after the sign-in with no second signIn, so it relies on the
		// session the application already holds.
		assertEquals(3, ((ListView) friends.findViewById(R.id.friendsIndex_listView)).getAdapter().getCount() - 1);
	}

	@Test
	public void aReportRefusedForWantOfALoginIsPostedAgainAfterIt() throws Exception {
		MakewavecheckSpotActivity form = open(MakewavecheckSpotActivity.class,
				new Intent(app(), MakewavecheckSpotActivity.class).putExtra("id", 112).putExtra("name", "Tombo"));
		((SeekBar) form.findViewById(R.id.makewavecheckSpot_seekBar)).setProgress(100);
		form.findViewById(R.id.makewavecheckSpot_rbRegular).performClick();
		((Spinner) form.findViewById(R.id.makewavecheckSpot_spinnerWave)).setSelection(5);
		((Spinner) form.findViewById(R.id.makewavecheckSpot_spinnerWind)).setSelection(1);
		form.findViewById(R.id.makewavecheckSpot_btnConfirm).performClick();
		Ui.waitTasks();
		// The confirm runs while logged out, so the post is refused. Signing in afterwards must
		// post it again without a second confirm.
		signIn(form);

		Intent report = shadowOf(form).getNextStartedActivity();
		assertEquals(".HistoryReportActivity", report.getComponent().getShortClassName());
		// User 1 on the stored report shows it was posted under the new login, and the form stays
		// open rather than finishing.
		assertEquals(1, server.report(report.getIntExtra("reportId", 0)).getInt("user"));
		assertFalse(form.isFinishing());
	}
}
