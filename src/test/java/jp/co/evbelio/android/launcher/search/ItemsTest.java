/*
 * Exercises the main screen after a completed first run: tapping rows and reading the activity
 * each one starts, switching and recreating tabs, the long-press balloon and its confirm dialogs,
 * the keyboard buttons and the one-time icon blink, and dragging cards between the tab strip and
 * the content area. start installs the apps, launches MainActivity, goes through the tutorial and
 * waits for the cards, and it keeps the controller so tests can recreate the activity or change
 * its window focus. The helpers find a card's list by the class of its adapter and scroll a row
 * into view by its title. They empty the queue of started activities before each tap or press, so
 * the intent they return comes from that action. counts reads the use count stored for each key in
 * the History table.
 */
package jp.co.evbelio.android.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.evbelio.android.launcher.search.adapter.AppAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContactAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.PlaceAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ShortcutAdapter;
import jp.co.evbelio.android.launcher.search.adapter.WebAdapter;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Hide;
import jp.co.evbelio.android.launcher.search.model.History;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;
import jp.co.evbelio.android.launcher.search.util.MemoryCache;
import jp.co.evbelio.android.launcher.search.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

	/**
	 * Controller of the activity made by start; tests use it to recreate the activity or to send
	 * window focus changes.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void forgetTheLastDatabases() throws Exception {
		Device.forgetDatabases();
	}

	@After
	public void letBackgroundWorkEnd() {
		Device.letBackgroundWorkEnd();
	}

	@Test
	public void tappingARowOpensItAndCountsItsUse() throws Exception {
		MainActivity main = start("Aardvark", "Abacus", "Acorn");
		String acorn = item(main, AppAdapter.class, "Acorn").getKey();
		// A row rebound to an item whose icon is cached keeps that icon when the item it showed before loads its icon late.
		ContentsAdapter apps = Device.adapter(main, AppAdapter.class);
		TextView row = (TextView) row(main, AppAdapter.class, "Aardvark");
		Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Evicting everything first leaves Acorn's bitmap as the only cached icon.
		MemoryCache.getInstance().getCache().evictAll();
		MemoryCache.getInstance().getCache().put(acorn, cached);
		// Holding the ContentsAdapter class lock runs both getView calls back to back, with no
		// other code that locks that class running in between; the row is bound to Aardvark and
		// then reused for Acorn.
		synchronized (ContentsAdapter.class) {
			apps.getView(Device.titles(apps).indexOf("Aardvark"), row, list(main, AppAdapter.class));
			apps.getView(Device.titles(apps).indexOf("Acorn"), row, list(main, AppAdapter.class));
		}
		Device.settle(300L);
		// Compound drawables come in the order left, top, right, bottom; the icon is read from the
		// top slot if set, otherwise from the left.
		Drawable shown = row.getCompoundDrawables()[1] != null ? row.getCompoundDrawables()[1] : row.getCompoundDrawables()[0];
		// The rebound row must show the very bitmap put in the cache.
		assertTrue(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == cached);
		// Accounts is not one of the installed apps, yet it appears in the app card; tapping it
		// starts the add-account settings action.
		String accounts = item(main, AppAdapter.class, "Accounts").getKey();
		assertEquals(new ComponentName("com.example.acorn", "com.example.acorn.MainActivity"),
				tap(main, AppAdapter.class, "Acorn").getComponent());
		assertEquals(Settings.ACTION_ADD_ACCOUNT, tap(main, AppAdapter.class, "Accounts").getAction());
		// With no query typed, the web search row opens the search URL with an empty q.
		assertEquals("https://duckduckgo.com/?q=", data(tap(main, WebAdapter.class, main.getString(R.string.search_browser))));
		// Typing a query adds a store search row to the app card and a row for the text itself to
		// the web card.
		query(main, "pizza");
		assertEquals("market://search?q=pizza&c=apps",
				data(tap(main, AppAdapter.class, main.getString(R.string.store_search, "pizza"))));
		assertEquals("https://duckduckgo.com/?q=pizza", data(tap(main, WebAdapter.class, "pizza")));
		selectTab(main, 1);
		assertEquals("geo:0,0?q=pizza", data(tap(main, PlaceAdapter.class, "pizza")));
		// Back collapses the search, so the place card again shows its map row with an empty
		// query.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("geo:0,0?q=", data(tap(main, PlaceAdapter.class, main.getString(R.string.show_map))));
		// The searched words come back as history rows, which search again.
		assertEquals("geo:0,0?q=pizza", data(tap(main, PlaceAdapter.class, "pizza")));
		assertEquals("https://duckduckgo.com/?q=pizza", data(tap(main, WebAdapter.class, "pizza")));
		selectTab(main, 2);
		assertEquals(ContactsContract.Contacts.CONTENT_URI,
				tap(main, ContactAdapter.class, main.getString(R.string.show_list)).getData());

		// History is counted per card under the keys shown here: pizza was tapped twice in the web
		// card and twice in the place card, once as a query and once as a history row, giving 2
		// each; each app tap counts 1 under the item's key.
		Device.waitFor(() -> Integer.valueOf(2).equals(counts().get("WebHistorypizza")));
		assertEquals(Integer.valueOf(2), counts().get("PlaceHistorypizza"));
		assertEquals(Integer.valueOf(1), counts().get(acorn));
		assertEquals(Integer.valueOf(1), counts().get(accounts));
		selectTab(main, 0);
		// With one use each, Accounts and Acorn now sit ahead of the unused Aardvark and Abacus.
		assertEquals(Arrays.asList("Accounts", "Acorn"), Device.titles(Device.adapter(main, AppAdapter.class)).subList(0, 2));
	}

	@Test
	public void tappingATabShowsItsCardAndTheTabSurvivesRecreation() {
		MainActivity main = start("Aardvark");
		// The tab card opens on its first tab, the app card.
		assertSame(AppAdapter.class, content(main).getClass());
		Object web = Device.adapter(main, WebAdapter.class).getItem(0);
		selectTab(main, 1);
		assertSame(PlaceAdapter.class, content(main).getClass());
		Device.waitFor(() -> Device.titles(content(main)).contains(main.getString(R.string.show_map)));
		// adapters holds the web card and then the adapter of the tab now shown; switching tabs
		// keeps the very same web item object.
		assertEquals(Arrays.asList(Device.adapter(main, WebAdapter.class), content(main)), main.getContentsFragment().adapters);
		assertSame(web, Device.adapter(main, WebAdapter.class).getItem(0));

		// Recreation restores the selected tab, index 1, rather than the first.
		MainActivity recreated = controller.recreate().get();
		Device.contents(recreated);
		assertSame(PlaceAdapter.class, content(recreated).getClass());
		assertEquals(1, recreated.getTabIndex());

		// Recreated before its contents have loaded, the screen still loads them.
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are only queued here, so the activity is recreated before any of them
		// has run; the override is cleared right after.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<MainActivity> early = Device.launch().recreate();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Each held task then runs on its own thread, and its result reaches the recreated
		// activity.
		Device.runEach(held);
		Device.contents(early.get());
	}

	@Test
	public void theBalloonOffersTheButtonsOfTheItemsType() throws Exception {
		MainActivity main = start("Aardvark", "Abacus");
		// Recording com.android.vending as installer gives Aardvark the store button; the system
		// flag on Abacus leaves store and uninstall out of its balloon.
		main.getPackageManager().setInstallerPackageName("com.example.aardvark", "com.android.vending");
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo("com.example.abacus")
				.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		String info = main.getString(R.string.management), store = main.getString(R.string.store);
		String uninstall = main.getString(R.string.uninstall), hide = main.getString(R.string.hide);
		String share = main.getString(R.string.share), market = "https://play.google.com/store/apps/details?id=com.example.aardvark";

		assertEquals(Arrays.asList(info, store, uninstall, hide, share), balloon(main, AppAdapter.class, "Aardvark"));
		Intent details = press(main, info);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.aardvark", data(details));
		balloon(main, AppAdapter.class, "Aardvark");
		assertEquals(market, data(press(main, store)));
		balloon(main, AppAdapter.class, "Aardvark");
		Intent delete = press(main, uninstall);
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.aardvark", data(delete));
		balloon(main, AppAdapter.class, "Aardvark");
		Intent send = press(main, share);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text is the title, a space, then the store page URL.
		assertEquals("Aardvark " + market, send.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(Arrays.asList(info, hide, share), balloon(main, AppAdapter.class, "Abacus"));
		press(main, hide);
		// Hiding asks first; the positive button hides Abacus and stores a Hide row with its
		// title.
		confirm(main.getString(R.string.confirm_hide, "Abacus"), DialogInterface.BUTTON_POSITIVE);
		Device.waitFor(() -> !Device.titles(Device.adapter(main, AppAdapter.class)).contains("Abacus"));
		assertEquals("Abacus", DatabaseHelper.getInstance(main).getDao(Hide.class).queryForAll().get(0).title);

		assertEquals(Arrays.asList(hide), balloon(main, AppAdapter.class, "Accounts"));
		// The web search row opens no balloon, so no labels come back.
		assertEquals(Arrays.asList(), balloon(main, WebAdapter.class, main.getString(R.string.search_browser)));
		// With the full upgrade flag set, a tag button leads the balloon and starts TagsActivity
		// with the item as the taggable extra.
		Prefs.putBoolean(main, R.string.key_upgraded_full, true);
		assertEquals(main.getString(R.string.tag), balloon(main, AppAdapter.class, "Aardvark").get(0));
		Intent tags = press(main, main.getString(R.string.tag));
		assertEquals(TagsActivity.class.getName(), tags.getComponent().getClassName());
		assertEquals("Aardvark", ((Contentable) tags.getParcelableExtra("taggable")).getTitle());
	}

	@Test
	public void theBalloonRemovesUserShortcutsAndHistoryTexts() throws Exception {
		// Stores a layout before the first launch: the tab card holding only the app tab, then web
		// and shortcut lists at indexes 1 and 2, so a shortcut card is shown.
		Prefs.putString(Device.context(), R.string.key_cards_layout, "{\"tab\":{\"key\":\"tab\",\"type\":\"grid\","
				+ "\"weight\":1,\"index\":0,\"tabs\":[{\"key\":\"app\",\"type\":\"grid\",\"weight\":-1,\"index\":0}]},"
				+ "\"web\":{\"key\":\"web\",\"type\":\"list\",\"weight\":1,\"index\":1},"
				+ "\"shortcut\":{\"key\":\"shortcut\",\"type\":\"list\",\"weight\":1,\"index\":2}}");
		MainActivity main = start("Aardvark");
		String remove = main.getString(R.string.remove);
		// The add row asks for a shortcut activity with ACTION_PICK_ACTIVITY, for a result.
		tap(main, ShortcutAdapter.class, main.getString(R.string.add));
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setComponent(new ComponentName("com.example.dialer", "com.example.dialer.Shortcut")));
		// Returning a component makes the app start another activity for a result; its reply with
		// a name, an intent and an icon adds the Dial row.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Dial")
						.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_DIAL))
						.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertEquals(Intent.ACTION_DIAL, tap(main, ShortcutAdapter.class, "Dial").getAction());
		assertEquals(Arrays.asList(remove), balloon(main, ShortcutAdapter.class, "Dial"));
		press(main, remove);
		// Neutral on the remove dialog leads to a dialog that resets the whole shortcut card;
		// negative there cancels, so Dial is still listed for the next balloon.
		confirm(main.getString(R.string.confirm_remove, "Dial"), DialogInterface.BUTTON_NEUTRAL);
		confirm(main.getString(R.string.confirm_reset, main.getString(R.string.shortcut)), DialogInterface.BUTTON_NEGATIVE);
		balloon(main, ShortcutAdapter.class, "Dial");
		press(main, remove);
		// Positive removes just this row.
		confirm(main.getString(R.string.confirm_remove, "Dial"), DialogInterface.BUTTON_POSITIVE);
		Device.waitFor(() -> !Device.titles(Device.adapter(main, ShortcutAdapter.class)).contains("Dial"));

		query(main, "pizza");
		tap(main, WebAdapter.class, "pizza");
		// Back collapses the search, so the web card shows its history row for pizza once the
		// tap's history is stored.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.waitFor(() -> counts().containsKey("WebHistorypizza"));
		// A history row offers remove and share, and it shares its text followed by its search
		// URL.
		assertEquals(Arrays.asList(remove, main.getString(R.string.share)), balloon(main, WebAdapter.class, "pizza"));
		assertEquals("pizza https://duckduckgo.com/?q=pizza",
				press(main, main.getString(R.string.share)).getStringExtra(Intent.EXTRA_TEXT));
		balloon(main, WebAdapter.class, "pizza");
		press(main, remove);
		// Neutral leads to the reset dialog for the web history, which is declined the same way as
		// for shortcuts.
		confirm(main.getString(R.string.confirm_remove, "pizza"), DialogInterface.BUTTON_NEUTRAL);
		confirm(main.getString(R.string.confirm_reset_history, main.getString(R.string.history_web)),
				DialogInterface.BUTTON_NEGATIVE);
		balloon(main, WebAdapter.class, "pizza");
		press(main, remove);
		confirm(main.getString(R.string.confirm_remove, "pizza"), DialogInterface.BUTTON_POSITIVE);
		Device.waitFor(() -> !Device.titles(Device.adapter(main, WebAdapter.class)).contains("pizza"));
		// Removing the row also deletes its History count.
		assertFalse(counts().containsKey("WebHistorypizza"));
	}

	@Test
	public void theKeyboardButtonsOpenAndCloseTheSearchAndTheIconBlinksOnce() {
		MainActivity main = start("Aardvark");
		View show = main.findViewById(R.id.action_keyboard_show), hide = main.findViewById(R.id.action_keyboard_hide);
		// Only one of the two keyboard buttons is visible at a time; with the search collapsed,
		// show is the visible one.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(show.getVisibility(), hide.getVisibility()));
		show.performClick();
		Device.settle(200L);
		assertTrue(main.searchMenuItem.isActionViewExpanded());
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(show.getVisibility(), hide.getVisibility()));
		hide.performClick();
		Device.settle(200L);
		assertFalse(main.searchMenuItem.isActionViewExpanded());
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(show.getVisibility(), hide.getVisibility()));

		// The blink runs once: the first window focus stores the flag, and the icon gets a colour
		// filter while it blinks.
		assertFalse(Prefs.getBoolean(main, R.string.key_was_blinked_icon));
		controller.windowFocusChanged(true);
		assertTrue(Prefs.getBoolean(main, R.string.key_was_blinked_icon));
		Device.waitFor(() -> main.searchMenuItem.getIcon().getColorFilter() != null);
		// Opening the search during the blink shows the hint toast and drops the blink timer.
		show.performClick();
		Device.settle(200L);
		assertEquals(main.getString(R.string.search_from_here), Device.lastToast());
		assertNull(main.blinkTimer);
		// Losing focus and regaining it starts no new blink, because the flag is already stored.
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		assertNull(main.blinkTimer);
	}

	@Test
	public void draggingACardOntoTheTabsAndATabOntoTheRowRearrangesTheCards() throws Exception {
		MainActivity main = start("Aardvark");
		// The first card thumbnail is the drag handle; a touch down on it comes before the drag.
		View handle = ((ViewGroup) main.findViewById(R.id.card_thumbnails)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
		int icon = main.getResources().getDimensionPixelSize(R.dimen.card_item_tab_icon_height);
		// The drop point is 10 px in and 1.2 tab icon heights down within the tab strip's
		// grandparent; afterwards the layout holds only the tab card, with web as its second tab.
		drop(main, (View) main.findViewById(R.id.tabs).getParent().getParent(),
				((Thumbnail) handle.getTag()).getCardInfo(), 10f, icon * 1.2f);
		JSONObject layout = new JSONObject(Prefs.getString(main, R.string.key_cards_layout));
		assertEquals("[\"tab\"]", layout.names().toString());
		assertEquals(Arrays.asList("app", "web", "place", "contact"), keys(layout.getJSONObject("tab").getJSONArray("tabs")));
		AbsListView tabs = (AbsListView) main.findViewById(R.id.tabs);
		assertEquals(4, tabs.getCount());
		// Four tabs and a single card remain.
		assertEquals(1, main.getContentsFragment().adapters.size());

		// Long-pressing the web tab and dropping it near the top right of the content area makes
		// web a card of its own again, at index 1.
		tabs.getChildAt(1).performLongClick();
		View content = ((ViewGroup) main.findViewById(R.id.content)).getChildAt(0);
		drop(main, content, ((Thumbnail) tabs.getAdapter().getItem(1)).getCardInfo(), content.getWidth() - 10f, 10f);
		layout = new JSONObject(Prefs.getString(main, R.string.key_cards_layout));
		assertEquals(Arrays.asList("app", "place", "contact"), keys(layout.getJSONObject("tab").getJSONArray("tabs")));
		assertEquals(1, layout.getJSONObject("web").getInt("index"));
		assertEquals(2, main.getContentsFragment().adapters.size());
		Device.adapter(main, WebAdapter.class);
	}

	/**
	 * Reads each card object's key in array order.
	 */
	private static List<String> keys(JSONArray cards) throws Exception {
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < cards.length(); i++) {
			keys.add(cards.getJSONObject(i).getString("key"));
		}
		return keys;
	}

	/** Drops the card text at a point of the target view, the way the window hands a drag to its views. */
	private static void drop(MainActivity main, View target, String card, float x, float y) {
		// DragEvent coordinates are in window space, so the target's window location is added to
		// the point.
		int[] at = new int[2];
		target.getLocationInWindow(at);
		x += at[0];
		y += at[1];
		View root = main.getWindow().getDecorView();
		ClipData clip = ClipData.newPlainText("data", card);
		// The decor view hands STARTED, DROP and ENDED down to its children; only DROP carries the
		// clip with the card text, and ENDED reports the drop as accepted.
		root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, x, y, 0f, 0f, 0, null, clip.getDescription(), null, null, null, false));
		root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, x, y, 0f, 0f, 0, null, clip.getDescription(), clip, null, null, false));
		root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, x, y, 0f, 0f, 0, null, clip.getDescription(), null, null, null, true));
		Device.settle(300L);
	}

	/** Long-presses the row; returns the labels of the balloon it opens, none if it opens none. */
	private static List<String> balloon(MainActivity main, Class<?> type, String title) {
		View row = row(main, type, title);
		// A long press that opens no balloon leaves the latest popup unchanged, which is how an
		// empty label list is told apart.
		PopupWindow before = shadowOf(main.getApplication()).getLatestPopupWindow();
		row.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		List<String> labels = new ArrayList<String>();
		if (popup != before) {
			assertTrue(popup.isShowing());
			ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.items);
			for (int i = 0; i < items.getChildCount(); i++) {
				labels.add(Device.text(items.getChildAt(i)));
			}
		}
		return labels;
	}

	/** Presses a balloon button; returns the activity it starts, if any. */
	private static Intent press(MainActivity main, String label) {
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.items);
		// Emptying the queue of started activities makes the intent returned below the one this
		// press started, or null if it started none.
		while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
		}
		for (int i = 0; i < items.getChildCount(); i++) {
			if (label.equals(Device.text(items.getChildAt(i)))) {
				// Every button whose label matches is clicked.
				items.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing any button must close the balloon.
		assertFalse(popup.isShowing());
		return shadowOf(main.getApplication()).getNextStartedActivity();
	}

	private static void confirm(String message, int button) {
		// The dialog is checked by its message before the button is pressed, so a different dialog
		// fails the test.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainActivity start(String... apps) {
		Device.installApps(apps);
		controller = Device.launch();
		MainActivity main = controller.get();
		assertTrue(Device.goThroughTutorial(main));
		Device.contents(main);
		return main;
	}

	private static Map<String, Integer> counts() {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		try {
			// Maps each History key to its access count; an SQLException fails the test.
			for (History history : DatabaseHelper.getInstance(Device.context()).getDao(History.class).queryForAll()) {
				counts.put(history.key, history.accessCount);
			}
		} catch (java.sql.SQLException e) {
			throw new AssertionError(e);
		}
		return counts;
	}

	private static void query(MainActivity main, String text) {
		main.searchMenuItem.expandActionView();
		// Passing false sets the text without submitting it.
		main.getSearchView().setQuery(text, false);
	}

	private static String data(Intent intent) {
		return intent.getDataString();
	}

	private static void selectTab(MainActivity main, int position) {
		AbsListView tabs = (AbsListView) main.findViewById(R.id.tabs);
		// The position also serves as the row id.
		tabs.performItemClick(tabs.getChildAt(position), position, position);
		Device.settle(300L);
	}

	/** The adapter of the card shown in the tab card's content area. */
	private static ContentsAdapter content(MainActivity main) {
		// The first list found depth first under the content area is the card of the tab shown.
		List<AbsListView> lists = new ArrayList<AbsListView>();
		collect(main.findViewById(R.id.content), lists);
		return (ContentsAdapter) lists.get(0).getAdapter();
	}

	private static Contentable item(MainActivity main, Class<?> type, String title) {
		View row = row(main, type, title);
		// The row's parent is the card's list, and the row's position in it gives the item.
		AbsListView list = (AbsListView) row.getParent();
		return (Contentable) list.getItemAtPosition(list.getPositionForView(row));
	}

	/** Waits until the card shows the row, scrolled into view; returns the row's view. */
	private static View row(MainActivity main, Class<?> type, String title) {
		View[] row = new View[1];
		// Retried until the row is a child of the list: if the title is listed but scrolled off
		// screen, setSelection brings it on screen for the next try; for example, position 7 with
		// first visible position 4 is child 3.
		Device.waitFor(() -> {
			AbsListView list = list(main, type);
			int position = Device.titles((ContentsAdapter) list.getAdapter()).indexOf(title);
			row[0] = position < 0 ? null : list.getChildAt(position - list.getFirstVisiblePosition());
			if (position >= 0 && row[0] == null) {
				list.setSelection(position);
			}
			return row[0] != null;
		});
		return row[0];
	}

	private static Intent tap(MainActivity main, Class<?> type, String title) {
		View row = row(main, type, title);
		AbsListView list = (AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		// Emptying the queue first makes the returned intent the one this tap started, or null.
		while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
		}
		// The click goes through the list's item-click listener as a tap does, and idling the main
		// looper lets the started activity be recorded.
		list.performItemClick(row, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main.getApplication()).getNextStartedActivity();
	}

	private static AbsListView list(MainActivity main, Class<?> type) {
		List<AbsListView> lists = new ArrayList<AbsListView>();
		collect(main.getContentsFragment().getView(), lists);
		for (AbsListView list : lists) {
			// The class must match exactly, so a subclass of type is not found.
			if (list.getAdapter().getClass() == type) {
				return list;
			}
		}
		throw new AssertionError(type);
	}

	private static void collect(View view, List<AbsListView> lists) {
		// A list is collected but not searched inside; only other view groups are descended into.
		if (view instanceof AbsListView) {
			lists.add((AbsListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}
}
