/*
 * Robolectric tests that open the settings screen from the main activity's menu, change
 * preferences by clicking rows in the preference list or items in the dialogs those rows open,
 * then return to the main activity and check its cards, tabs, web results, dialogs and colours.
 * startMain, openSettings and backToMain drive the lifecycle in that order: the main screen is
 * stopped while settings runs, then restarted and resumed. The tests share state through Prefs,
 * the BillingClient owned item and the app's databases. The @Before method resets the databases
 * and the @After method resets the owned item, so each test starts from a fresh device.
 */
package jp.co.evbelio.android.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.evbelio.android.launcher.search.adapter.AppAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.WebAdapter;
import jp.co.evbelio.android.launcher.search.billing.BillingClient;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Hide;
import jp.co.evbelio.android.launcher.search.util.Prefs;

/**
 * The settings screen as the main menu opens it, its purchase flow against the store stand-in,
 * the hidden items, the colour picker and About, each followed back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Each test is a new device: the database helpers must not keep the last one's files. */
	@Before
	public void forgetTheLastDatabases() throws Exception {
		Device.forgetDatabases();
	}

	/**
	 * Passes null as the owned item, so the "item_full" set by two tests is not carried into the
	 * next test, and calls Device.letBackgroundWorkEnd before the next test starts.
	 */
	@After
	public void clearStore() {
		BillingClient.setOwnedForTest(null);
		Device.letBackgroundWorkEnd();
	}

	private static Context context() {
		return Device.context();
	}

	/**
	 * Formats resource id with the text of resource arg as its one argument; for example,
	 * string(R.string.failed, R.string.upgrade) builds the expected toast for a failed upgrade.
	 */
	private static String string(int id, int arg) {
		return context().getString(id, context().getString(arg));
	}

	/**
	 * Runs the tasks queued on the main looper, so work that a click posts rather than runs at
	 * once has happened before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Installs two apps named Camera and Mail so the app card has items, then launches and asserts
	 * the tutorial is passed before the contents load; the first test expects the cards "tab" then
	 * "web" after this.
	 */
	private static ActivityController<MainActivity> startMain() {
		Device.installApps("Camera", "Mail");
		ActivityController<MainActivity> main = Device.launch();
		assertTrue(Device.goThroughTutorial(main.get()));
		Device.contents(main.get());
		return main;
	}

	/** Opens the settings from the main menu's launcher-settings item; the main screen stops. */
	private static ActivityController<SettingActivity> openSettings(ActivityController<MainActivity> main) {
		// Drops earlier started intents, so the next line returns only the intent this menu item
		// started.
		shadowOf(main.get()).clearNextStartedActivities();
		assertTrue(main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_launcher_setting)));
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Main is paused and stopped as it would be when covered; backToMain later calls restart,
		// which needs main in the stopped state.
		main.pause().stop();
		ActivityController<SettingActivity> settings =
				Robolectric.buildActivity(SettingActivity.class, intent).setup();
		idle();
		return settings;
	}

	private static void backToMain(ActivityController<? extends Activity> screen, ActivityController<MainActivity> main) {
		// The screen is destroyed before main restarts, and the assertions after each call expect
		// main to show the changed settings once this restart and resume have run.
		screen.pause().stop().destroy();
		main.restart().resume();
		idle();
	}

	private static PreferenceFragment fragment(ActivityController<SettingActivity> settings) {
		// The preference fragment is the one SettingActivity put in the content container.
		return (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static Preference preference(PreferenceFragment fragment, int key) {
		return fragment.findPreference(context().getString(key));
	}

	/** Taps the row of the preference with that key in the settings list. */
	private static void tap(PreferenceFragment fragment, int key) {
		Preference preference = preference(fragment, key);
		// The click goes through the list's item click, as a user's tap would, instead of calling
		// the preference directly; rows are matched by object identity.
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		// Reached when no row holds that exact preference, for example when it is not in the shown
		// list.
		throw new AssertionError("no row " + preference.getKey());
	}

	/** Taps a list entry's row and picks the entry whose value is the given string. */
	private static void choose(PreferenceFragment fragment, int key, int value) {
		tap(fragment, key);
		// The wanted value is looked up among the entry values, and its index is the dialog item
		// clicked; a value that is not an entry gives index -1.
		List<CharSequence> values = Arrays.asList(
				((ListPreference) preference(fragment, key)).getEntryValues());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(values.indexOf(context().getString(value)));
		idle();
	}

	/**
	 * Clicks a button, such as DialogInterface.BUTTON_POSITIVE, on the most recently shown dialog.
	 */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Each child view of the contents container carries a JSONObject tag; its "key" is collected
	 * in on-screen order, and getString throws JSONException if a tag has no key.
	 */
	private static List<String> cardKeys(MainActivity main) throws Exception {
		List<String> keys = new ArrayList<String>();
		ViewGroup contents = (ViewGroup) main.findViewById(R.id.contents);
		for (int i = 0; i < contents.getChildCount(); i++) {
			keys.add(((JSONObject) contents.getChildAt(i).getTag()).getString("key"));
		}
		return keys;
	}

	/**
	 * Collects the key of each Contentable in the tab list's adapter, in adapter order.
	 */
	private static List<String> tabKeys(MainActivity main) {
		ListAdapter tabs = ((AbsListView) main.findViewById(R.id.tabs)).getAdapter();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < tabs.getCount(); i++) {
			keys.add(((Contentable) tabs.getItem(i)).getKey());
		}
		return keys;
	}

	/**
	 * The item's index in the adapter's titles is used as both the position and the id of the
	 * click; clearing started activities first lets the caller read the intent this tap starts.
	 */
	private static void tapItem(MainActivity main, ContentsAdapter adapter, String title) {
		AbsListView list = Device.listOf(main.getWindow().getDecorView(), adapter);
		int position = Device.titles(adapter).indexOf(title);
		shadowOf(main).clearNextStartedActivities();
		list.performItemClick(list, position, position);
	}

	/**
	 * Reads from the application shadow rather than an activity, so it returns intents started by
	 * whichever screen is active.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void cardSwitchesLayoutTypesAndTabsReshapeTheMainScreen() throws Exception {
		// The default layout puts the tab card above the web card.
		ActivityController<MainActivity> main = startMain();
		assertEquals(Arrays.asList("tab", "web"), cardKeys(main.get()));
		ActivityController<SettingActivity> settings = openSettings(main);
		PreferenceFragment fragment = fragment(settings);

		choose(fragment, R.string.key_tabs_position, R.string.value_right);
		choose(fragment, R.string.key_layout_type_app, R.string.value_list);
		// Toggling card placement swaps the card order, as the next check shows.
		tap(fragment, R.string.key_enable_card_place);
		backToMain(settings, main);

		assertEquals(Arrays.asList("web", "tab"), cardKeys(main.get()));
		assertEquals(Arrays.asList("app", "contact"), tabKeys(main.get()));
		// The list layout type makes the app card a ListView.
		AbsListView apps = Device.listOf(main.get().getWindow().getDecorView(), Device.adapter(main.get(), AppAdapter.class));
		assertTrue(apps instanceof ListView);

		settings = openSettings(main);
		fragment = fragment(settings);
		// After these three taps, the app card switch is checked both in the view and in Prefs,
		// while the web and contact cards go away.
		tap(fragment, R.string.key_enable_card_web);
		tap(fragment, R.string.key_enable_card_contact);
		tap(fragment, R.string.key_enable_card_app);
		assertTrue(((TwoStatePreference) preference(fragment, R.string.key_enable_card_app)).isChecked());
		assertTrue(Prefs.getBoolean(context(), R.string.key_enable_card_app));
		tap(fragment, R.string.key_show_keyboard_at_startup);
		backToMain(settings, main);

		assertEquals(Arrays.asList("tab"), cardKeys(main.get()));
		assertEquals(Arrays.asList("app"), tabKeys(main.get()));
		// Waits 300 ms of device time before checking that the search view opened at startup; the
		// fresh launch below shows the setting persists.
		Device.settle(300L);
		assertTrue(main.get().searchMenuItem.isActionViewExpanded());
		main.pause().stop().destroy();
		MainActivity restarted = Device.launch().get();
		Device.settle(300L);
		assertTrue(restarted.searchMenuItem.isActionViewExpanded());
	}

	@Test
	public void historyAndTrendSwitchesReloadTheWebCard() {
		ActivityController<MainActivity> main = startMain();
		ContentsAdapter web = Device.adapter(main.get(), WebAdapter.class);
		// Submitting "ab" and tapping it stores it as history, so after the back key the web card
		// lists the browser entry followed by "ab".
		main.get().getSearchView().setQuery("ab", false);
		Device.waitFor(() -> Device.titles(web).contains("ab"));
		tapItem(main.get(), web, "ab");
		main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		String browser = context().getString(R.string.search_browser);
		Device.waitFor(() -> Device.titles(web).equals(Arrays.asList(browser, "ab")));
		// Trend data is seeded so the trend switch has something to clear; the checks after the
		// taps show it is cleared to null and 0 before leaving settings.
		Prefs.putString(context(), R.string.key_trend_words, "hot");
		Prefs.putLong(context(), R.string.key_trend_updated_at, 1L);

		ActivityController<SettingActivity> settings = openSettings(main);
		tap(fragment(settings), R.string.key_display_history_web);
		tap(fragment(settings), R.string.key_display_trend_words);
		assertNull(Prefs.getString(context(), R.string.key_trend_words));
		assertEquals(0L, Prefs.getLong(context(), R.string.key_trend_updated_at));
		backToMain(settings, main);

		// With history and trends off, only the browser entry remains in the web card.
		Device.waitFor(() -> Device.titles(web).equals(Arrays.asList(browser)));
	}

	@Test
	public void wallpaperHelpInquiryAndAboutOpenTheirScreens() {
		ActivityController<MainActivity> main = startMain();
		ContentsAdapter apps = Device.adapter(main.get(), AppAdapter.class);
		ActivityController<SettingActivity> settings = openSettings(main);
		PreferenceFragment fragment = fragment(settings);

		tap(fragment, R.string.key_change_wallpaper);
		// The wallpaper row starts a chooser that wraps an ACTION_SET_WALLPAPER intent and is
		// titled with the change_wallpaper text.
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals(context().getString(R.string.change_wallpaper), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		tap(fragment, R.string.key_link_help);
		Intent help = started();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(context().getString(R.string.url_help), help.getDataString());
		tap(fragment, R.string.key_link_inquiry);
		Intent inquiry = started();
		assertEquals(Intent.ACTION_SENDTO, inquiry.getAction());
		assertEquals(context().getString(R.string.url_inquiry), inquiry.getDataString());
		assertEquals(context().getString(R.string.inquiry), inquiry.getStringExtra(Intent.EXTRA_SUBJECT));
		tap(fragment, R.string.key_link_about);
		// The About screen is built from the intent the About row started.
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, started()).setup();

		assertEquals("Version 1.0 (1)", Device.text(about.get().findViewById(R.id.version)));
		assertFalse(Device.text(about.get().findViewById(R.id.copyright)).isEmpty());
		// The About screen's submit button opens the same help URL as the help row.
		about.get().findViewById(R.id.submit).performClick();
		Intent page = started();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(context().getString(R.string.url_help), page.getDataString());
		about.pause().stop().destroy();
		backToMain(settings, main);

		// Waits until the main screen's contents no longer hold the earlier app adapter, meaning
		// the contents were rebuilt after the return. The wallpaper flag stays false because the
		// chooser was only opened.
		Device.waitFor(() -> !main.get().getContentsFragment().adapters.contains(apps));
		assertFalse(Prefs.getBoolean(context(), R.string.key_was_changed_wallpaper));
	}

	@Test
	public void releasingAHiddenItemBringsItBack() {
		ActivityController<MainActivity> main = startMain();
		ContentsAdapter apps = Device.adapter(main.get(), AppAdapter.class);
		Contentable camera = (Contentable) apps.getItem(Device.titles(apps).indexOf("Camera"));
		// The positive answer of the hide confirmation hides Camera, which then leaves the app
		// card.
		new HideConfirmListener(main.get(), context(), camera).onClick(null, DialogInterface.BUTTON_POSITIVE);
		Device.waitFor(() -> !Device.titles(apps).contains("Camera"));
		ActivityController<SettingActivity> settings = openSettings(main);

		tap(fragment(settings), R.string.key_hidden_items);
		// Waits for the dialog titled hidden_items, because it appears only after its items have
		// loaded.
		Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& context().getString(R.string.hidden_items).equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Camera"), Arrays.asList(shadowOf(list).getItems()));
		// Clicking the one entry opens a removal confirmation naming Camera; confirming leaves no
		// hidden items, which the not_exist toast reports.
		shadowOf(list).clickOnItem(0);
		idle();
		assertEquals(context().getString(R.string.confirm_remove, "Camera"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		Device.waitFor(() -> string(R.string.not_exist, R.string.hides).equals(Device.lastToast()));

		backToMain(settings, main);

		Device.waitFor(() -> Device.titles(Device.adapter(main.get(), AppAdapter.class)).contains("Camera"));
		// With the database closed, deleting an empty Hide cannot succeed, and the listener shows
		// the failed-remove toast.
		DatabaseHelper.getInstance(context()).close();
		new HideDeleteListener(context(), new Hide(), main.get()).onClick(null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast(string(R.string.failed, R.string.remove)));
	}

	@Test
	public void unpaidUpgradeFailsAndKeepsTheGatedEntriesClosedUntilAPurchaseGoesThrough() throws Exception {
		// No main screen runs in this test, so the default cards layout is created here; the check
		// that key_cards_layout has no "shortcut" depends on it.
		CardManager.createDefaultCardsLayout(context());
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		idle();
		PreferenceFragment fragment = fragment(settings);
		assertEquals(string(R.string.can, R.string.upgrade), preference(fragment, R.string.key_full_version).getSummary());
		assertFalse(preference(fragment, R.string.key_tap_action_web).isEnabled());
		assertFalse(preference(fragment, R.string.key_tap_action_contact).isEnabled());
		assertFalse(preference(fragment, R.string.key_layout_type_shortcut).isEnabled());

		// Confirming the upgrade with nothing owned fails, and the upgrade flag stays false.
		tap(fragment, R.string.key_full_version);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(string(R.string.failed, R.string.upgrade), Device.lastToast());
		assertFalse(Prefs.getBoolean(context(), R.string.key_upgraded_full));
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		// The web tap action row is disabled, so tapping it opens no new dialog and the latest
		// dialog is still the upgrade one.
		tap(fragment, R.string.key_tap_action_web);
		assertSame(upgrade, ShadowAlertDialog.getLatestAlertDialog());

		// Turning on the shortcut card without the full version shows a toast, leaves the switch
		// and layout unchanged, and opens a new upgrade dialog.
		tap(fragment, R.string.key_enable_card_shortcut);
		assertEquals(context().getString(R.string.full_version_available), Device.lastToast());
		assertFalse(((TwoStatePreference) preference(fragment, R.string.key_enable_card_shortcut)).isChecked());
		assertFalse(Prefs.getBoolean(context(), R.string.key_enable_card_shortcut));
		assertFalse(Prefs.getString(context(), R.string.key_cards_layout).contains("shortcut"));
		assertNotSame(upgrade, ShadowAlertDialog.getLatestAlertDialog());

		// Once "item_full" is owned, confirming that new dialog completes the upgrade, sets the
		// flag and finishes the settings screen.
		BillingClient.setOwnedForTest("item_full");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(string(R.string.completed, R.string.upgrade), Device.lastToast());
		assertTrue(Prefs.getBoolean(context(), R.string.key_upgraded_full));
		assertTrue(settings.get().isFinishing());
	}

	@Test
	public void anOwnedFullVersionOpensTheWebTapActionThatWebSearchesUse() {
		// Owning "item_full" before settings opens makes it record the upgrade, disable the
		// full-version row with the upgraded summary, and enable the gated rows.
		BillingClient.setOwnedForTest("item_full");
		ActivityController<MainActivity> main = startMain();
		ActivityController<SettingActivity> settings = openSettings(main);
		PreferenceFragment fragment = fragment(settings);
		Preference full = preference(fragment, R.string.key_full_version);
		assertFalse(full.isEnabled());
		assertEquals(context().getString(R.string.upgraded), full.getSummary());
		assertTrue(Prefs.getBoolean(context(), R.string.key_upgraded_full));
		assertTrue(preference(fragment, R.string.key_tap_action_contact).isEnabled());

		// Choosing Google search as the web tap action makes a tapped web result open Google's
		// search URL with the query as q.
		choose(fragment, R.string.key_tap_action_web, R.string.value_google_search);
		backToMain(settings, main);
		ContentsAdapter web = Device.adapter(main.get(), WebAdapter.class);
		main.get().getSearchView().setQuery("ab", false);
		Device.waitFor(() -> Device.titles(web).contains("ab"));
		tapItem(main.get(), web, "ab");

		assertEquals("https://www.google.com/search?q=ab", shadowOf(main.get()).getNextStartedActivity().getDataString());
	}

	private static View picker(ActivityController<ColorsActivity> colours) {
		// The colour screen's picker fragment is found by its "colorsFragment" tag.
		return colours.get().getFragmentManager().findFragmentByTag("colorsFragment").getView();
	}

	/**
	 * Sets the bar's progress in code; the tests then read the sample colour, so they depend on
	 * this change reaching the picker like a drag.
	 */
	private static void slide(View picker, int bar, int progress) {
		((SeekBar) picker.findViewById(bar)).setProgress(progress);
	}

	@Test
	public void manualColoursPickedOnTheColourScreenRecolourTheMainScreen() {
		ActivityController<MainActivity> main = startMain();
		ActivityController<SettingActivity> settings = openSettings(main);
		// Manual colour rows are disabled until the auto-colours switch is tapped.
		assertFalse(preference(fragment(settings), R.string.key_manual_background_color).isEnabled());
		tap(fragment(settings), R.string.key_auto_colors);
		assertTrue(preference(fragment(settings), R.string.key_manual_background_color).isEnabled());
		assertTrue(preference(fragment(settings), R.string.key_manual_card_background_begin_color).isEnabled());
		backToMain(settings, main);

		settings = openSettings(main);
		tap(fragment(settings), R.string.key_manual_background_color);
		Intent intent = started();
		// The colour screen receives the preference key's resource id under "key".
		assertEquals(R.string.key_manual_background_color, intent.getIntExtra("key", 0));
		ActivityController<ColorsActivity> colours = Robolectric.buildActivity(ColorsActivity.class, intent).setup();
		idle();
		assertEquals(context().getString(R.string.title_manual_background_color), colours.get().getActionBar().getTitle().toString());
		View picker = picker(colours);
		// Alpha is set to 255 first, so grid item 4 gives the opaque 0xFFF44336; setting red to
		// 0x10 replaces only the red byte, giving 0xFF104336, and the red label shows it in
		// decimal as "16".
		slide(picker, R.id.bar_alpha, 255);
		((GridView) picker.findViewById(R.id.grid)).performItemClick(null, 4, 4);
		ImageView sample = (ImageView) picker.findViewById(R.id.sample);
		assertEquals(0xFFF44336, ((ColorDrawable) sample.getDrawable()).getColor());
		slide(picker, R.id.bar_red, 0x10);
		assertEquals(0xFF104336, ((ColorDrawable) sample.getDrawable()).getColor());
		assertEquals("16", Device.text(picker.findViewById(R.id.bar_red_sample)));
		// OK stores the picked colour under the key from the intent and finishes the screen.
		shadowOf(colours.get()).clickMenuItem(R.id.action_ok);
		assertEquals(0xFF104336, Prefs.getInt(context(), R.string.key_manual_background_color, 0));
		assertTrue(colours.get().isFinishing());

		// A second colour screen is cancelled after red is moved to 0x20, and the stored colour
		// stays 0xFF104336.
		ActivityController<ColorsActivity> cancelled = Robolectric.buildActivity(ColorsActivity.class, intent).setup();
		idle();
		slide(picker(cancelled), R.id.bar_red, 0x20);
		shadowOf(cancelled.get()).clickMenuItem(R.id.action_cancel);
		assertTrue(cancelled.get().isFinishing());
		assertEquals(0xFF104336, Prefs.getInt(context(), R.string.key_manual_background_color, 0));
		backToMain(settings, main);

		// The main window's background uses the stored manual colour once main resumes.
		assertEquals(0xFF104336, ((ColorDrawable) main.get().getWindow().getDecorView().getBackground()).getColor());
	}

	@Test
	public void theColourBeingPickedSurvivesARotation() {
		// The intent is built directly with the card-begin colour key and the title "Cards".
		Intent intent = new Intent(context(), ColorsActivity.class)
				.putExtra("key", R.string.key_manual_card_background_begin_color).putExtra("title", "Cards");
		ActivityController<ColorsActivity> colours = Robolectric.buildActivity(ColorsActivity.class, intent).setup();
		idle();
		// Bars set to alpha FF, red 40, green 50 and blue 60 give 0xFF405060, the first colour of
		// the sample card's gradient.
		slide(picker(colours), R.id.bar_alpha, 0xFF);
		slide(picker(colours), R.id.bar_red, 0x40);
		slide(picker(colours), R.id.bar_green, 0x50);
		slide(picker(colours), R.id.bar_blue, 0x60);
		View card = picker(colours).findViewById(R.id.sample_card);
		assertEquals(0xFF405060, ((GradientDrawable) card.getBackground()).getColors()[0]);

		// After recreate, the new picker fragment still reports 0xFF405060, and OK stores it under
		// the card-begin key.
		colours.recreate();
		idle();
		assertEquals(0xFF405060, ((ColorPickerFragment) colours.get().getFragmentManager()
				.findFragmentByTag("colorsFragment")).getCurrentColor());
		shadowOf(colours.get()).clickMenuItem(R.id.action_ok);
		assertEquals(0xFF405060, Prefs.getInt(context(), R.string.key_manual_card_background_begin_color, 0));
	}
}
