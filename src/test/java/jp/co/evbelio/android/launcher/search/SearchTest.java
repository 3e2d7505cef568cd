/*
 * Exercises searching from the action bar's SearchView: each card's adapter must list the rows
 * that match the typed query, or the card's own fallback row when none do. Cases cover app titles,
 * readings and tags; contacts served by an in-memory SQLite provider; web and place cards with
 * their histories; user shortcuts; the back key; the keyboard's Go key; and the sort modes. Typing
 * expands the search item and sets the query, after which expect polls the adapter's titles until
 * they equal the wanted list. Each test starts on fresh databases and waits for background work to
 * end when it finishes.
 */
package jp.co.evbelio.android.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.evbelio.android.launcher.search.adapter.AppAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContactAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.PlaceAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ShortcutAdapter;
import jp.co.evbelio.android.launcher.search.adapter.WebAdapter;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Each test is a new device: the database helpers must not keep the last one's files. */
	@Before
	public void forgetTheLastDatabases() throws Exception {
		Device.forgetDatabases();
	}

	@After
	public void letBackgroundWorkEnd() {
		Device.letBackgroundWorkEnd();
	}

	@Test
	public void appCardMatchesTitleReadingAndTagElseOffersTheStore() throws Exception {
		Device.installApps("Camera", "Calendar", "Mail");
		// The browser app is installed under a fixed package name, and the "browser" query reaches
		// it by a tag rather than by its title.
		Device.installApp("com.android.chrome", "Chrome");
		MainActivity main = start();
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);

		type(main, "calen");
		expect(apps, "Calendar");
		// A katakana reading of the app's name must find Camera.
		type(main, "カメラ");
		expect(apps, "Camera");
		type(main, "browser");
		expect(apps, "Chrome");
		type(main, "zzz");
		// With no match the card offers a single row to search the store for the query.
		expect(apps, main.getString(R.string.store_search, "zzz"));

		// A query's results that come in after a newer query's are dropped: the older load of the app
		// card starts, then waits for the card, which the test holds until the newer load has run.
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks now queue their work in held instead of running it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		type(main, "calen");
		List<Thread> older = new ArrayList<Thread>();
		// Holding the adapter's monitor makes the older load block on it once it reaches the card;
		// the wait treats BLOCKED or TERMINATED as having got that far.
		synchronized (apps) {
			for (Runnable load : held) {
				Thread thread = new Thread(load);
				thread.start();
				older.add(thread);
			}
			Device.waitFor(() -> older.stream().allMatch(t -> t.getState() == Thread.State.BLOCKED || t.getState() == Thread.State.TERMINATED));
			// Clearing held leaves only the newer query's loads to run, on this thread, while the
			// older ones stay blocked.
			held.clear();
			type(main, "mail");
			// A copy is run so that work queued while running cannot change the list being walked.
			new ArrayList<Runnable>(held).forEach(Runnable::run);
		}
		for (Thread thread : older) {
			thread.join();
		}
		// The default executor is restored after the older threads have finished, so the final
		// check sees the newer query's result only.
		ShadowPausedAsyncTask.overrideExecutor(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Mail"), Device.titles(apps));
	}

	@Test
	public void contactCardMatchesNameNumberAndAddressElseOffersTheList() {
		// Registers the provider below under the contacts authority, so that the app's contacts
		// queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Device.installApps("Camera");
		MainActivity main = start();
		ContentsAdapter contacts = openTab(main, "Contact", ContactAdapter.class);

		// A name prefix, the start of an email address and the start of a phone number with its
		// hyphen must each find their contact.
		type(main, "ali");
		expect(contacts, "Alice Smith");
		type(main, "bob@ex");
		expect(contacts, "Bob Jones");
		type(main, "090-1234");
		expect(contacts, "Alice Smith");
		type(main, "zzz");
		// With no match, the card offers to show the contact list.
		expect(contacts, main.getString(R.string.show_list));
	}

	@Test
	public void webAndPlaceCardsLeadWithTheQueryThenTheirOwnHistories() {
		Device.installApps("Camera");
		MainActivity main = start();
		ContentsAdapter web = Device.adapter(main, WebAdapter.class);

		type(main, "tokyo tower");
		// The query itself is the first row; tapping it stores a history for that card.
		expect(web, "tokyo tower");
		tapRow(main, web, 0);
		ContentsAdapter place = openTab(main, "Place", PlaceAdapter.class);
		expect(place, "tokyo tower");
		tapRow(main, place, 0);

		// A later query that is part of a stored one lists the query first and that history after
		// it, on both cards.
		type(main, "tower");
		expect(web, "tower", "tokyo tower");
		expect(place, "tower", "tokyo tower");
		// A query found in no history lists only itself.
		type(main, "rain");
		expect(web, "rain");
		expect(place, "rain");
	}

	@Test
	public void shortcutCardListsTheUsersShortcutsThenAdd() throws Exception {
		// The card is added before launch, so the first layout already holds the Shortcut tab.
		enableCard("shortcut");
		Device.installApps("Camera");
		MainActivity main = start();
		ContentsAdapter shortcuts = openTab(main, "Shortcut", ShortcutAdapter.class);
		String add = main.getString(R.string.add);
		expect(shortcuts, add);

		// Request code 3 is fed in directly, as the reply of a create-shortcut activity; the
		// shortcut is then listed before the "add" row.
		main.onActivityResult(3, Activity.RESULT_OK, new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox")
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@example.com")))
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		expect(shortcuts, "Inbox", add);
		// The "add" row stays whatever the query, even one that matches no shortcut.
		type(main, "zzz");
		expect(shortcuts, add);
		type(main, "inb");
		expect(shortcuts, "Inbox", add);
	}

	@Test
	public void backClearsTheQueryAndListsEverythingByHistory() {
		Device.installApps("Camera", "Calendar", "Mail");
		MainActivity main = start();
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);
		type(main, "mail");
		expect(apps, "Mail");
		// Tapping Mail records a history for it before the search field is collapsed.
		tapRow(main, apps, 0);
		main.searchMenuItem.collapseActionView();
		shadowOf(Looper.getMainLooper()).idle();

		// Back must clear the query in the activity and the field, and the card lists every app
		// again with Mail first, as the only one with history.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.waitFor(() -> Device.titles(apps).size() > 1);
		assertEquals("Mail", Device.titles(apps).get(0));
		assertEquals("", main.getQuery());
		assertEquals("", main.getSearchView().getQuery().toString());
	}

	@Test
	public void goOpensTheOnlyHitChoosesAmongSeveralAndSearchesWhenNothingIsListed() throws Exception {
		Device.installApps("Camera", "Calendar");
		ActivityController<MainActivity> controller = Device.launch();
		MainActivity main = controller.get();
		// The tutorial is passed but the contents are not awaited here.
		Device.goThroughTutorial(main);
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);
		type(main, "camera");
		expect(apps, "Camera");
		expect(Device.adapter(main, WebAdapter.class), "camera");

		go(main);
		// With a hit on the app card and on the web card, Go offers a chooser holding both, and
		// choosing the web row starts its search URL.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Camera", "camera"), Arrays.asList(
				chooser.getListView().getAdapter().getItem(0), chooser.getListView().getAdapter().getItem(1)));
		shadowOf(chooser).clickOnItem(1);
		assertEquals(Thumbnail.Web.createSearchUrl(main, "camera"), lastStarted(main).getDataString());

		// With the web card removed and the screen resumed, the app card is fetched again; Go with
		// one hit now starts that app directly.
		disableCard("web");
		controller.pause().resume();
		apps = Device.adapter(main, AppAdapter.class);
		expect(apps, "Camera");
		go(main);
		assertEquals("com.example.camera", lastStarted(main).getComponent().getPackageName());

		// Go pressed before the Place tab's list loads must still start a map view searching for
		// the query.
		openTabAndGo(main, "Place");
		Intent map = lastStarted(main);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=camera", map.getDataString());
	}

	@Test
	public void sortModesOrderByTitleAccessAndInstallTime() {
		long day = 86400000L;
		long now = System.currentTimeMillis();
		// Install times are A one day ago, C two days ago and B three days ago.
		installAt("Kiwi A", now - day);
		installAt("Kiwi B", now - 3 * day);
		installAt("Kiwi C", now - 2 * day);
		MainActivity main = start();
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);
		type(main, "kiwi");
		expect(apps, "Kiwi A", "Kiwi B", "Kiwi C");
		// With title order A, B, C, these taps give B two accesses, C one (tapped last) and A
		// none.
		tapRow(main, apps, 1);
		tapRow(main, apps, 1);
		tapRow(main, apps, 2);

		// Row 2 lists C, B, A; row 3 orders by access count, B then C then A; row 4 puts the
		// newest install first, A then C then B; row 1 goes back to title order.
		sortBy(main, 2);
		expect(apps, "Kiwi C", "Kiwi B", "Kiwi A");
		sortBy(main, 3);
		expect(apps, "Kiwi B", "Kiwi C", "Kiwi A");
		sortBy(main, 4);
		expect(apps, "Kiwi A", "Kiwi C", "Kiwi B");
		sortBy(main, 1);
		expect(apps, "Kiwi A", "Kiwi B", "Kiwi C");
	}

	/** The device's contacts: one phone row and one email row, answered as the provider's SQLite would. */
	public static class Contacts extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// An in-memory database, created fresh with each provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, kind TEXT, contact_id TEXT, display_name TEXT,"
					+ " phonetic_name TEXT, data1 TEXT, photo_thumb_uri TEXT, last_time_contacted INTEGER)");
			// Rows are inserted through the provider's own insert, with no Uri.
			insert(null, row("phones", "1", "Alice Smith", "090-1234-5678"));
			insert(null, row("emails", "2", "Bob Jones", "bob@example.com"));
			return true;
		}

		private static ContentValues row(String kind, String contactId, String name, String data) {
			ContentValues values = new ContentValues();
			values.put("kind", kind);
			values.put("contact_id", contactId);
			values.put("display_name", name);
			values.put("data1", data);
			values.put("last_time_contacted", 0);
			return values;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> all = new ArrayList<String>();
			// The Uri's last segment chooses the kind, such as phones or emails, and is bound
			// first, before the caller's arguments.
			all.add(uri.getLastPathSegment());
			if (args != null) {
				all.addAll(Arrays.asList(args));
			}
			// The caller's selection is wrapped in parentheses so that its ORs stay inside the
			// AND; the projection is used as given, so each column asked for must exist in this
			// table.
			return db.query("data", projection, "kind = ?" + (selection == null ? "" : " AND (" + selection + ")"),
					all.toArray(new String[0]), null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The Uri is ignored: every row goes into the one table.
			db.insert("data", null, values);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is given for any Uri.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes and updates change no row and report 0.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static MainActivity start() {
		// Installs nothing and does not wait for the contents; callers install their apps first.
		MainActivity main = Device.launch().get();
		assertTrue(Device.goThroughTutorial(main));
		return main;
	}

	private static void installAt(String label, long installedAt) {
		Device.installApps(label);
		// The package name is built from the label, so "Kiwi A" becomes com.example.kiwia, and its
		// first install time is set.
		shadowOf(Device.context().getPackageManager()).getInternalMutablePackageInfo(
				"com.example." + label.toLowerCase().replace(" ", "")).firstInstallTime = installedAt;
	}

	/** Adds a card as the settings' switch does: a new tab at the end of the tab list. */
	private static void enableCard(String key) throws Exception {
		Context context = Device.context();
		List<JSONObject> cards = new ArrayList<JSONObject>();
		List<JSONObject> tabs = new ArrayList<JSONObject>();
		// The saved layout is split into cards and tabs, the new card is added as a grid at index
		// tabs.size(), and the two lists are merged and saved.
		CardManager.extractCards(CardManager.loadCardsLayout(context), cards, tabs);
		tabs.add(CardManager.createCardJson(key, context.getString(R.string.value_grid), tabs.size()));
		CardManager.saveCardsLayout(context, CardManager.mergeCardsJson(cards, tabs));
	}

	/** Removes a card as the settings' switch does, and marks the layout changed. */
	private static void disableCard(String key) throws Exception {
		Context context = Device.context();
		ArrayList<JSONObject> cards = new ArrayList<JSONObject>();
		ArrayList<JSONObject> tabs = new ArrayList<JSONObject>();
		CardManager.extractCards(CardManager.loadCardsLayout(context), cards, tabs);
		// The card is removed from the cards list only, and the layout is marked changed so that
		// the next resume reloads it.
		SettingActivity.removeByKey(cards, key);
		SettingActivity.saveSettings(context, cards, tabs);
		SettingActivity.markLayoutChanged(context);
	}

	/** Types into the action bar's search field, opening it first as the user does. */
	private static void type(MainActivity main, String text) {
		// The search item is expanded only once, then given time to settle before text is set.
		if (!main.searchMenuItem.isActionViewExpanded()) {
			main.searchMenuItem.expandActionView();
			Device.settle(200L);
		}
		// The query is set without submitting, and idling runs the search it starts.
		main.getSearchView().setQuery(text, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The keyboard's Go key in the search field. */
	private static void go(MainActivity main) {
		// Drains the activities started so far, so that the caller's next lastStarted sees only
		// what Go starts.
		lastStarted(main);
		searchField(main).onEditorAction(EditorInfo.IME_ACTION_GO);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a tab and, before its list has loaded, presses Go. */
	private static void openTabAndGo(MainActivity main, String type) {
		lastStarted(main);
		// No idling between the tab tap and Go, so Go reaches the tab before its list has loaded.
		tapTab(main, type);
		searchField(main).onEditorAction(EditorInfo.IME_ACTION_GO);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView searchField(MainActivity main) {
		// The field's id is looked up by its platform name at runtime.
		return (TextView) main.getSearchView().findViewById(
				main.getResources().getIdentifier("android:id/search_src_text", null, null));
	}

	private static ContentsAdapter openTab(MainActivity main, String type, Class<?> adapter) {
		// Waits for the contents first, so that the tab list is filled before it is tapped.
		Device.contents(main);
		tapTab(main, type);
		shadowOf(Looper.getMainLooper()).idle();
		return Device.adapter(main, adapter);
	}

	private static void tapTab(MainActivity main, String type) {
		AbsListView tabs = (AbsListView) main.findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
			if (type.equals(((Thumbnail) tabs.getAdapter().getItem(i)).getType())) {
				// The tab's view is used if laid out, and built through the adapter if not.
				View tab = tabs.getChildAt(i) != null ? tabs.getChildAt(i) : tabs.getAdapter().getView(i, null, tabs);
				tabs.performItemClick(tab, i, i);
				return;
			}
		}
		// Fails when no tab has that type.
		throw new AssertionError("no tab " + type);
	}

	private static void tapRow(MainActivity main, ContentsAdapter adapter, int position) {
		AbsListView list = Device.listOf(main.getWindow().getDecorView(), adapter);
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		// A short settle after the tap gives the history write time before the next step.
		Device.settle(50L);
	}

	/** Chooses a row of the menu's sort dialog. */
	private static void sortBy(MainActivity main, int row) {
		// A bare menu item with only the sort id is enough to open the sort dialog.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last activity the app started since the previous call. */
	private static Intent lastStarted(MainActivity main) {
		Intent last = null;
		// Drains the started activities, keeping the last; null when none were started.
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;) {
			last = next;
		}
		return last;
	}

	private static void expect(ContentsAdapter adapter, String... titles) {
		List<String> want = Arrays.asList(titles);
		try {
			// If the wait fails with an AssertionError, assertEquals runs instead so the failure
			// shows both the wanted and the listed titles.
			Device.waitFor(() -> Device.titles(adapter).equals(want));
		} catch (AssertionError e) {
			assertEquals(want, Device.titles(adapter));
		}
	}
}
