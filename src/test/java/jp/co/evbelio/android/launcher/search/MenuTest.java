/*
 * Drives the launcher's main screen through its action-bar menu and the flows it opens: voice
 * search, the sort and reset dialogs, the settings screens, user shortcuts, package broadcasts and
 * the default-home prompt. Each test installs fake apps, launches MainActivity, gets through the
 * tutorial and waits for the contents before tapping anything. Menu taps inflate the real menu
 * into a RoboMenu and pass the item to onOptionsItemSelected, and every tap then idles the main
 * looper. Work done in the background is awaited by polling adapter titles, row counts read
 * through the app's DatabaseHelper DAOs, or the latest toast. The @Before and @After hooks give
 * each test fresh databases and no leftover background work.
 */
package jp.co.evbelio.android.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.j256.ormlite.dao.Dao;

import jp.co.evbelio.android.launcher.search.adapter.AppAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ShortcutAdapter;
import jp.co.evbelio.android.launcher.search.adapter.WebAdapter;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Hide;
import jp.co.evbelio.android.launcher.search.model.History;
import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.model.Shortcut;
import jp.co.evbelio.android.launcher.search.model.Tags;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;
import jp.co.evbelio.android.launcher.search.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void voiceSearchResultBecomesTheQuery() {
		// Three apps are installed so that the app card lists more than the one hit before the
		// voice result filters it.
		MainActivity main = start("Camera", "Calendar", "Mail");

		// Voice search must start the recognizer for a result with request code 1; receiveResult
		// hands the reply back to the activity as that request's result.
		select(main, R.id.action_voice_search);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		assertEquals(1, started.requestCode);
		// The reply holds two candidates, and only the first one, "Mail", is expected to become
		// the query.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("Mail", "Male"))));

		// The query must reach both the activity's own field and the SearchView's text.
		assertEquals("Mail", main.getQuery());
		assertEquals("Mail", main.getSearchView().getQuery().toString());
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);
		Device.waitFor(() -> Device.titles(apps).equals(Arrays.asList("Mail")));
	}

	@Test
	public void sortDialogStoresTheOrderAndReordersTheCards() {
		// The names are picked so that title order (Aardvark, Abacus, Abbey) is the reverse of the
		// access order built below, so the reorder is visible in the top three rows.
		MainActivity main = start("Abbey", "Abacus", "Aardvark");
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);
		Device.waitFor(() -> top(apps).equals(Arrays.asList("Aardvark", "Abacus", "Abbey")));
		open(main, apps, "Abbey");
		// A tap is written a moment later; a second tap on the same item waits for that write, as a user's does.
		Device.waitFor(() -> count(History.class, "accessCount", 1) == 1);
		// After these taps Abbey has an accessCount of 2 and Abacus one of 1, giving exactly one
		// history row with each count.
		open(main, apps, "Abbey");
		open(main, apps, "Abacus");
		Device.waitFor(() -> count(History.class, "accessCount", 2) == 1 && count(History.class, "accessCount", 1) == 1);

		select(main, R.id.action_sort);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 0 is checked while no sort has been chosen yet.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		// Row 3 is the access-count mode: the preference must hold value_access_count, and the
		// dialog must close on the tap.
		choose(3);

		assertEquals(main.getString(R.string.value_access_count),
				Prefs.getString(main, R.string.key_contents_sort, null));
		assertFalse(dialog.isShowing());
		// By access count, Abbey (2 taps) comes before Abacus (1) and Aardvark (0).
		Device.waitFor(() -> top(apps).equals(Arrays.asList("Abbey", "Abacus", "Aardvark")));
	}

	@Test
	public void resetHistoryByTypeThenAllAndTheInfosStillParcel() throws Exception {
		MainActivity main = start("Abacus");
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);
		// "About phone" is not one of the installed apps; its tap is recorded as a Shortcut
		// history, which the App reset below must leave in place.
		open(main, apps, "Abacus");
		open(main, apps, "About phone");
		Device.waitFor(() -> count(History.class, "type", "App") + count(History.class, "type", "Shortcut") == 2);

		// Row 0 of the reset dialog opens a list of five history types; its row 0 is the App type,
		// confirmed by a question that names it.
		select(main, R.id.action_reset);
		choose(0);
		assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		choose(0);
		confirm(main.getString(R.string.confirm_reset_history, main.getString(R.string.app)));
		String completed = main.getString(R.string.completed, main.getString(R.string.reset_history));
		Device.waitFor(() -> completed.equals(Device.lastToast()));

		// The Infos is written to a Parcel and read back from position 0 through its CREATOR, so
		// the round trip must keep the history that survived the reset, matching the table.
		Parcel parcel = Parcel.obtain();
		main.getContentsFragment().getInfos().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Infos restored = (Infos) Infos.CREATOR.createFromParcel(parcel);
		assertEquals(Arrays.asList("Shortcut"), historyTypes(restored.copyHistories()));
		assertEquals(Arrays.asList("Shortcut"), historyTypes(dao(History.class).queryForAll()));

		// Opening the query row on the web card records a Web history and adds a text to the
		// Infos, so the full reset has something of every kind to clear.
		ContentsAdapter web = Device.adapter(main, WebAdapter.class);
		main.getSearchView().setQuery("pizza", false);
		Device.waitFor(() -> Device.titles(web).contains("pizza"));
		open(main, web, "pizza");
		assertFalse(main.getContentsFragment().getInfos().getTexts().isEmpty());
		Device.waitFor(() -> count(History.class, "type", "Web") == 1);
		// Without this, the wait below could pass on the identical "completed" toast left by the
		// first reset.
		ShadowToast.reset();
		select(main, R.id.action_reset);
		choose(0);
		// Row 4 of the type list resets all histories: the Infos' histories and texts and the
		// History table must all be empty afterwards.
		choose(4);
		confirm(main.getString(R.string.confirm_reset_history, main.getString(R.string.history_all)));
		Device.waitFor(() -> completed.equals(Device.lastToast()));
		assertTrue(main.getContentsFragment().getInfos().copyHistories().isEmpty());
		assertTrue(main.getContentsFragment().getInfos().getTexts().isEmpty());
		assertEquals(0L, dao(History.class).countOf());
	}

	@Test
	public void resetDialogRunsEachResetFreeThenFull() throws Exception {
		MainActivity main = start("Abacus", "Aardvark");
		Context context = main.getApplicationContext();
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);

		// Hiding Aardvark removes it from the app card; the reset dialog has 6 rows before the
		// full upgrade, and row 1 resets the hides, bringing it back and emptying the Hide table.
		main.getContentsFragment().addToHide(context, item(apps, "Aardvark"));
		Device.waitFor(() -> !Device.titles(apps).contains("Aardvark"));
		assertEquals(6, reset(main, 1, R.string.hides));
		Device.waitFor(() -> Device.titles(apps).contains("Aardvark"));
		assertEquals(0L, dao(Hide.class).countOf());

		// Tabs are moved to the right first so that the layout reset can be seen putting them back
		// on the left.
		Prefs.putString(context, R.string.key_tabs_position, main.getString(R.string.value_right));
		reset(main, 2, R.string.layout);
		assertEquals(main.getString(R.string.value_left), Prefs.getString(context, R.string.key_tabs_position, null));

		WallpaperManager wallpaper = WallpaperManager.getInstance(context);
		// A plain bitmap is set first so that the wallpaper reset has to replace it with the app's
		// raw wallpaper resource.
		wallpaper.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		reset(main, 3, R.string.wallpaper);
		Device.waitFor(() -> wallpaper.hasResourceWallpaper(R.raw.wallpaper1));

		// After the colors reset, the manual background color must equal the stored background
		// color, or the main_background resource color when none is stored.
		Prefs.putInt(context, R.string.key_manual_background_color, 0xFF00FF00);
		reset(main, 4, R.string.colors);
		assertEquals(Prefs.getInt(context, R.string.key_background_color, main.getResources().getColor(R.color.main_background)),
				Prefs.getInt(context, R.string.key_manual_background_color, 0));

		// Row 5 of the free dialog asks no question: it opens the app details of this package and
		// tells the user to clear the data there.
		select(main, R.id.action_reset);
		choose(5);
		assertAppDetails(main, main.getPackageName());
		assertEquals(main.getString(R.string.tap_to_clear_data), Device.lastToast());

		// With the full upgrade set, the dialog grows to 8 rows and row 5 becomes the tag reset,
		// which must leave no Tags row with the value "mytag ".
		Prefs.putBoolean(context, R.string.key_upgraded_full, true);
		Tags tags = new Tags();
		tags.key = "com.example.abacus";
		tags.valueString = "mytag ";
		dao(Tags.class).create(tags);
		assertEquals(8, reset(main, 5, R.string.tag));
		Device.waitFor(() -> count(Tags.class, "values", "mytag ") == 0);

		// A shortcut made with pre false is added; the shortcut reset must delete every row with
		// pre false, leaving the table at 23 rows.
		Shortcut mine = new Shortcut(context, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")),
				false, "Example", null, false);
		mine.index = "example";
		dao(Shortcut.class).create(mine);
		reset(main, 6, R.string.shortcut);
		Device.waitFor(() -> count(Shortcut.class, "pre", false) == 0);
		assertEquals(23L, dao(Shortcut.class).countOf());

		// In the full dialog, row 7 opens the app details, as row 5 does in the free one.
		select(main, R.id.action_reset);
		choose(7);
		assertAppDetails(main, main.getPackageName());

		// With the database helper closed, the hides reset can't run and must end in the "failed"
		// toast instead of "completed".
		DatabaseHelper.getInstance(context).close();
		reset(main, 1, R.string.hides);
		String failed = main.getString(R.string.failed, main.getString(R.string.reset));
		Device.waitFor(() -> failed.equals(Device.lastToast()));
	}

	@Test
	public void menuRefreshesAndOpensTheSettingsScreens() {
		MainActivity main = start("Abacus");
		// Each menu item must report itself handled, and the started activities are checked in the
		// order they were started.
		assertTrue(select(main, R.id.action_app_manage));
		assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(select(main, R.id.action_launcher_setting));
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(select(main, R.id.action_device_setting));
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		// The app is installed after launch, so only the refresh item can bring it onto the card.
		Device.installApps("Aardvark");
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);
		assertTrue(select(main, R.id.action_refresh));
		Device.waitFor(() -> Device.titles(apps).contains("Aardvark"));
	}

	@Test
	public void userShortcutsArePickedAddedListedSearchedAndOpened() throws Exception {
		// The full upgrade is set before launch so that the shortcut card can be turned on in the
		// settings.
		Prefs.putBoolean(Device.context(), R.string.key_upgraded_full, true);
		ActivityController<MainActivity> controller = launch("Abacus", "Mail");
		// Gives Mail's activity a label, so that the app picked through the shortcut flow below is
		// listed as "Mail".
		label("com.example.mail", "Mail");
		MainActivity main = controller.get();
		// The settings screen is built from the very intent the menu started, with the main screen
		// paused and stopped as on a real switch.
		select(main, R.id.action_launcher_setting);
		Intent settingsIntent = shadowOf(main).getNextStartedActivity();
		controller.pause().stop();
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup();
		PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
		ListView rows = (ListView) fragment.getView().findViewById(android.R.id.list);
		Preference enable = fragment.findPreference(main.getString(R.string.key_enable_card_shortcut));
		// Finds the list row that holds the card switch and taps it as a user does, rather than
		// changing the preference directly.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) == enable) {
				rows.performItemClick(null, i, i);
			}
		}
		settings.pause().stop().destroy();
		// The main screen is restarted only after the settings are destroyed, so that on resume it
		// reloads the card layout with the new card.
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();

		AbsListView tabs = (AbsListView) main.findViewById(R.id.tabs);
		// The new card's tab is the last one, and it must be the Shortcut card.
		int tab = tabs.getAdapter().getCount() - 1;
		assertEquals("Shortcut", ((Thumbnail) tabs.getAdapter().getItem(tab)).getType());
		tabs.performItemClick(tabs.getAdapter().getView(tab, null, tabs), tab, tab);
		shadowOf(Looper.getMainLooper()).idle();
		ContentsAdapter shortcuts = Device.adapter(main, ShortcutAdapter.class);
		String add = main.getString(R.string.add);
		// With no user shortcuts yet, the card lists only its "add" row.
		Device.waitFor(() -> Device.titles(shortcuts).equals(Arrays.asList(add)));

		Intent message = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@example.com"));
		ShadowActivity.IntentForResult pick = pickShortcut(main, shortcuts);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName("com.example.mail", "com.example.mail.Shortcut"));
		// Naming a create-shortcut activity in the picker's reply makes the app start that
		// activity with request code 3.
		ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, create.requestCode);
		assertEquals("com.example.mail.Shortcut", create.intent.getComponent().getClassName());
		shadowOf(main).receiveResult(create.intent, Activity.RESULT_OK, new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, message)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Write Bob")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// The created shortcut must be stored and listed, and the toast reports the add as
		// completed.
		String added = main.getString(R.string.completed, add);
		Device.waitFor(() -> added.equals(Device.lastToast()) && Device.titles(shortcuts).contains("Write Bob"));

		// A reply to the picker carrying only the app label as name switches to choosing an app:
		// the app starts an activity picker with request code 4.
		pick = pickShortcut(main, shortcuts);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, main.getString(R.string.app)));
		ShadowActivity.IntentForResult app = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4, app.requestCode);
		assertEquals(Intent.ACTION_PICK_ACTIVITY, app.intent.getAction());
		shadowOf(main).receiveResult(app.intent, Activity.RESULT_OK,
				new Intent().setClassName("com.example.mail", "com.example.mail.MainActivity"));
		// The picked activity is listed by the label set on it earlier, beside the first shortcut
		// and the "add" row.
		Device.waitFor(() -> Device.titles(shortcuts).containsAll(Arrays.asList("Mail", "Write Bob", add)));

		// A query filters the user shortcuts but leaves the "add" row, which stays last.
		main.getSearchView().setQuery("bob", false);
		Device.waitFor(() -> Device.titles(shortcuts).equals(Arrays.asList("Write Bob", add)));
		open(main, shortcuts, "Write Bob");
		// Opening the shortcut starts its stored intent with the same action and data, and records
		// a Shortcut history.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, opened.getAction());
		assertEquals("mailto:bob@example.com", opened.getDataString());
		Device.waitFor(() -> count(History.class, "type", "Shortcut") == 1);
	}

	@Test
	public void packagesAddedOrRemovedWhileRunningReloadTheApps() throws Exception {
		ActivityController<MainActivity> controller = launch("Abacus");
		MainActivity main = controller.get();
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);

		Device.installApps("Aardvark");
		// The added-package broadcast is sent while the screen is running, and the app card must
		// pick up the new app.
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.aardvark")));
		Device.waitFor(() -> Device.titles(apps).contains("Aardvark"));

		// Two shortcuts are stored: one for the package about to be removed and one for a package
		// whose name only starts with the same text.
		for (String target : new String[] { "com.example.aardvark", "com.example.aardvarkpro" }) {
			Shortcut shortcut = new Shortcut(main, new Intent().setClassName(target, target + ".Edit"), false, target, null, false);
			shortcut.index = target;
			dao(Shortcut.class).create(shortcut);
		}
		// While paused, the removal broadcast only sets the two flags, and the card still lists
		// Aardvark until the screen resumes.
		controller.pause();
		shadowOf(main.getPackageManager()).removePackage("com.example.aardvark");
		shadowOf(main.getPackageManager()).removeResolveInfosForIntent(Device.launcherIntent(), "com.example.aardvark");
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.aardvark")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Prefs.getBoolean(main, R.string.key_is_something_up));
		assertTrue(Prefs.getBoolean(main, R.string.key_was_changed_package));
		assertTrue(Device.titles(apps).contains("Aardvark"));

		// On resume the apps reload: Aardvark is gone, Abacus stays, the flag is cleared, and only
		// the shortcut of the removed package is deleted.
		controller.resume();
		Device.waitFor(() -> !Device.titles(apps).contains("Aardvark") && Device.titles(apps).contains("Abacus"));
		assertFalse(Prefs.getBoolean(main, R.string.key_is_something_up));
		Device.waitFor(() -> count(Shortcut.class, "title", "com.example.aardvark") == 0);
		assertEquals(1, count(Shortcut.class, "title", "com.example.aardvarkpro"));
	}

	@Test
	public void anotherDefaultHomeIsOfferedUntilTheUserSaysDontShowAgain() {
		// Another app is made the preferred home activity, so that the launcher is not the default
		// home on start.
		Device.installApp("com.example.home", "Home");
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		Device.context().getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
				new ComponentName("com.example.home", "com.example.home.MainActivity"));

		MainActivity main = start("Abacus");
		AlertDialog prompt = defaultHomePrompt(main);
		// The positive button opens the other home's app details and tells the user to clear its
		// defaults there.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertAppDetails(main, "com.example.home");
		assertEquals(main.getString(R.string.tap_to_clear_defaults), Device.lastToast());

		// The shadow's dialogs are cleared so that the next prompt found is a new one, from a
		// second launch.
		ShadowAlertDialog.reset();
		defaultHomePrompt(Device.launch().get()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The neutral button stores the choice never to check the default home again.
		assertTrue(Prefs.getBoolean(main, R.string.key_no_check_default_home));

		ShadowAlertDialog.reset();
		// A third launch loads its contents and must show no dialog at all.
		Device.contents(Device.launch().get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Each test is a new device: the database helpers must not keep the last one's files. */
	@Before
	public void forgetTheLastDatabases() throws Exception {
		Device.forgetDatabases();
	}

	@After
	public void letBackgroundWorkEnd() {
		Device.letBackgroundWorkEnd();
	}

	private static MainActivity start(String... apps) {
		// Unlike launch, the controller is dropped, so lifecycle changes are not possible from the
		// caller.
		return launch(apps).get();
	}

	/** The device's part: the app's activity reports its label, as a real package manager does. */
	private static void label(String packageName, String label) throws Exception {
		PackageManager packageManager = Device.context().getPackageManager();
		// The activity is read back from the package manager, relabelled and stored again, so only
		// the label changes.
		ActivityInfo activity = packageManager.getActivityInfo(new ComponentName(packageName, packageName + ".MainActivity"), 0);
		activity.nonLocalizedLabel = label;
		shadowOf(packageManager).addOrUpdateActivity(activity);
	}

	/** Gives the device the apps, launches the main screen and goes through the first run. */
	private static ActivityController<MainActivity> launch(String... apps) {
		Device.installApps(apps);
		ActivityController<MainActivity> controller = Device.launch();
		// The tutorial must be shown and passed, or the main contents never load.
		assertTrue(Device.goThroughTutorial(controller.get()));
		Device.contents(controller.get());
		return controller;
	}

	/** Taps the item id of the action bar's menu. */
	private static boolean select(MainActivity main, int id) {
		// A new RoboMenu is inflated with the app's own menu on each call, so that the item passed
		// in is the one with that id.
		Menu menu = new RoboMenu(main);
		main.getMenuInflater().inflate(R.menu.main, menu);
		boolean handled = main.onOptionsItemSelected(menu.findItem(id));
		// Idling runs what the handler posted, such as dialogs or started activities, before the
		// caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	/** Taps a row of the latest dialog's list. */
	private static void choose(int row) {
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The row's view is built through the adapter, since the dialog's list is never laid out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the reset dialog, taps row and confirms the question about name; returns the dialog's row count. */
	private static int reset(MainActivity main, int row, int name) {
		select(main, R.id.action_reset);
		// The row count is read first: choosing a row replaces the latest dialog with the
		// question.
		int rows = ShadowAlertDialog.getLatestAlertDialog().getListView().getCount();
		choose(row);
		confirm(main.getString(R.string.confirm_reset, main.getString(name)));
		return rows;
	}

	private static void confirm(String question) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The question must match the expected text exactly before it is confirmed.
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertAppDetails(Activity activity, String packageName) {
		// The next activity started through the application is read, and it must be the details
		// screen of that package.
		Intent details = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + packageName, details.getDataString());
	}

	private static <T> Dao<T, ?> dao(Class<T> type) throws Exception {
		// The DAO comes from the helper instance for the device's context, so the test reads and
		// writes the same tables the activity does.
		return DatabaseHelper.getInstance(Device.context()).getDao(type);
	}

	private static long count(Class<?> type, String column, Object value) {
		try {
			return dao(type).queryForEq(column, value).size();
		} catch (Exception e) {
			// Checked exceptions become AssertionErrors, so that count can be called inside the
			// lambdas passed to waitFor.
			throw new AssertionError(e);
		}
	}

	private static List<String> historyTypes(List<?> histories) {
		List<String> types = new ArrayList<String>();
		for (Object history : histories) {
			// Each element is cast to History to read its type.
			types.add(((History) history).type);
		}
		return types;
	}

	private static List<String> top(ContentsAdapter adapter) {
		List<String> titles = Device.titles(adapter);
		// At most the first three titles; fewer when the card holds less.
		return titles.subList(0, Math.min(3, titles.size()));
	}

	private static Contentable item(ContentsAdapter adapter, String title) {
		// The item is found at the position its title has in the adapter's title list.
		return (Contentable) adapter.getItem(Device.titles(adapter).indexOf(title));
	}

	/** Taps the shortcut card's "add" row: the picker of shortcuts opens with request 2. */
	private static ShadowActivity.IntentForResult pickShortcut(MainActivity main, ContentsAdapter shortcuts) {
		open(main, shortcuts, main.getString(R.string.add));
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
		// The picker must be asked for activities that create shortcuts.
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		return pick;
	}

	private static AlertDialog defaultHomePrompt(MainActivity main) {
		String question = main.getString(R.string.set_to_default);
		// Waits until a dialog exists and its message is the default-home question; String.valueOf
		// lets a missing message count as no match.
		Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& question.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the item titled title on the card of adapter. */
	private static void open(MainActivity main, ContentsAdapter adapter, String title) {
		// The list bound to this adapter is found under the window's decor view, and the row is
		// tapped at its title's position with no row view.
		AbsListView list = Device.listOf(main.getWindow().getDecorView(), adapter);
		int row = Device.titles(adapter).indexOf(title);
		list.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
