/*
 * Robolectric tests of the paged list screens: history, favorite spots, friends with their
 * requests and map, and the friend search by name, by Facebook and by contacts. Each test seeds
 * data on the stub server, opens a screen and reads its rows through rows, paging with loadMore or
 * loadAll. It checks both what the list shows and what the server holds afterwards. Rows are
 * compared as ordered lists of labels, so a duplicate or a gap across pages fails the assertion.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.priteza.android.bean.Friend;
import br.com.priteza.android.bean.HistoryReport;
import br.com.priteza.android.bean.Report;
import br.com.priteza.android.bean.Spot;

import com.facebook.android.Facebook;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The login, data, open, app, at and signIn helpers and the server field all come from ServerTest.
 */
public class ListsTest extends ServerTest {

	/** The rows of a list, the footer left out. */
	private static <T> List<String> rows(ListView list, Function<T, String> label) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Unchecked cast: a label of the wrong type only fails inside label.apply, with a
			// ClassCastException.
			@SuppressWarnings("unchecked")
			T item = (T) adapter.getItem(i);
			// The footer's item is null, and this check is what leaves it out; any other null item
			// would be dropped too.
			if (item != null) {
				rows.add(label.apply(item));
			}
		}
		return rows;
	}

	/** Scrolls to the end of the list, where "Carregar mais" shows, and presses it. */
	private static boolean loadMore(ListView list) {
		// Selecting the last position and then idling the main looper for 100 ms lets the list
		// scroll to the footer before the footer is examined.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Takes the footer at the last position from the adapter; a footer that isn't VISIBLE
		// means no further page is offered.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		if (footer.getVisibility() != View.VISIBLE) {
			return false;
		}
		assertEquals("Carregar mais", ((Button) footer).getText().toString());
		footer.performClick();
		Ui.waitTasks();
		return true;
	}

	/** Presses "Carregar mais" while the list offers it, more times than it has pages. */
	private static void loadAll(ListView list) {
		// Stops at the first press that finds no visible footer; the cap of ten keeps a footer
		// that never hides from looping forever, and the rows check then fails on the repeats.
		for (int i = 0; i < 10 && loadMore(list); i++) {
		}
	}

	@Test
	public void historyShowsEachReportOnceInOrderThroughItsPages() {
		login("diego@surf.example", "diego123");
		List<String> posted = new ArrayList<String>();
		// 45 check-ins at spot 301. Each id is put at the front, so posted lists them newest
		// first, which is the order the history must show.
		for (int i = 0; i < 45; i++) {
			posted.add(0, String.valueOf(data().makeWaveCheck(301, 100, "BOA", "WEAK", "relato " + i, "E", "W", false, null)));
		}
		HistoryIndexActivity history = open(HistoryIndexActivity.class, new Intent(app(), HistoryIndexActivity.class));
		ListView list = (ListView) history.findViewById(R.id.historyIndex_listView);
		Function<HistoryReport, String> id = report -> String.valueOf(report.getId());
		// The first page shows 20 and one press brings it to 30; loadAll then must bring the
		// remaining 15, each id once and in order.
		assertEquals(posted.subList(0, 20), rows(list, id));
		assertTrue(loadMore(list));
		assertEquals(posted.subList(0, 30), rows(list, id));
		loadAll(list);
		assertEquals(posted, rows(list, id));

		// Row 0 is the newest report, and the row shows the spot's name and its city/state in
		// separate fields.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Joaquina", ((TextView) row.findViewById(R.id.historyItem_txtSpotName)).getText().toString());
		assertEquals("Florianópolis/SC", ((TextView) row.findViewById(R.id.historyItem_txtSpotLocation)).getText().toString());
	}

	@Test
	public void historyEditsRemoveReportsOnTheServerAndRowsOpenTheReport() {
		login("local@surf.example", "onda");
		HistoryIndexActivity history = open(HistoryIndexActivity.class, new Intent(app(), HistoryIndexActivity.class));
		ListView list = (ListView) history.findViewById(R.id.historyIndex_listView);
		// performItemClick with a null view still reaches the list's item listener for position 0.
		list.performItemClick(null, 0, 0);
		Intent report = shadowOf(history).getNextStartedActivity();
		assertEquals(".HistoryReportActivity", report.getComponent().getShortClassName());
		assertEquals(5003, report.getIntExtra("reportId", 0));

		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.historyItem_imgRemoveReport).getVisibility());
		// On this screen the header button toggles editing, and row 0's remove icon goes from GONE
		// to VISIBLE.
		history.findViewById(R.id.head_btnLogin).performClick();
		// The row is rebuilt through getView, so the new visibility is what gets read.
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.historyItem_imgRemoveReport).getVisibility());
		row.findViewById(R.id.historyItem_imgRemoveReport).performClick();
		Ui.waitTasks();
		// Only the footer is left and the server's list is empty as well, so the seeded user had
		// one report and its removal reached the server.
		assertEquals(1, list.getAdapter().getCount()); // the footer
		assertTrue(data().getMyReports().getReports().isEmpty());
	}

	/** Opens a listed spot, taps its star and hands the favorites the spot screen's answer. */
	private static void unstar(FavoritesSpotsIndexActivity screen, ListView list, int row) {
		// The favorites screen starts WavecheckSpotActivity; that intent is taken from the shadow
		// and built by hand.
		list.performItemClick(null, row, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		ActivityController<WavecheckSpotActivity> spot = Robolectric.buildActivity(WavecheckSpotActivity.class, open);
		// Giving the spot screen a calling activity makes it see a caller, as when it is started
		// for result.
		shadowOf(spot.get()).setCallingActivity(screen.getComponentName());
		spot.setup();
		Ui.waitTasks();
		spot.get().findViewById(R.id.wavecheckSpot_imgFavorite).performClick();
		Ui.waitTasks();
		spot.get().finish();
		// receiveResult hands the favorites screen the original intent with the spot screen's
		// result code, the step onActivityResult takes on a device; no data comes with it.
		shadowOf(screen).receiveResult(open, shadowOf(spot.get()).getResultCode(), null);
	}

	@Test
	public void favoritesShowEachSpotOnceInOrderPastTwentyLessAnUnstarredOne() {
		login("diego@surf.example", "diego123");
		List<String> favorites = new ArrayList<String>();
		// The position is set before the 25 spots are created.
		at(-27.6, -48.4);
		for (int i = 0; i < 25; i++) {
			assertTrue(data().addNewSpot("Pico " + i));
		}
		// Favorites are added in the order searchSpot returns them, with Itamambuca (spot 101)
		// last, so favorites holds the 26 names in the order the screen must show.
		for (Spot spot : data().searchSpot("pico", null, null, false)) {
			assertTrue(data().addFavoriteSpot(spot.getId()));
			favorites.add(spot.getName());
		}
		assertTrue(data().addFavoriteSpot(101));
		favorites.add("Itamambuca - Ubatuba/SP");
		// Called after every favorite exists on the server and before the screen opens.
		app().updateMyFavoritesSpots();
		FavoritesSpotsIndexActivity screen = open(FavoritesSpotsIndexActivity.class, new Intent(app(), FavoritesSpotsIndexActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.favoritesSpotsIndex_listView);
		Function<Report, String> name = report -> report.getSpot().getName();
		// The first page shows 20 of the 26.
		assertEquals(favorites.subList(0, 20), rows(list, name));
		unstar(screen, list, 1);
		favorites.remove(1);
		// Unstarring row 1 drops it from the page without a reload: 19 rows, the old first 20 less
		// that one.
		assertEquals(favorites.subList(0, 19), rows(list, name));
		loadAll(list);
		// loadAll must bring the other six, 25 in all, none repeated or lost, although the
		// server's list is one shorter than when the first page was read.
		assertEquals(favorites, rows(list, name));

		// Itamambuca's row, with its photo, taken again for a spot without a photo shows none
		View row = list.getAdapter().getView(24, null, list);
		Ui.waitTasks();
		// Row 24, Itamambuca, started its photo load on the first getView; after the tasks finish,
		// the same row view is bound again and must show the bitmap.
		row = list.getAdapter().getView(24, row, list);
		assertTrue(((ImageView) row.findViewById(R.id.itemFavoriteSpots_imgReport)).getDrawable() instanceof BitmapDrawable);
		// Reusing that view for row 0, a spot without a photo, must clear the image instead of
		// keeping Itamambuca's.
		row = list.getAdapter().getView(0, row, list);
		assertNull(((ImageView) row.findViewById(R.id.itemFavoriteSpots_imgReport)).getDrawable());
	}

	@Test
	public void aFavoriteUnstarredOnItsScreenIsGoneOnReturn() {
		HomeActivity home = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
		home.findViewById(R.id.head_btnLogin).performClick();
		signIn(home);
		ActivityController<FavoritesSpotsIndexActivity> favorites = Robolectric.buildActivity(FavoritesSpotsIndexActivity.class,
				new Intent(app(), FavoritesSpotsIndexActivity.class));
		// Home is set as the caller before setup, as if home had started the favorites for result.
		shadowOf(favorites.get()).setCallingActivity(home.getComponentName());
		FavoritesSpotsIndexActivity screen = favorites.setup().get();
		Ui.waitTasks();
		ListView list = (ListView) screen.findViewById(R.id.favoritesSpotsIndex_listView);
		assertEquals(List.of("Itamambuca - Ubatuba/SP", "Prainha - Rio de Janeiro/RJ"), rows(list, (Report r) -> r.getSpot().getName()));
		View row = list.getAdapter().getView(1, null, list);
		// The row's name field shows only the spot's name, while the spot bean's name also carries
		// the city and state.
		assertEquals("Prainha", ((TextView) row.findViewById(R.id.itemFavoriteSpots_txtSpotName)).getText().toString());

		unstar(screen, list, 1);
		// The unstarred row is gone at once, without reopening the screen.
		assertEquals(List.of("Itamambuca - Ubatuba/SP"), rows(list, (Report r) -> r.getSpot().getName()));
	}

	@Test
	public void friendsShowTheUserFriendsAndRequestsWhichCanBeAcceptedOrRefused() {
		login("local@surf.example", "onda");
		data().createUser("Edu Rocha", "edu@surf.example", "edu123");
		login("edu@surf.example", "edu123");
		// The new user, now signed in, sends a request to user id 1; the first user later sees it
		// as a request, so that id is theirs.
		data().addFriend(1);
		login("local@surf.example", "onda");
		FriendsIndexActivity friends = open(FriendsIndexActivity.class, new Intent(app(), FriendsIndexActivity.class));
		assertEquals("Surfista Local", ((TextView) friends.findViewById(R.id.friendsIndex_txtUser)).getText().toString());
		assertEquals("Vermelha do Norte - Ubatuba/SP\n14/12/2026  17:05", ((TextView) friends.findViewById(R.id.friendsIndex_txtSpot)).getText().toString());
		ListView list = (ListView) friends.findViewById(R.id.friendsIndex_listView);
		// A trailing ? marks pending requests so the assertions can tell them from accepted
		// friends.
		Function<Friend, String> name = friend -> friend.getName() + (friend.isRequest() ? "?" : "");
		// Accepted friends are listed before the pending requests.
		assertEquals(List.of("Ana Souza", "Bruno Lima", "Carla Dias?", "Edu Rocha?"), rows(list, name));
		View ana = list.getAdapter().getView(0, null, list);
		assertEquals("Itamambuca - Ubatuba/SP", ((TextView) ana.findViewById(R.id.itemFriends_txtSpotLocation)).getText().toString());
		assertEquals("15/12/2026 -  08:10", ((TextView) ana.findViewById(R.id.itemFriends_txtSpotDate)).getText().toString());

		// Row 2's request is accepted and row 3's refused; the rows change with no wait for tasks.
		list.getAdapter().getView(2, null, list).findViewById(R.id.itemFriendsRequest_add).performClick();
		list.getAdapter().getView(3, null, list).findViewById(R.id.itemFriendsRequest_remove).performClick();
		assertEquals(List.of("Ana Souza", "Bruno Lima", "Carla Dias"), rows(list, name));
		List<String> onServer = new ArrayList<String>();
		for (Friend friend : data().getMyFriends()) {
			onServer.add(friend.getName() + (friend.isRequest() ? "?" : ""));
		}
		// The server's list opens with the user's own entry, which the screen shows in its header
		// rather than as a row, and no longer holds the refused request.
		assertEquals(List.of("Surfista Local", "Ana Souza", "Bruno Lima", "Carla Dias"), onServer);

		// Editar shows the remove icons; removing deletes the friendship
		friends.findViewById(R.id.head_btnLogin).performClick();
		// Index 1 is still the second accepted friend after the accept and refuse above.
		View bruno = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, bruno.findViewById(R.id.itemFriends_imgRemoveFriend).getVisibility());
		bruno.findViewById(R.id.itemFriends_imgRemoveFriend).performClick();
		Ui.waitTasks();
		assertEquals(List.of("Ana Souza", "Carla Dias"), rows(list, name));
		// Three server entries remain: the user and the two friends left.
		assertEquals(3, data().getMyFriends().size());
	}

	@Test
	public void friendsOpenReportsTheSearchAndTheMap() {
		login("local@surf.example", "onda");
		FriendsIndexActivity friends = open(FriendsIndexActivity.class, new Intent(app(), FriendsIndexActivity.class));
		ListView list = (ListView) friends.findViewById(R.id.friendsIndex_listView);
		list.performItemClick(null, 0, 0);
		// Row 0 opens its friend's report, id 5001.
		assertEquals(5001, shadowOf(friends).getNextStartedActivity().getIntExtra("reportId", 0));
		list.performItemClick(null, 2, 0); // Carla's request opens nothing
		// getNextStartedActivity consumes each intent, so null here means the request row started
		// nothing.
		assertEquals(null, shadowOf(friends).getNextStartedActivity());
		friends.findViewById(R.id.friendsIndex_imgAdd).performClick();
		Intent search = shadowOf(friends).getNextStartedActivity();
		assertEquals(".SearchFriendsIndexActivity", search.getComponent().getShortClassName());
		// opc 1 selects the Facebook search, the same mode search(1) opens in the Facebook test
		// below.
		assertEquals(1, search.getIntExtra("opc", 0));

		friends.findViewById(R.id.friendsIndex_imgMap).performClick();
		Intent intent = shadowOf(friends).getNextStartedActivity();
		FriendsMapActivity screen = open(FriendsMapActivity.class, intent);
		MapView map = (MapView) screen.findViewById(R.id.friendsMap_map);
		ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// Only the two accepted friends get markers; the pending request stays off the map.
		assertEquals(2, overlay.size());
		// Latitude in microdegrees, with a tolerance of 1 for rounding; the first marker sits at
		// Itamambuca.
		assertEquals(-23403600, overlay.getItem(0).getPoint().getLatitudeE6(), 1); // Ana at Itamambuca
		assertEquals("Bruno Lima", overlay.getItem(1).getTitle());

		overlay.onTap(overlay.getItem(1).getPoint(), map);
		// A tap adds the balloon as the map's only child, and its close button removes it again
		// below.
		assertEquals(1, map.getChildCount());
		TextView balloon = (TextView) map.findViewById(R.id.balloon_Text);
		assertEquals("Bruno Lima\nTombo - Guarujá/SP", balloon.getText().toString());
		balloon.performClick();
		Intent spot = shadowOf(screen).getNextStartedActivity();
		assertEquals(".WavecheckSpotActivity", spot.getComponent().getShortClassName());
		// Tapping the balloon opens the friend's spot, id 112.
		assertEquals(112, spot.getIntExtra("id", 0));
		map.findViewById(R.id.balloon_btnClose).performClick();
		assertEquals(0, map.getChildCount());
	}

	@Test
	public void withoutALoginTheFriendsAndHistoryButtonsDoNothing() {
		FriendsIndexActivity friends = open(FriendsIndexActivity.class, new Intent(app(), FriendsIndexActivity.class));
		HistoryIndexActivity history = open(HistoryIndexActivity.class, new Intent(app(), HistoryIndexActivity.class));
		// Both screens, opened without a session, start LoginActivity first.
		for (Activity screen : new Activity[] { friends, history }) {
			// the user comes back from the login without logging in
			Intent login = shadowOf(screen).getNextStartedActivity();
			assertEquals(".LoginActivity", login.getComponent().getShortClassName());
			// RESULT_CANCELED comes back as if the user left the login without signing in; the
			// header button is then pressed as well.
			shadowOf(screen).receiveResult(login, Activity.RESULT_CANCELED, null);
			screen.findViewById(R.id.head_btnLogin).performClick();
		}
		for (int button : new int[] { R.id.friendsIndex_txtUser, R.id.friendsIndex_txtSpot, R.id.friendsIndex_imgUser, R.id.friendsIndex_imgMap }) {
			friends.findViewById(button).performClick();
		}
		// The login intents were consumed above, so anything the friends buttons started would
		// show up here.
		assertEquals(null, shadowOf(friends).getNextStartedActivity());
	}

	@Test
	public void friendsShowEachEntryOnceInOrderPastTheFirstPage() {
		List<String> requests = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			String email = "amigo" + i + "@surf.example";
			data().createUser("Amigo " + i, email, "senha");
			login(email, "senha");
			// Each new user, once signed in, sends a request to user id 5, and the user who signs
			// in next receives all twelve.
			data().addFriend(5);
			requests.add("Amigo " + i);
		}
		login("diego@surf.example", "diego123");
		FriendsIndexActivity friends = open(FriendsIndexActivity.class, new Intent(app(), FriendsIndexActivity.class));
		ListView list = (ListView) friends.findViewById(R.id.friendsIndex_listView);
		// The first page holds 9 entries, and loadAll brings the other 3, still in the order the
		// requests were sent.
		assertEquals(requests.subList(0, 9), rows(list, (Friend f) -> f.getName()));
		loadAll(list);
		assertEquals(requests, rows(list, (Friend f) -> f.getName()));
	}

	private static SearchFriendsIndexActivity search(int opc) {
		// opc picks the search mode: 0 by name, 1 Facebook, 2 device contacts, as the tests below
		// use it.
		return open(SearchFriendsIndexActivity.class, new Intent(app(), SearchFriendsIndexActivity.class).putExtra("opc", opc));
	}

	private static void enter(Activity screen, String text) {
		EditText field = (EditText) screen.findViewById(R.id.searchFriendsIndex_editText_);
		field.setText(text);
		// Only an ENTER key-down is sent, with no key-up.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Ui.waitTasks();
	}

	@Test
	public void theFriendSearchFindsUsersByNameThroughItsPagesAndSendsARequest() {
		List<String> found = new ArrayList<String>();
		// 45 users, Surfista 10 to 54.
		for (int i = 10; i < 55; i++) {
			data().createUser("Surfista " + i, "s" + i + "@surf.example", "senha");
			found.add("Surfista " + i);
		}
		login("diego@surf.example", "diego123");
		SearchFriendsIndexActivity screen = search(0);
		enter(screen, "Su");
		// Two letters are refused with a dialog, before any search.
		assertEquals("Digite no mínimo 3 caracteres.", Ui.dialogMessage());

		enter(screen, "surfista");
		ListView list = (ListView) screen.findViewById(R.id.searchFriendsIndex_listView);
		// The seeded Surfista Local also matches the lowercase query and comes first. That makes
		// 46 results: 20 on the first page and all of them after loadAll.
		found.add(0, "Surfista Local");
		assertEquals(found.subList(0, 20), rows(list, (Friend f) -> f.getName()));
		loadAll(list);
		assertEquals(found, rows(list, (Friend f) -> f.getName()));

		// Row 3 is Surfista 12: row 0 is Surfista Local, then come 10, 11 and 12.
		list.performItemClick(null, 3, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja enviar uma solicitação de amizada para Surfista 12?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitTasks();
		assertEquals("Solicitação de amizade enviada à Surfista 12.", Ui.dialogMessage());
		login("s12@surf.example", "senha");
		// Signed in as Surfista 12, entry 1 of the friends list is the pending request just sent;
		// entry 0 is the user's own entry, as in the friends test.
		assertTrue(data().getMyFriends().get(1).isRequest());
		assertEquals("Diego Alves", data().getMyFriends().get(1).getName());

		// a request the server did not take is not confirmed
		server.stop();
		// With the server stopped, confirming row 4 (Surfista 13) ends in the connection-failure
		// dialog instead of the confirmation.
		list.performItemClick(null, 4, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitTasks();
		assertEquals("Houve algum tipo de falha na sua conexão, tente mais tarde!", Ui.dialogMessage());
	}

	@Test
	public void theFacebookSearchListsTheFacebookFriendsWhoUseTheApp() {
		// Two Facebook friends are registered; only the one with id 100002 is expected in the
		// list, since the other has no account in the app.
		Facebook.addFriend("100002", "Ana Souza");
		Facebook.addFriend("555555", "Sem Conta");
		login("local@surf.example", "onda");
		SearchFriendsIndexActivity screen = search(1);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(question).getMessage().toString().startsWith("Para poder ser feita a busca via Facebook"));
		// Accepting the prompt completes the Facebook sign-in, and the test then expects
		// access_token among the app's preferences.
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitTasks();
		ListView list = (ListView) screen.findViewById(R.id.searchFriendsIndex_listView);
		assertEquals(List.of("Ana Souza"), rows(list, (Friend f) -> f.getName()));
		assertNotNull(app().getPreferences().getString("access_token", null));

		// with the token saved the list comes at once; without it, "Não" closes the search
		assertEquals(List.of("Ana Souza"), rows((ListView) search(1).findViewById(R.id.searchFriendsIndex_listView), (Friend f) -> f.getName()));
		// With the token saved, the second search(1) above listed the friend at once, with no
		// prompt or wait; once the token is removed, the prompt returns.
		app().getPreferences().edit().remove("access_token").commit();
		screen = search(1);
		// The prompt's negative button finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitTasks();
		assertTrue(screen.isFinishing());
	}

	/** The device's contacts, as the contacts app keeps them. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Every query gets the same three e-mails in the single Email.DATA column, whatever
			// the URI, projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DATA });
			cursor.addRow(new Object[] { "bruno@surf.example" });
			// No app user has this address, so it yields no row.
			cursor.addRow(new Object[] { "ninguem@mail.example" });
			// Mixed case, yet the test expects a match for it, so the lookup has to ignore case.
			cursor.addRow(new Object[] { "Carla@Surf.example" });
			return cursor;
		}

		/**
		 * Beyond onCreate and query, every method returns null or 0 and changes nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void theContactsSearchListsTheContactsWhoUseTheApp() {
		// Registers Contacts under the contacts authority, so the screen's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login("local@surf.example", "onda");
		SearchFriendsIndexActivity screen = search(2);
		ListView list = (ListView) screen.findViewById(R.id.searchFriendsIndex_listView);
		// Two of the three addresses belong to users, listed in the order the provider returns
		// them.
		assertEquals(List.of("Bruno Lima", "Carla Dias"), rows(list, (Friend f) -> f.getName()));
		loadAll(list); // fewer than 20: the footer repeats none
		assertEquals(List.of("Bruno Lima", "Carla Dias"), rows(list, (Friend f) -> f.getName()));
		// a search left before it ends shows nothing
		List<Runnable> held = new ArrayList<Runnable>();
		// overrideExecutor collects AsyncTask runnables instead of running them, so the next
		// screen's search stays held until after finish.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Robolectric.buildActivity(SearchFriendsIndexActivity.class, new Intent(app(), SearchFriendsIndexActivity.class).putExtra("opc", 2))
				.setup().get().finish();
		// Runs the held search and then its main-thread result against the finished screen; no
		// assertion follows, so this only has to complete without throwing.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// the contacts' e-mails are sent, not logged
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// String.valueOf guards against a null message, and the failure message names the
			// offending log line.
			assertFalse(item.msg, String.valueOf(item.msg).contains("bruno@surf.example"));
		}
	}
}
