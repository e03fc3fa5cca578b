/*
 * Robolectric tests of the wave-check screens: the spot list and its search, adding a new spot,
 * the report form with its photo, and the report view. Small helpers drive the widgets and hand
 * the resulting screen, dialog or next started intent back to the test. Every step that triggers
 * background work ends with Ui.waitTasks, so assertions run only after that work has finished. The
 * report form is built through an ActivityController so one test can recreate it. Outcomes are
 * checked on screen and also against the report the server stored for the returned reportId.
 */
package br.com.priteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.util.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MakeWavecheckTest extends ServerTest {

	/**
	 * Setting the text alone does not search. The Enter key-down triggers the screen's action, and
	 * the wait lets its result arrive before the caller asserts.
	 */
	private static void enter(EditText field, String text) {
		field.setText(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Ui.waitTasks();
	}

	@Test
	public void withTheGpsOffTheListAsksToTurnItOnAndNoClosesIt() {
		// Disabling the GPS provider in the shadow location manager makes both the list and the
		// form open with the turn-on dialog.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MakewavecheckIndexActivity screen = open(MakewavecheckIndexActivity.class, new Intent(app(), MakewavecheckIndexActivity.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS não está ativo", shadowOf(dialog).getTitle());
		// The list stays empty while the dialog is up.
		assertEquals(0, ((ListView) screen.findViewById(R.id.makeWavecheckIndex_listView)).getCount());
		// The positive button must send the user to the location source settings, and the negative
		// one must close the list.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitTasks();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitTasks();
		assertTrue(screen.isFinishing());

		// the form asks the same
		MakewavecheckSpotActivity form = form(111, "Pitangueiras").get();
		// The form shows the same GPS dialog after setup; only its positive button is checked
		// here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitTasks();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(form).getNextStartedActivity().getAction());
	}

	@Test
	public void offlineOrLowOnMemoryTheListsComeBackWithTheScreen() {
		// Offline at setup, the list shows the internet-needed message instead of loading.
		Ui.offline();
		ActivityController<MakewavecheckIndexActivity> controller = Robolectric.buildActivity(MakewavecheckIndexActivity.class,
				new Intent(app(), MakewavecheckIndexActivity.class)).setup();
		Ui.waitTasks();
		assertTrue(Ui.dialogMessage().startsWith("O aplicativo Waves funciona acessando a internet"));
		// Reconnects over Wi-Fi through the shadow connectivity manager, so the reload below can
		// reach the server.
		shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
						android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
		// low memory drops the states, which come back when asked for
		app().onLowMemory();
		// Pausing and resuming the screen is what triggers the reload. The assertions show the
		// list is filled and the full sets of 17 states and 9 directions are back.
		controller.pause().resume();
		Ui.waitTasks();
		assertTrue(((ListView) controller.get().findViewById(R.id.makeWavecheckIndex_listView)).getCount() > 0);
		assertEquals(17, app().getStates().size());
		assertEquals(9, app().getDirections().size());
	}

	@Test
	public void theListShowsTheUsersStateAndOpensTheFormOrTheNewSpot() {
		login("local@surf.example", "onda");
		at(-23.0, -43.4); // Rio
		MakewavecheckIndexActivity screen = open(MakewavecheckIndexActivity.class, new Intent(app(), MakewavecheckIndexActivity.class));
		// The state spinner is preselected from the device position set by at.
		assertEquals("Rio de Janeiro", ((Spinner) screen.findViewById(R.id.makeWavecheckIndex_spinner)).getSelectedItem());
		ListView list = (ListView) screen.findViewById(R.id.makeWavecheckIndex_listView);
		// The last of the four rows carries no Spot (getItemAtPosition returns null); its view
		// instead asks whether to add a new spot.
		assertEquals(4, list.getCount());
		assertEquals("Barra da Tijuca", ((Spot) list.getItemAtPosition(2)).getName());
		assertNull(list.getItemAtPosition(3));
		View last = list.getAdapter().getView(3, null, list);
		assertEquals("Deseja adicionar um novo pico?", ((TextView) last.findViewById(R.id.itemMakeWavecheck_txt)).getText().toString());

		// A spot row starts the form with that spot's id and name as extras. The last row starts
		// AddNewSpotActivity instead.
		list.performItemClick(null, 2, 0);
		Intent form = shadowOf(screen).getNextStartedActivity();
		assertEquals(".MakewavecheckSpotActivity", form.getComponent().getShortClassName());
		assertEquals(202, form.getIntExtra("id", 0));
		assertEquals("Barra da Tijuca", form.getStringExtra("name"));
		list.performItemClick(null, 3, 0);
		assertEquals(".AddNewSpotActivity", Ui.started(screen));

		((Spinner) screen.findViewById(R.id.makeWavecheckIndex_spinner)).setSelection(15); // Santa Catarina
		// Changing the state reloads the list in the background, hence the wait.
		Ui.waitTasks();
		assertEquals("Joaquina", ((Spot) list.getItemAtPosition(1)).getName());
	}

	@Test
	public void withoutALoginTheSpotsAndTheNewSpotRowOpenTheLogin() {
		MakewavecheckIndexActivity screen = open(MakewavecheckIndexActivity.class, new Intent(app(), MakewavecheckIndexActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.makeWavecheckIndex_listView);
		// Without a login, both a spot row and the last row start LoginActivity instead of their
		// usual screens.
		list.performItemClick(null, 1, 0);
		assertEquals(".LoginActivity", Ui.started(screen));
		list.performItemClick(null, list.getCount() - 1, 0);
		assertEquals(".LoginActivity", Ui.started(screen));
	}

	@Test
	public void theSearchBoxListsTheSpotsFoundAndOpensTheFormOfTheChosenOne() {
		login("local@surf.example", "onda");
		MakewavecheckIndexActivity screen = open(MakewavecheckIndexActivity.class, new Intent(app(), MakewavecheckIndexActivity.class));
		EditText search = (EditText) screen.findViewById(R.id.makeWavecheckIndex_editText);
		enter(search, "Jo");
		// Two characters fall below the three-character minimum, so the warning dialog appears.
		assertEquals("Digite no mínimo 3 caracteres.", Ui.dialogMessage());

		enter(search, "joaquina");
		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Resultados encontrados para \"joaquina\"", shadowOf(results).getTitle());
		// Picking the first result opens the form for that spot, id 301.
		shadowOf(results).clickOnItem(0);
		Intent form = shadowOf(screen).getNextStartedActivity();
		assertEquals(".MakewavecheckSpotActivity", form.getComponent().getShortClassName());
		assertEquals(301, form.getIntExtra("id", 0));
	}

	/**
	 * Opens the new-spot screen, types the name and confirms. The caller reads the outcome from
	 * the dialog message.
	 */
	private static AddNewSpotActivity newSpot(String name) {
		AddNewSpotActivity screen = open(AddNewSpotActivity.class, new Intent(app(), AddNewSpotActivity.class));
		((EditText) screen.findViewById(R.id.addNewSpot_editText)).setText(name);
		screen.findViewById(R.id.addNewSpot_btnConfirmar).performClick();
		Ui.waitTasks();
		return screen;
	}

	@Test
	public void aNewSpotNeedsANameAndIsAddedAtTheDevicesPosition() {
		login("local@surf.example", "onda");
		// The new spot is created at the position fixed here, which the coordinate search below
		// confirms.
		at(-23.5000, -45.1000);
		newSpot("");
		assertEquals("O nome do pico é obrigatório!", Ui.dialogMessage());
		newSpot("Praia Grande");
		assertEquals("Pico adiconado com sucesso!", Ui.dialogMessage());
		assertEquals("Praia Grande - Ubatuba/SP", data().searchSpot("praia grande", null, null, false).get(0).getName());
		// The server completes the name with a place suffix after " - ", so only the part before
		// it is compared.
		assertEquals("Praia Grande", data().searchSpot(null, -23.5, -45.1, false).get(0).getName().split(" - ")[0]);
	}

	@Test
	public void aNewSpotTheServerRefusesShowsTheRetryMessage() {
		at(-23.5000, -45.1000);
		newSpot("Praia Grande"); // no login: the server refuses it
		assertEquals("Não foi possível criar o novo pico.\nTente mais tarde.", Ui.dialogMessage());
	}

	/**
	 * Uses a controller rather than open so a test can recreate the screen; the wait lets the form
	 * finish loading after setup.
	 */
	private static ActivityController<MakewavecheckSpotActivity> form(int spot, String name) {
		ActivityController<MakewavecheckSpotActivity> controller = Robolectric.buildActivity(MakewavecheckSpotActivity.class,
				new Intent(app(), MakewavecheckSpotActivity.class).putExtra("id", spot).putExtra("name", name)).setup();
		Ui.waitTasks();
		return controller;
	}

	/**
	 * Always checks the Good formation, so a test that wants another formation clicks it
	 * afterwards. A zero size, wave or wind counts as missing, as the required-fields test shows.
	 */
	private static void fill(MakewavecheckSpotActivity screen, int size, int wave, int wind) {
		((SeekBar) screen.findViewById(R.id.makewavecheckSpot_seekBar)).setProgress(size);
		screen.findViewById(R.id.makewavecheckSpot_rbGood).performClick();
		((Spinner) screen.findViewById(R.id.makewavecheckSpot_spinnerWave)).setSelection(wave);
		((Spinner) screen.findViewById(R.id.makewavecheckSpot_spinnerWind)).setSelection(wind);
	}

	/**
	 * Returns null when the form started nothing, which is how a refused submission is detected.
	 */
	private static Intent confirm(MakewavecheckSpotActivity screen) {
		screen.findViewById(R.id.makewavecheckSpot_btnConfirm).performClick();
		Ui.waitTasks();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void theFormPostsTheReportAndOpensIt() throws Exception {
		login("local@surf.example", "onda");
		MakewavecheckSpotActivity screen = form(111, "Pitangueiras").get();
		assertEquals("Pitangueiras", ((TextView) screen.findViewById(R.id.makewavecheckSpot_txtTop)).getText().toString());
		// The date label starts with today's date as formatted by Util.getDate.
		assertTrue(((TextView) screen.findViewById(R.id.makewavecheckSpot_txtDate)).getText().toString().startsWith(Util.getDate(new GregorianCalendar())));
		Spinner wave = (Spinner) screen.findViewById(R.id.makewavecheckSpot_spinnerWave);
		// Nine wave directions. Wave index 3 and wind index 6 reach the server as E and SW.
		assertEquals(9, wave.getCount());
		assertEquals("L - Leste", wave.getItemAtPosition(3));
		assertEquals("SO - Sudoeste", ((Spinner) screen.findViewById(R.id.makewavecheckSpot_spinnerWind)).getItemAtPosition(6));

		// Progress 137 reaches the server as size 125, so the form does not send the raw seek bar
		// value. Formation and wind are radio groups, so the later clicks replace Good and Strong,
		// giving RUIM and WEAK.
		fill(screen, 137, 3, 6);
		screen.findViewById(R.id.makewavecheckSpot_rbBad).performClick();
		assertFalse(((RadioButton) screen.findViewById(R.id.makewavecheckSpot_rbGood)).isChecked());
		screen.findViewById(R.id.makewavecheckSpot_rbStrong).performClick();
		screen.findViewById(R.id.makewavecheckSpot_rbWeak).performClick();
		assertFalse(((RadioButton) screen.findViewById(R.id.makewavecheckSpot_rbStrong)).isChecked());
		((EditText) screen.findViewById(R.id.makewavecheckSpot_editText)).setText("Fim de tarde com vento");

		Intent report = confirm(screen);
		assertEquals(".HistoryReportActivity", report.getComponent().getShortClassName());
		int id = report.getIntExtra("reportId", 0);
		assertEquals(125, server.report(id).getInt("size"));
		assertEquals("RUIM", server.report(id).getString("formation"));
		assertEquals("E", server.report(id).getString("direction"));
		assertEquals("WEAK", server.report(id).getString("wind"));
		assertEquals("SW", server.report(id).getString("windDirection"));
		assertEquals("Fim de tarde com vento", server.report(id).getString("comment"));
		// Without the Facebook box, fbid is sent as an empty string.
		assertEquals("", server.report(id).getString("fbid"));
	}

	@Test
	public void withoutSizeFormationOrDirectionsTheFormSendsNothing() {
		login("local@surf.example", "onda");
		MakewavecheckSpotActivity screen = form(111, "Pitangueiras").get();
		// Each row zeroes one of size, wave direction and wind direction, and every one must be
		// refused with the required-fields message.
		int[][] missing = { { 0, 4, 5 }, { 100, 0, 5 }, { 100, 4, 0 } };
		for (int[] values : missing) {
			fill(screen, values[0], values[1], values[2]);
			assertNull(confirm(screen));
			assertEquals("Preencha os campos obrigatórios.", Ui.dialogMessage());
		}
		((SeekBar) screen.findViewById(R.id.makewavecheckSpot_seekBar)).setProgress(100);
		((RadioButton) screen.findViewById(R.id.makewavecheckSpot_rbGood)).setChecked(false);
		// With all values set but no formation checked, the form is refused as well. The user's
		// reports still number one, so none of the attempts was posted.
		assertNull(confirm(screen));
		assertEquals(1, data().getMyReports().getReports().size());
	}

	@Test
	public void withTheFacebookBoxTheReportCarriesTheFacebookId() throws Exception {
		// Signing in through the Facebook image gives the account a Facebook id, which the checked
		// box then adds to the report.
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		login.findViewById(R.id.login_imgFacebook).performClick();
		Ui.waitTasks();
		MakewavecheckSpotActivity screen = form(301, "Joaquina").get();
		fill(screen, 100, 1, 2);
		screen.findViewById(R.id.makewavecheckSpot_checkBoxFacebook).performClick();
		int id = confirm(screen).getIntExtra("reportId", 0);
		assertEquals("100001", server.report(id).getString("fbid"));
	}

	/** What the camera does: writes a photo to the file it is handed, and answers OK. */
	private static File takePhoto(MakewavecheckSpotActivity screen) throws Exception {
		// The output file comes from the capture intent's EXTRA_OUTPUT and must lie in the app's
		// waves folder. A 1600 by 1200 JPEG is written there before the result is delivered.
		screen.findViewById(R.id.makewavecheckSpot_imgCam).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(app().getWavesPath(), file.getParent());
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", file);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		return file;
	}

	/**
	 * Returns the bitmap on the camera image, which is the default image until a photo is taken.
	 */
	private static Bitmap shown(MakewavecheckSpotActivity screen) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.makewavecheckSpot_imgCam)).getDrawable()).getBitmap();
	}

	@Test
	public void aPhotoIsShownScaledKeptOnRecreationUploadedAndDeletedAtTheEnd() throws Exception {
		login("local@surf.example", "onda");
		ActivityController<MakewavecheckSpotActivity> controller = form(201, "Prainha");
		File file = takePhoto(controller.get());
		// The 1600 by 1200 photo is shown scaled to 640 by 480, keeping its 4:3 ratio.
		assertEquals(640, shown(controller.get()).getWidth());
		assertEquals(480, shown(controller.get()).getHeight());

		// The shown photo must survive recreation of the activity.
		controller.recreate();
		Ui.waitTasks();
		MakewavecheckSpotActivity screen = controller.get();
		assertEquals(640, shown(screen).getWidth());

		fill(screen, 150, 4, 1);
		int id = confirm(screen).getIntExtra("reportId", 0);
		// The server marks the report as having a photo, and the 640 by 480 copy is fetchable
		// under a name built from the report id.
		assertTrue(server.report(id).getBoolean("photo"));
		assertNotNull(data().getBitmap("http://api.surfapp.example/photos/report" + id + "_640x480.jpg"));
		// each upload gives its connection back: more uploads than the client's pool holds all go
		for (int i = 0; i < 6; i++) {
			assertTrue(data().uploadReportPhoto(id, shown(screen)));
		}
		// Finishing the form deletes the photo file the camera wrote.
		screen.finish();
		assertFalse(file.exists());
	}

	@Test
	public void aPhotoThatCantBeReadIsNeitherShownNorPosted() throws Exception {
		login("local@surf.example", "onda");
		MakewavecheckSpotActivity screen = form(201, "Prainha").get();
		// Kept so it can be compared with the image shown after the failed capture.
		Bitmap camera = shown(screen);
		screen.findViewById(R.id.makewavecheckSpot_imgCam).performClick();
		// the camera answers OK without writing the photo: the camera image stays
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(camera, shown(screen));
		fill(screen, 150, 4, 1);
		int id = confirm(screen).getIntExtra("reportId", 0);
		// optBoolean gives false when the field is absent, so this passes whether the report lacks
		// the flag or has it false.
		assertFalse(server.report(id).optBoolean("photo"));
	}

	@Test
	public void theReportScreenShowsTheReportsRowsAndHidesTheEmptyOnes() {
		login("local@surf.example", "onda");
		// Report 5001 is a report with every field filled. Labels show in Portuguese and the size
		// with a metre unit.
		HistoryReportActivity screen = open(HistoryReportActivity.class, new Intent(app(), HistoryReportActivity.class).putExtra("reportId", 5001));
		assertEquals("Itamambuca - Ubatuba/SP", Ui.text(screen, R.id.historyReport_txtSpotName));
		assertEquals("15/12/2026 08:10", Ui.text(screen, R.id.historyReport_txtReportDate));
		assertEquals("Surfista Local", Ui.text(screen, R.id.historyReport_txtUserName));
		assertEquals("Boa", Ui.text(screen, R.id.historyReport_txtFormation));
		assertEquals("1.25 m", Ui.text(screen, R.id.historyReport_txtWaveSize));
		assertEquals("Sudeste", Ui.text(screen, R.id.historyReport_txtWaveDirection));
		assertEquals("Fraco", Ui.text(screen, R.id.historyReport_txtWind));
		assertEquals("Nordeste", Ui.text(screen, R.id.historyReport_txtWindDirection));
		assertEquals("Séries boas no canto direito.", Ui.text(screen, R.id.historyReport_txtComment));
		ImageView photo = (ImageView) screen.findViewById(R.id.historyReport_img);
		assertEquals(View.VISIBLE, photo.getVisibility());
		int width = screen.getWindowManager().getDefaultDisplay().getWidth();
		// The photo view is stretched to the display width.
		assertEquals(width, photo.getLayoutParams().width);
		// The cached key uses w = min(width, 640) and h = w * 480 / 640. A 480-pixel display gives
		// 480x360; any display 640 or wider gives 640x480.
		assertTrue(app().containsKey("http://api.surfapp.example/photos/report5001_" + Math.min(width, 640) + "x" + Math.min(width, 640) * 480 / 640 + ".jpg"));

		// a report without photo and comment hides both
		screen = open(HistoryReportActivity.class, new Intent(app(), HistoryReportActivity.class).putExtra("reportId", 5003));
		// Report 5003 has no photo or comment, so the image, the comment label and its text are
		// all hidden while the other rows still show.
		assertEquals(View.GONE, screen.findViewById(R.id.historyReport_img).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.historyReport_comment).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.historyReport_txtComment).getVisibility());
		assertEquals("Forte", Ui.text(screen, R.id.historyReport_txtWind));
	}

}
