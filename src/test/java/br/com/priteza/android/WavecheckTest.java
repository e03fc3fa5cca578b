/*
 * Tests the wave-check screens against the StubServer: the state list chosen by GPS position, the
 * header search, the zone map, the spot report with its favorite star, the tide and forecast
 * charts, the forecast map, and the analysis, live video and news screens. Each test opens its
 * screen with open(), which waits for its AsyncTasks, then reads views, clicks them, and reads the
 * intents they start from the activity shadow, where each getNextStartedActivity call pops one
 * intent. Private helpers build intents with extras, turn an ImageView's drawable back into its
 * resource id, fake a drag on a chart line, and turn "yyyy-MM-dd HH:mm" strings into local-time
 * milliseconds for the tide chart.
 */
package br.com.priteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.bean.Tide;
import br.com.priteza.android.bean.Zone;
import br.com.priteza.android.util.SAXSurfReportParser;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WavecheckTest extends ServerTest {

	private static Intent with(Class<?> screen) {
		// The intent names its screen explicitly; callers chain the extras that each screen reads.
		return new Intent(app(), screen);
	}

	private static int resource(ImageView view) {
		// The shadow keeps the resource id that the drawable was made from, so image checks
		// compare against R.drawable ids instead of bitmaps.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theListAsksByPositionAndShowsTheStateThatComesBackWithItsNearestSpot() {
		// The position is set before the screen opens, so the list is requested for this fix.
		at(-24.0100, -46.2700); // Guarujá
		WavecheckIndexActivity screen = open(WavecheckIndexActivity.class, with(WavecheckIndexActivity.class));
		Spinner spinner = (Spinner) screen.findViewById(R.id.wavecheck_spinner);
		// The spinner holds 17 states, and the one selected is the state of the position that was
		// set.
		assertEquals(17, spinner.getCount());
		assertEquals("São Paulo", spinner.getSelectedItem());

		ListView list = (ListView) screen.findViewById(R.id.wavecheck_listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// The list mixes zone headers and spots; zones get a "# " prefix here so that one list
			// of strings shows both the order and the grouping.
			rows.add(item instanceof Zone ? "# " + ((Zone) item).getName() : ((Spot) item).getName());
		}
		assertEquals(List.of("# Litoral Norte", "Itamambuca", "Vermelha do Norte", "Maresias", "# Baixada Santista", "Pitangueiras", "Tombo"), rows);
		// Row 6, the last spot, is selected; by the test title it is the spot nearest to the
		// position that was set.
		assertEquals(6, list.getSelectedItemPosition());

		// a spot row shows its bar by surfability
		View tombo = list.getAdapter().getView(6, null, list);
		// With a null convertView the adapter builds a new row, and its bar image is picked by the
		// spot's surfability.
		assertEquals(R.drawable.wavecheckbargreen, resource((ImageView) tombo.findViewById(R.id.itemWavecheck_img)));

		// Row 5 is a spot and opens the spot screen with its id and name; row 4 is a zone header
		// and opens the map with the state and zone ids.
		list.performItemClick(null, 5, 0);
		Intent spot = shadowOf(screen).getNextStartedActivity();
		assertEquals(111, spot.getIntExtra("id", 0));
		assertEquals("Pitangueiras", spot.getStringExtra("name"));
		list.performItemClick(null, 4, 0);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(".WavecheckMapActivity", map.getComponent().getShortClassName());
		assertEquals(35, map.getIntExtra("stateId", 0));
		assertEquals(2, map.getIntExtra("zoneId", 0));

		// Index 12 changes the state, and the list reloads in the background, so the test waits
		// before reading the new rows.
		spinner.setSelection(12); // Rio de Janeiro
		Ui.waitTasks();
		assertEquals("Zona Oeste", ((Zone) list.getItemAtPosition(0)).getName());
		assertEquals("Prainha", ((Spot) list.getItemAtPosition(1)).getName());
	}

	@Test
	public void offlineTheListShowsTheNoConnectionMessage() {
		Ui.offline();
		WavecheckIndexActivity screen = open(WavecheckIndexActivity.class, with(WavecheckIndexActivity.class));
		assertTrue(Ui.dialogMessage().startsWith("O aplicativo Waves funciona acessando a internet"));
		// With no network the list stays empty and the no-internet dialog is shown.
		assertEquals(0, ((ListView) screen.findViewById(R.id.wavecheck_listView)).getCount());
	}

	private static void search(Activity screen, String text) {
		// The text is set and the editor's search action fired, as the keyboard's search key does,
		// and then the test waits for the request.
		EditText search = (EditText) screen.findViewById(R.id.head_editText);
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Ui.waitTasks();
	}

	@Test
	public void theHeaderSearchListsTheSpotsFoundAndOpensTheOneChosen() {
		HomeActivity home = open(HomeActivity.class, with(HomeActivity.class));
		// Two characters are refused with the three-character minimum message.
		search(home, "It");
		assertEquals("Digite no mínimo 3 caracteres.", Ui.dialogMessage());

		search(home, "guarujá");
		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Resultados encontrados para \"guarujá\"", shadowOf(results).getTitle());
		// Each result is "spot - city/state"; clicking item 1 opens that spot's screen with its
		// id.
		assertEquals(2, shadowOf(results).getItems().length);
		assertEquals("Tombo - Guarujá/SP", shadowOf(results).getItems()[1]);
		shadowOf(results).clickOnItem(1);
		Intent spot = shadowOf(home).getNextStartedActivity();
		assertEquals(".WavecheckSpotActivity", spot.getComponent().getShortClassName());
		assertEquals(112, spot.getIntExtra("id", 0));
	}

	@Test
	public void aFailedHeaderSearchShowsTheConnectionFailure() {
		HomeActivity home = open(HomeActivity.class, with(HomeActivity.class));
		// With the server stopped, the search request fails and the connection-failure message
		// appears instead of results.
		server.stop();
		search(home, "Tombo");
		assertEquals("Houve algum tipo de falha na sua conexão, tente mais tarde!", Ui.dialogMessage());
	}

	private static Intent zone(int stateId, int zoneId) {
		return with(WavecheckMapActivity.class).putExtra("stateId", stateId).putExtra("zoneId", zoneId);
	}

	@Test
	public void theZoneMapMarksEachSpotOfTheStateAndCentresOnTheZone() {
		WavecheckMapActivity screen = open(WavecheckMapActivity.class, zone(35, 1));
		MapView map = (MapView) screen.findViewById(R.id.wavecheckMap_map);
		// The map holds two overlays for the state's zones, and the first one holds this zone's
		// three spots.
		assertEquals(2, map.getOverlays().size());
		ItemizedOverlay<?> north = (ItemizedOverlay<?>) map.getOverlays().get(0), south = (ItemizedOverlay<?>) map.getOverlays().get(1);
		assertEquals(3, north.size());
		// Each marker's drawable follows the spot's surfability and wave height, as the trailing
		// notes give them.
		assertEquals(R.drawable.pg100, shadowOf(north.getItem(0).getMarker(0)).getCreatedFromResId()); // Itamambuca: boa, 1,5 m
		assertEquals(R.drawable.py100, shadowOf(north.getItem(1).getMarker(0)).getCreatedFromResId()); // Vermelha: regular, 1 m
		assertEquals(R.drawable.pr50, shadowOf(north.getItem(2).getMarker(0)).getCreatedFromResId()); // Maresias: ruim, 0,5 m
		assertEquals(R.drawable.py50, shadowOf(south.getItem(0).getMarker(0)).getCreatedFromResId()); // Pitangueiras: 0,75 m

		// The center is the mean of the zone's three spots in micro-degrees: the latitudes
		// -23.4036, -23.4187 and -23.7903 average to about -23.53753, so -23537533, and the delta
		// of 1 absorbs float rounding.
		assertEquals((int) ((-23.4036f - 23.4187f - 23.7903f) * 1e6 / 3), map.getMapCenter().getLatitudeE6(), 1);
		assertEquals((int) ((-45.0122f - 45.0400f - 45.5652f) * 1e6 / 3), map.getMapCenter().getLongitudeE6(), 1);
		// The span is three times the zone's extent: 3 × (-23403600 - -23790300) = 3 × 386700 =
		// 1160100 for latitude, and the same rule gives 3 × 553000 = 1659000 for longitude.
		assertEquals(3 * (-23403600 - -23790300), map.getLatitudeSpan(), 3);
		assertEquals(3 * (-45012200 - -45565200), map.getLongitudeSpan(), 3);

		// a tap on Maresias' marker opens its report
		GeoPoint maresias = north.getItem(2).getPoint();
		// The marker's point is turned into pixels by scaling its offset from the center by the
		// view size over the span. y is subtracted because latitude grows upward and screen y
		// grows downward. The touch itself lands 5 px above that point.
		float x = map.getWidth() / 2f + (maresias.getLongitudeE6() - map.getMapCenter().getLongitudeE6()) * (float) map.getWidth() / map.getLongitudeSpan();
		float y = map.getHeight() / 2f - (maresias.getLatitudeE6() - map.getMapCenter().getLatitudeE6()) * (float) map.getHeight() / map.getLatitudeSpan();
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 5, 0));
		Intent spot = shadowOf(screen).getNextStartedActivity();
		assertEquals(103, spot.getIntExtra("id", 0));
		assertEquals("Maresias", spot.getStringExtra("name"));
		// A single tap starts exactly one screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aOneSpotZoneIsZoomedToTheSmallestSpan() {
		MapView map = (MapView) open(WavecheckMapActivity.class, zone(42, 4)).findViewById(R.id.wavecheckMap_map);
		// A zone with one spot has no extent, and the span falls to its smallest value of 50000
		// micro-degrees on both axes.
		assertEquals(50000, map.getLatitudeSpan());
		assertEquals(50000, map.getLongitudeSpan());
	}

	private static WavecheckSpotActivity spot(int id, String name) {
		return open(WavecheckSpotActivity.class, with(WavecheckSpotActivity.class).putExtra("id", id).putExtra("name", name));
	}

	@Test
	public void theSpotScreenShowsTheReportItsUserReportsAndPhotos() {
		WavecheckSpotActivity screen = spot(101, "Itamambuca");
		// The header joins the spot name with its city and state.
		assertEquals("Itamambuca - Ubatuba/SP", Ui.text(screen, R.id.wavecheckSpot_txtSpotName));
		assertEquals("15/12/2026 07:00", Ui.text(screen, R.id.wavecheckSpot_txtSpotDate));
		assertEquals("1,5 m - Boa - Sudeste", Ui.text(screen, R.id.wavecheckSpot_txtWave));
		assertEquals("Fraco", Ui.text(screen, R.id.wavecheckSpot_txtWind));
		assertEquals("Ensolarado\nÍndice UV: 9", Ui.text(screen, R.id.wavecheckSpot_txtTime));
		assertEquals(R.drawable.wave20, resource((ImageView) screen.findViewById(R.id.wavecheckSpot_imgWave)));
		assertEquals(R.drawable.weak, resource((ImageView) screen.findViewById(R.id.wavecheckSpot_imgTree)));
		assertEquals(R.drawable.sunny, resource((ImageView) screen.findViewById(R.id.wavecheckSpot_imgCloud)));
		assertEquals(R.drawable.normal, resource((ImageView) screen.findViewById(R.id.wavecheckSpot_imgSurfer)));
		// The live button shows because this spot's report has a live link; spot 102, checked
		// later, has none.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.wavecheckSpot_btnLive).getVisibility());

		// Ana's report: a row with her photo, name, date and a green bar
		LinearLayout layout = (LinearLayout) screen.findViewById(R.id.wavecheckSpot_linearLayout);
		// The user report rows are appended after the report, so the last child is the newest row.
		View row = layout.getChildAt(layout.getChildCount() - 1);
		assertEquals("Ana Souza", ((TextView) row.findViewById(R.id.btnUserReport_txtUserName)).getText().toString());
		assertEquals("15/12/2026 08:10", ((TextView) row.findViewById(R.id.btnUserReport_txtReportDate)).getText().toString());
		assertEquals(R.drawable.wavecheckbargreen, resource((ImageView) row.findViewById(R.id.btnUserReport_imgGraph)));
		Bitmap photo = app().getImageFromCache("http://api.surfapp.example/photos/report5001_640x480.jpg");
		// The row's image is the very bitmap held in the app's image cache under the photo's
		// address, so the row draws the cached copy.
		assertEquals(photo, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.btnUserReport_img)).getDrawable()).getBitmap());
		row.findViewById(R.id.btnUserReport_txtUserName).performClick();
		Intent report = shadowOf(screen).getNextStartedActivity();
		assertEquals(".HistoryReportActivity", report.getComponent().getShortClassName());
		assertEquals(5001, report.getIntExtra("reportId", 0));

		// the spot's two photos, asked for at the screen's size
		Gallery gallery = (Gallery) screen.findViewById(R.id.wavecheckSpot_spotGallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// The photo size is derived from the screen: the width is capped at 640 and the height is
		// width × 520 / 693 in integer math. A 640 px screen gives 640×480, and a 320 px screen
		// gives 320×240.
		int width = Math.min(640, screen.getWindowManager().getDefaultDisplay().getWidth());
		assertTrue(app().containsKey("http://api.surfapp.example/photos/spot101-2_" + width + "x" + (width * 520 / 693) + ".jpg"));

		// a user report without directions leaves the report whole
		assertEquals(1, SAXSurfReportParser.parseReport(new ByteArrayInputStream(
				"<report><reports><report id=\"1\"><waveDirection></waveDirection><windDirection> </windDirection></report></reports></report>"
						.getBytes(StandardCharsets.UTF_8))).getReports().size());
	}

	@Test
	public void theSpotButtonsOpenLiveTideChartMapAndAnalysis() {
		WavecheckSpotActivity screen = spot(101, "Itamambuca");
		// Each button starts its own screen, with extras taken from the loaded report: the live
		// link, the tide id, the chart id, the map address, and the analysis author and text.
		screen.findViewById(R.id.wavecheckSpot_btnLive).performClick();
		Intent live = shadowOf(screen).getNextStartedActivity();
		assertEquals(".LiveActivity", live.getComponent().getShortClassName());
		assertEquals("rtsp://media.tidecam.example/live/itamambuca", live.getStringExtra("url"));
		screen.findViewById(R.id.wavecheckSpot_btnBoard).performClick();
		assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("tideId", 0));
		screen.findViewById(R.id.wavecheckSpot_btnGrafic).performClick();
		assertEquals("ubatuba", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
		screen.findViewById(R.id.wavecheckSpot_btnMap).performClick();
		assertEquals("http://forecast.surfapp.example/maps/sp.xml", shadowOf(screen).getNextStartedActivity().getStringExtra("urlMap"));
		screen.findViewById(R.id.wavecheckSpot_btnCommentBy).performClick();
		Intent analysis = shadowOf(screen).getNextStartedActivity();
		assertEquals("Equipe Waves", analysis.getStringExtra("analisysBy"));
		assertTrue(analysis.getStringExtra("comment").startsWith("Swell de sudeste"));

		// without a live link there is no live button
		assertEquals(View.GONE, spot(102, "Vermelha do Norte").findViewById(R.id.wavecheckSpot_btnLive).getVisibility());

		// with no report loaded the buttons open nothing
		screen = spot(999, "Sumido");
		// Spot 999 fails to load, and the buttons on that screen have no report to read from.
		assertEquals("Houve algum tipo de falha na sua conexão, tente mais tarde!", Ui.dialogMessage());
		for (int button : new int[] { R.id.wavecheckSpot_btnLive, R.id.wavecheckSpot_btnBoard, R.id.wavecheckSpot_btnGrafic,
				R.id.wavecheckSpot_btnMap, R.id.wavecheckSpot_btnCommentBy }) {
			screen.findViewById(button).performClick();
		}
		// Null after all five clicks shows that none of them started a screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void theStarAddsAndRemovesTheSpotFromTheFavoritesOnTheServer() {
		// The account is set before the spot opens, so the star starts in the state of the saved
		// favorites.
		login("local@surf.example", "onda");
		WavecheckSpotActivity screen = spot(111, "Pitangueiras");
		ImageView star = (ImageView) screen.findViewById(R.id.wavecheckSpot_imgFavorite);
		assertEquals(R.drawable.favoriteoff, resource(star));
		// Each click changes the favorites on the server, and the star redraws once the task ends,
		// so the test waits before checking both.
		star.performClick();
		Ui.waitTasks();
		assertEquals(R.drawable.favoriteon, resource(star));
		assertTrue(favorites().contains(111));

		star.performClick();
		Ui.waitTasks();
		assertEquals(R.drawable.favoriteoff, resource(star));
		assertFalse(favorites().contains(111));
	}

	private static List<Integer> favorites() {
		// The favorites are fetched again on every call, so the list reflects the server's current
		// state, and only the spot ids are kept.
		List<Integer> ids = new ArrayList<Integer>();
		for (br.com.priteza.android.bean.Report report : data().getFavoritesSpots()) {
			ids.add(report.getSpot().getId());
		}
		return ids;
	}

	@Test
	public void withoutALoginTheStarOpensTheLogin() {
		WavecheckSpotActivity screen = spot(111, "Pitangueiras");
		screen.findViewById(R.id.wavecheckSpot_imgFavorite).performClick();
		// Without an account the star opens LoginActivity instead of calling the server.
		assertEquals(".LoginActivity", Ui.started(screen));
	}

	private static WavecheckTideActivity tide(int id) {
		return open(WavecheckTideActivity.class, with(WavecheckTideActivity.class).putExtra("tideId", id));
	}

	private static void drag(View line, float x) {
		// One ACTION_MOVE at x, with y fixed at 10, moves the line; no down or up event is sent.
		line.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 10, 0));
	}

	@Test
	public void theTideChartShowsTheLevelUnderTheRedLine() {
		WavecheckTideActivity screen = tide(1);
		assertEquals("Ubatuba", Ui.text(screen, R.id.wavecheckTideTxtName));
		// Before any drag the text shows the first tide of the series.
		assertEquals("Terça-Feira (15) 02:41 - 1.2 m", Ui.text(screen, R.id.wavecheckTideTxtDate));

		FrameLayout frame = (FrameLayout) screen.findViewById(R.id.wavecheckTideFrameLayout);
		View line = frame.getChildAt(1);
		line.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
		long first = at("2026-12-15 02:41"), low = at("2026-12-15 08:55"), last = at("2026-12-16 21:52");
		// dt is milliseconds per pixel from the first tide to the last, so x = (t - first) / dt
		// puts the line at time t. The series spans 43 h 11 min, 155460000 ms; on a 480 px frame,
		// dt would be 323875 ms, and the low, 6 h 14 min after the first tide, would fall at x ≈
		// 69.3.
		float dt = (last - first) / frame.getWidth();
		drag(line, (low - first) / dt);
		assertEquals("Terça-Feira (15) 08:55 - 0.2 m", Ui.text(screen, R.id.wavecheckTideTxtDate));
		// half way from the low to the next high the level is half way too
		drag(line, ((low + at("2026-12-15 15:02")) / 2 - first) / dt);
		// Only the level is checked here, since the line lands between samples and the level is
		// interpolated between the low and the next high.
		assertTrue(Ui.text(screen, R.id.wavecheckTideTxtDate).endsWith(" - 0.7 m"));
	}

	private static long at(String date) {
		java.util.Calendar calendar = new java.util.GregorianCalendar();
		// clear() zeroes the seconds and milliseconds, so a parsed time equals the tide time to
		// the millisecond. Calendar months count from 0, hence the minus 1.
		calendar.clear();
		calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)),
				Integer.parseInt(date.substring(11, 13)), Integer.parseInt(date.substring(14, 16)));
		return calendar.getTimeInMillis();
	}

	@Test
	public void theTideTableListsTheTidesAndOpensTheChosenOne() {
		TableOfTideIndexActivity screen = open(TableOfTideIndexActivity.class, with(TableOfTideIndexActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.tableOfTideIndex_listView);
		// The table has seven tides. Clicking row 2 opens its chart with tideId 2.
		assertEquals(7, list.getCount());
		assertEquals("Santos", ((Tide) list.getItemAtPosition(2)).getName());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Santos", ((TextView) row.findViewById(R.id.itemTableOfTide_txt)).getText().toString());
		list.performItemClick(row, 2, 0);
		Intent chart = shadowOf(screen).getNextStartedActivity();
		assertEquals(".WavecheckTideActivity", chart.getComponent().getShortClassName());
		assertEquals(2, chart.getIntExtra("tideId", 0));
	}

	@Test
	public void theForecastChartShowsTheForecastUnderTheRedLine() {
		WavecheckForecastActivity screen = open(WavecheckForecastActivity.class, with(WavecheckForecastActivity.class).putExtra("id", "ubatuba"));
		FrameLayout frame = (FrameLayout) screen.findViewById(R.id.wavecheckForecastFrameLayout);
		// The frame holds three children: the chart at 0, the red line at 1, and one more.
		assertEquals(3, frame.getChildCount());
		// the chart and the line draw, the chart's areas filled each time, as in a redraw
		List<Paint.Style> areas = new ArrayList<Paint.Style>();
		// This canvas records the paint style of every drawRect instead of drawing, so it shows
		// how the chart fills its areas.
		Canvas canvas = new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				areas.add(paint.getStyle());
			}
		};
		frame.getChildAt(0).draw(canvas);
		frame.getChildAt(0).draw(canvas);
		// Two draws giving four FILL rectangles show that each draw fills two areas and that a
		// second draw keeps the same style.
		assertEquals(List.of(Paint.Style.FILL, Paint.Style.FILL, Paint.Style.FILL, Paint.Style.FILL), areas);
		frame.getChildAt(1).draw(canvas);

		// the line starts half way: 10h30 falls in the fourth sample, 09:00
		assertEquals("1.6 m", Ui.text(screen, R.id.wavecheckForecastTxtWvh));
		assertEquals("11.0 s", Ui.text(screen, R.id.wavecheckForecastTxtWvp));
		assertEquals("S", Ui.text(screen, R.id.wavecheckForecastTxtWvd));
		assertEquals("21 km/h", Ui.text(screen, R.id.wavecheckForecastTxtWns));
		assertEquals("L", Ui.text(screen, R.id.wavecheckForecastTxtWnd));

		// Dragging to x = 0 moves the line to the first sample, and every value field changes with
		// it.
		drag(frame.getChildAt(1), 0);
		assertEquals("1.1 m", Ui.text(screen, R.id.wavecheckForecastTxtWvh));
		assertEquals("NE", Ui.text(screen, R.id.wavecheckForecastTxtWnd));
		assertEquals("12 km/h", Ui.text(screen, R.id.wavecheckForecastTxtWns));
	}

	@Test
	public void theForecastMapBuildsTheImageAddressAndMovesInTime() {
		WavecheckForecastMapActivity screen = open(WavecheckForecastMapActivity.class,
				with(WavecheckForecastMapActivity.class).putExtra("urlMap", "http://forecast.surfapp.example/maps/sp.xml"));
		WebView web = (WebView) screen.findViewById(R.id.wavecheckForecastMap_webView);
		String images = "http://forecast.surfapp.example/maps/img/202612/sp_";
		assertEquals("Terça-Feira   15/12/2026\t06:00", Ui.text(screen, R.id.wavecheckForecastMap_txt));
		// The image address is the map's image folder, a type prefix (hs for waves), and the time
		// as yyyyMMddHH; the page is loaded as data with that address as its base URL.
		assertEquals(images + "hs_2026121506.gif", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

		screen.findViewById(R.id.wavecheckForecastMap_btnWind).performClick();
		assertEquals(images + "ws_2026121506.gif", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		// Moving in time keeps the chosen type; only the hour part of the address changes, from 06
		// to 18.
		screen.findViewById(R.id.wavecheckForecastMap_btnPlus12h).performClick();
		assertEquals(images + "ws_2026121518.gif", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("Terça-Feira   15/12/2026\t18:00", Ui.text(screen, R.id.wavecheckForecastMap_txt));
		screen.findViewById(R.id.wavecheckForecastMap_btnPlus6h).performClick();
		assertEquals("Quarta-Feira   16/12/2026\t00:00", Ui.text(screen, R.id.wavecheckForecastMap_txt));
		screen.findViewById(R.id.wavecheckForecastMap_btnPeriod).performClick();
		assertEquals(images + "tp_2026121600.gif", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		// From 00:00, minus 3 h gives 21:00 and minus 12 h gives 09:00 the day before, which is
		// the address checked next.
		screen.findViewById(R.id.wavecheckForecastMap_btnMinus3h).performClick();
		screen.findViewById(R.id.wavecheckForecastMap_btnMinus12h).performClick();
		assertEquals(images + "tp_2026121509.gif", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		screen.findViewById(R.id.wavecheckForecastMap_btnMinus6h).performClick();
		// 09 minus 6 gives 03.
		assertEquals(images + "tp_2026121503.gif", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		screen.findViewById(R.id.wavecheckForecastMap_btnPlus3h).performClick();
		screen.findViewById(R.id.wavecheckForecastMap_btnWave).performClick();
		// Plus 3 h brings the time back to 06, and the wave button brings the type back to hs.
		assertEquals(images + "hs_2026121506.gif", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

		// a map that did not load leaves the buttons without effect
		screen = open(WavecheckForecastMapActivity.class, with(WavecheckForecastMapActivity.class).putExtra("urlMap", "http://forecast.surfapp.example/maps/xx.xml"));
		// An unknown map fails to load, so there is no time to move and no image to show.
		assertEquals("Houve algum tipo de falha na sua conexão, tente mais tarde!", Ui.dialogMessage());
		screen.findViewById(R.id.wavecheckForecastMap_btnWave).performClick();
		screen.findViewById(R.id.wavecheckForecastMap_btnPlus3h).performClick();
		// No load call at all: none of these buttons reached the web view.
		assertNull(shadowOf((WebView) screen.findViewById(R.id.wavecheckForecastMap_webView)).getLastLoadDataWithBaseURL());
	}

	@Test
	public void theAnalysisLiveAndNewsScreensShowTheirContent() {
		WavecheckTextActivity analysis = open(WavecheckTextActivity.class,
				with(WavecheckTextActivity.class).putExtra("comment", "Swell de sul").putExtra("analisysBy", "Equipe Waves"));
		assertEquals("Swell de sul", Ui.text(analysis, R.id.wavecheckText_comment));
		// The author is shown after the word "Por".
		assertEquals("Por Equipe Waves", Ui.text(analysis, R.id.wavecheckText_analisysBy));

		LiveActivity live = open(LiveActivity.class, with(LiveActivity.class).putExtra("url", "rtsp://media.tidecam.example/live/itamambuca"));
		VideoView video = (VideoView) live.findViewById(R.id.live_videoView);
		// The screen hands the stream address to the video view and starts playback on open.
		assertEquals("rtsp://media.tidecam.example/live/itamambuca", shadowOf(video).getVideoURIString());
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		NewsIndexActivity news = open(NewsIndexActivity.class, with(NewsIndexActivity.class));
		WebView web = (WebView) news.findViewById(R.id.newsIndex_webView);
		assertEquals("http://waves.example/mobile/", web.getUrl());
		shadowOf(web).pushEntryToHistory("http://waves.example/mobile/");
		shadowOf(web).pushEntryToHistory("http://waves.example/mobile/noticia");
		Ui.pressBack(news);
		// As on the ads screen, the first back press walks the news page history and the second
		// one closes the screen.
		assertEquals("http://waves.example/mobile/", web.getUrl());
		assertFalse(news.isFinishing());
		Ui.pressBack(news);
		assertTrue(news.isFinishing());
	}
}
