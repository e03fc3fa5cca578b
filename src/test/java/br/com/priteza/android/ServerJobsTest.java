/*
 * Checks the app's server-backed jobs against the local StubServer that ServerTest starts before
 * each test: the intervention banner, with its view log and its click-through; the podcast and
 * radio lists, drawn through their adapters; and account creation and login through
 * DataAccessManager. Every test reaches the data layer through data() and app(). After any screen
 * starts background work, the test calls Ui.waitTasks before reading views, because the AsyncTasks
 * run on a real thread and post their results to the main looper.
 */
package br.com.priteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.priteza.android.bean.Account;
import br.com.priteza.android.bean.Podcast;
import br.com.priteza.android.util.AdapterPodcast;
import br.com.priteza.android.util.AdapterRadioWaves;
import br.com.priteza.android.util.DataAccessManager;
import br.com.priteza.android.util.SAXAccountParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequestInterceptor;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServerJobsTest extends ServerTest {

	@Test
	public void theInterventionShowsTheServedBannerLogsItOnceAndATapOpensTheAd() {
		// setup() takes the activity through create, start and resume, and waitTasks lets the
		// banner fetch end, so the web view already holds the served page.
		InterventionActivity intervention = Robolectric.buildActivity(InterventionActivity.class).setup().get();
		Ui.waitTasks();
		WebView webView = (WebView) intervention.findViewById(R.id.intervention_webView);
		// The banner page is loaded as data with a base URL, not through loadUrl, so the check
		// reads the shadow's last loadDataWithBaseURL call instead of getUrl.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("http://banners.surfapp.example/www/images/91.gif"));
		String log = "http://banners.surfapp.example/www/delivery/lg.php?bannerid=91&zoneid=427";
		// server.hits counts requests for this exact address; one hit proves that showing the
		// banner logs the view once.
		assertEquals(1, server.hits(log));

		// Handing the click address straight to the web view client's override hook acts as a tap
		// on the banner, with no page load involved.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://banners.surfapp.example/www/delivery/ck.php?bannerid=91&zoneid=427");
		// the ad opens, and the home menu after it (the shadow answers the latest first)
		assertEquals(HomeActivity.class.getName(), shadowOf(intervention).getNextStartedActivity().getComponent().getClassName());
		// The shadow hands started intents back one per call, latest first, so this second call
		// returns the earlier start, the ad screen with the click address in its url extra.
		Intent ad = shadowOf(intervention).getNextStartedActivity();
		assertEquals(AdsDeliveryActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://banners.surfapp.example/www/delivery/ck.php?bannerid=91&zoneid=427", ad.getStringExtra("url"));
		assertTrue(intervention.isFinishing());
		// The count is still one after the tap, so following the ad does not log the view a second
		// time.
		assertEquals(1, server.hits(log));
	}

	@Test
	public void podcastsAndRadioComeFromTheServerAndRenderInTheirRows() {
		// The categories come back in the server's order, so index 0 and index 1 are fixed by the
		// seeded data.
		List<Podcast> categories = data().getPodcasts();
		assertEquals("Boletim das ondas", categories.get(0).getSubtitle());
		assertEquals("Entrevistas", categories.get(1).getSubtitle());

		List<Podcast> casts = data().getPodcastsWithId(1);
		assertEquals(3, casts.size());
		// The page counters are read from the holder that the last fetch filled, so they must be
		// read right after getPodcastsWithId: one page, and it is page 1, for the three podcasts
		// of category 1.
		assertEquals(1, DataAccessManager.getXmlData().getCurrentPage());
		assertEquals(1, DataAccessManager.getXmlData().getPages());
		// The adapter gets resource id 0, a null convertView and a throwaway FrameLayout as
		// parent, so getView inflates a new row and the test reads that row's text views.
		View row = new AdapterPodcast(app(), 0, casts, app()).getView(0, null, new FrameLayout(app()));
		assertEquals("Boletim das ondas", ((TextView) row.findViewById(R.id.itemPodcastHeader)).getText().toString());
		assertEquals("Previsão para o fim de semana", ((TextView) row.findViewById(R.id.itemPodcastTitle)).getText().toString());
		// The expected date text keeps two spaces between the day and the hour, as the row formats
		// it.
		assertEquals("14/12/2026  07:00", ((TextView) row.findViewById(R.id.itemPodcastDate)).getText().toString());

		List<Podcast> radio = data().getRadioPodcasts();
		assertEquals(2, radio.size());
		// Position 1 selects the second of the two radio items; the row shows the category, the
		// title and the date without a time.
		row = new AdapterRadioWaves(app(), 0, radio).getView(1, null, new FrameLayout(app()));
		assertEquals("Rádio Waves", ((TextView) row.findViewById(R.id.itemRadioWaves_txtCategory)).getText().toString());
		assertEquals("Resumo do dia", ((TextView) row.findViewById(R.id.itemRadioWaves_txtTitle)).getText().toString());
		assertEquals("14/12/2026", ((TextView) row.findViewById(R.id.itemRadioWaves_txtDate)).getText().toString());
	}

	@Test
	public void aNewUserLogsInWithEmailAndPasswordAndAWrongPasswordIsRefused() {
		List<String> addresses = new ArrayList<String>();
		// The interceptor records the URI of every request line the shared client sends from here
		// on, so the test can later check that none of them carries the password.
		HttpRequestInterceptor record = (request, context) -> addresses.add(request.getRequestLine().getUri());
		WavesApp.getHttpClient().addRequestInterceptor(record);
		// The first call creates the user; the second call, with the same e-mail, returns false,
		// so a duplicate address is refused whatever the password.
		assertTrue(data().createUser("Rita Mar", "rita@surf.example", "mar2026"));
		assertFalse(data().createUser("Rita Mar", "rita@surf.example", "outra"));

		// A wrong password gives a null account and leaves the app without a login.
		assertNull(data().getAccount("rita@surf.example", "errada"));
		assertFalse(app().hasLogin());

		Account account = data().getAccount("rita@surf.example", "mar2026");
		assertNotNull(account);
		assertEquals("Rita Mar", account.getName());
		assertTrue(app().hasLogin());
		// the login is kept by the server: calls that need a user now answer
		assertNotNull(data().getMyReports());
		// the password never goes in an address
		WavesApp.getHttpClient().removeRequestInterceptorByClass(record.getClass());
		// The interceptor is removed first, so later tests do not record into this list. A
		// non-empty list proves that the loop below has real addresses to check.
		assertFalse(addresses.isEmpty());
		for (String address : addresses) {
			// The address itself is the failure message, so a failing run shows which request
			// carried the password.
			assertFalse(address, address.contains("mar2026"));
		}

		// an element the app does not read leaves the next one's text as it is
		Account parsed = SAXAccountParser.parseAccount(new ByteArrayInputStream("<account><status>ok</status><name>Rita Mar</name></account>".getBytes(StandardCharsets.UTF_8)));
		// A status element comes before the name element, and the name still parses whole, so text
		// read from one element does not leak into the next.
		assertEquals("Rita Mar", parsed.getName());
	}
}
