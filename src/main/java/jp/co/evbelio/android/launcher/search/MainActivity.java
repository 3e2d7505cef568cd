/*
 * Keeps the search screen's query, tab index and keyboard state consistent across recreation,
 * settings screens and keyboard changes. The search view in the action bar is built in
 * onCreateOptionsMenu and restyled through framework view ids. The keyboard state lives both in
 * keyboardShown and in the DetectableKeyboardLayout flag, and the toggle methods update both.
 * Other screens set Prefs change flags, which onResume reads to decide what to reload or redraw.
 * Results come back under request codes 1 for voice input, 0 for the tutorial, and 2 to 4 for
 * shortcuts.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.evbelio.android.launcher.search.util.ImageViewRegistry;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.MemoryCache;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.model.ShortcutAccessor;

/**
 * Main search screen. On first run it hands off to the tutorial (request 0); otherwise it shows
 * the tagged ContentsFragment. Once the contents show, it watches for package changes.
 */
public class MainActivity extends Activity {

	/**
	 * Registered and unregistered through the application context, so it is not tied to one
	 * activity's context.
	 */
	private BroadcastReceiver packageReceiver;
	private boolean keyboardShown;
	/**
	 * When true, the query survives onStop and is saved in onSaveInstanceState even if
	 * key_hold_search_text is off; onResume resets it to false, so it lasts only until the next
	 * resume.
	 */
	private boolean keepQuery;

	/**
	 * A daemon timer that drives the one-time blink of the search icon started in
	 * onWindowFocusChanged.
	 */
	Timer blinkTimer;

	MenuItem searchMenuItem;
	SearchView searchView;
	private int tabIndex;
	/**
	 * Current search text; it is restored from saved state, set by voice results and emptied by
	 * the back key.
	 */
	String query;

	boolean started;
	/**
	 * The back key refreshes the contents adapters only while this is true.
	 */
	boolean contentsReady;

	private TimerTask createBlinkTask(Drawable icon, int blinkColor) {
		return new IconFadeTask(this, icon, blinkColor);
	}

	/** パッケージ監視用のBroadcastReceiverを登録します.*/
	private void registerPackageReceiver(Context context) {
		// Any earlier receiver is unregistered first, so repeated calls (onCreate and then a
		// tutorial result) do not leave two receivers registered.
		unregisterPackageReceiver(getApplicationContext());

		packageReceiver = new PackageChangeReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry "package:" data URIs, and the filter must name that scheme or
		// they will not match.
		filter.addDataScheme("package");
		context.registerReceiver(packageReceiver, filter);
	}

	private void showContentsFragment(Bundle savedInstanceState) {
		FragmentManager manager = getFragmentManager();

		// query の復元
		if (savedInstanceState != null) {
			Logger.debug("MainActivity", "restore");
			query = savedInstanceState.getString("query");
		} else {
			Logger.debug("MainActivity", "add");
			// The default home check runs only on a fresh start, not on restore, and only if the
			// user has not turned it off.
			if (!Prefs.getBoolean(getApplicationContext(), R.string.key_no_check_default_home)) {
				DefaultLauncherChecker.checkDefaultHome(this);
			}
		}

		ContentsFragment contentsFragment = (ContentsFragment)manager
				.findFragmentByTag("contentsFragment");
		// After recreation the FragmentManager already holds the restored fragment, so it is added
		// only when missing, which avoids duplicates.
		if (contentsFragment == null) {
			manager.beginTransaction().add(R.id.container,
					new ContentsFragment(), "contentsFragment").commit();
		}
	}

	/** 検索ボタンを設定します.*/
	private void setupSearchView(Menu menu) {
		SearchableInfo info = ((SearchManager)getSystemService(SEARCH_SERVICE))
				.getSearchableInfo(getComponentName());

		searchMenuItem = menu.findItem(R.id.action_search);
		if (searchMenuItem == null) {
			return;
		}

		Context context = getApplicationContext();
		searchMenuItem.setOnActionExpandListener(new SearchExpandListener(this, context));

		searchView = (SearchView)searchMenuItem.getActionView();
		if (searchView == null) {
			return;
		}

		// The keyboard is brought up if it was shown before recreation or if the startup
		// preference is on; otherwise the search view starts collapsed.
		keyboardShown = keyboardShown || Prefs.getBoolean(context, R.string.key_show_keyboard_at_startup, false);
		if (keyboardShown) {
			showKeyboard();
		} else {
			searchMenuItem.collapseActionView();
		}

		// query may be null here on a fresh start or when no query was saved.
		searchView.setQuery(query, false);
		searchView.setQueryHint(getString(R.string.search));
		searchView.setSearchableInfo(info);
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(false);
		searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN
				| EditorInfo.IME_ACTION_GO);
		searchView.setOnQueryTextListener(new SearchQueryListener(this));
		searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));

		// 背景を変更
		Resources resources = getResources();
		// getIdentifier returns 0 when the framework lacks the id, so each restyling step below is
		// skipped on its own rather than failing.
		int searchPlateId = resources.getIdentifier("android:id/search_plate", null, null);
		if (searchPlateId != 0) {
			searchView.findViewById(searchPlateId)
					.setBackgroundResource(R.drawable.main_header_text_background);
		}

		// 検索アイコンを非表示
		int searchKeyId = resources.getIdentifier("android:id/search_mag_icon", null, null);
		if (searchKeyId != 0) {
			((ImageView)searchView.findViewById(searchKeyId))
					.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		}

		// 検索文字の色やサイズを変更
		int searchSrcTextId = resources.getIdentifier("android:id/search_src_text", null, null);
		if (searchSrcTextId != 0) {
			EditText editText = ((EditText)searchView.findViewById(searchSrcTextId));
			editText.setHintTextColor(resources.getColor(R.color.main_search_query_hint));
			editText.setTextColor(resources.getColor(R.color.main_text_search_query));
			// COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels; any
			// scaled unit would scale the size a second time.
			editText.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.main_search_query_text_size));
		}

		// 閉じるボタンの画像を変更
		int searchKeyCloseId = resources.getIdentifier("android:id/search_close_btn", null, null);
		if (searchKeyCloseId != 0) {
			ImageView closeButton = ((ImageView)searchView.findViewById(searchKeyCloseId));
			closeButton.setImageResource(R.drawable.ic_close_in_search_query);
			closeButton.setBackgroundResource(R.drawable.item_background);
		}
	}

	/** パッケージ監視用のBroadcastReceiverを登録解除します.*/
	private void unregisterPackageReceiver(Context context) {
		// Does nothing until a receiver has been created.
		if (packageReceiver != null) {
			context.unregisterReceiver(packageReceiver);
		}
	}

	/** キーボードを表示します. */
	private void showKeyboard() {
		if (searchView == null) {
			return;
		}

		// Expansion is posted to the decor view 100 ms later instead of being run at once.
		getWindow().getDecorView().postDelayed(new ExpandActionViewRunnable(this), 100);
	}

	/** キーボード関連の View(キーボードを表示/非表示するボタン)を更新します. */
	private void updateKeyboardViews() {
		setKeyboardViewsVisibility(findViewById(R.id.action_keyboard_show), findViewById(R.id.action_keyboard_hide));
	}

	/** アクションバーに検索文字列をタイトルとして表示します.*/
	final void updateTitle() {
		ActionBar bar = getActionBar();
		if (bar == null) {
			return;
		}

		// Three spaces pad the query in the title; a null query gives an empty title.
		bar.setTitle(query == null ? "" : ("   " + query));
	}

	/** アクションバーのタイトル表示をクリアします.*/
	final void clearTitle() {
		ActionBar bar = getActionBar();
		if (bar == null) {
			return;
		}

		bar.setTitle("");
	}

	public SearchView getSearchView() {
		return searchView;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/** キーボードの表示状態に以下の表示切り替えを行います.
	 * 「キーボードを表示」のアクションアイコン
	 * 「キーボードを非表示」のアクションアイコン*/
	public void setKeyboardViewsVisibility(View keyboardShownView, View keyboardHiddenView) {
		// Exactly one of the two views is visible: while the keyboard is shown, the "show" button
		// is GONE and the "hide" button is VISIBLE, and the reverse when it is hidden.
		keyboardShownView.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
		keyboardHiddenView.setVisibility(!keyboardShown ? View.GONE : View.VISIBLE);
	}

	public void setKeepQuery(boolean keepQuery) {
		this.keepQuery = keepQuery;
	}

	/** 検索文字列を取得します.
	 * @return 検索文字列*/
	public String getQuery() {
		return query;
	}

	/** キーボードの表示状態を設定します.
	 * @param shown 表示状態の場合は true, 非表示状態の場合は false */
	public void setShownKeyboard(boolean shown) {
		Logger.debug("MainActivity", "set shown keyboard:" + shown);

		// The field changes before the buttons are refreshed, because updateKeyboardViews reads
		// keyboardShown.
		keyboardShown = shown;
		updateKeyboardViews();
	}

	/** 選択中のタブのインデックスを取得します.
	 * @return タブのインデックス*/
	public int getTabIndex() {
		return tabIndex;
	}

	public boolean isKeepQuery() {
		return keepQuery;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.debug("MainActivity", event);

		final int keyCode = event.getKeyCode();
		// Back is always consumed by returning true, so it never reaches the default handling;
		// with a query it only clears the query, the title and, once contents are ready, the list.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!TextUtils.isEmpty(query)) {
				query = "";
				searchView.setQuery("", false);
				clearTitle();

				if (contentsReady) {
					ContentsFragment contentsFragment = getContentsFragment();
					if (contentsFragment != null) {
						// Refreshing with an empty string shows the contents again without a
						// filter.
						contentsFragment.refreshAdapters(getApplicationContext(), "", null, true);
					}
				}
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/** 表示中の {@code ContentsFragment} を取得します.*/
	public ContentsFragment getContentsFragment() {
		return (ContentsFragment)getFragmentManager().findFragmentByTag("contentsFragment");
	}

	/** キーボードの表示・非表示をトグルします. */
	public void toggleKeyboard() {
		if (searchMenuItem == null) {
			return;
		}

		DetectableKeyboardLayout keyboardLayout = (DetectableKeyboardLayout)findViewById(R.id.keyboard_event_layout);
		Logger.debug("MainActivity", "switch:" + keyboardLayout.isShownKeyboard() + searchMenuItem.isActionViewExpanded());

		// Either the layout's flag or an expanded search item counts as shown. Setting the layout
		// flag by hand keeps its later onMeasure changes in step with this toggle.
		if (keyboardLayout.isShownKeyboard() || searchMenuItem.isActionViewExpanded()) {
			keyboardLayout.setShownKeyboard(false);
			searchMenuItem.collapseActionView();
		} else {
			keyboardLayout.setShownKeyboard(true);
			searchMenuItem.expandActionView();
		}
	}

	public void hideKeyboard() {
		if (searchMenuItem == null) {
			return;
		}

		DetectableKeyboardLayout keyboardLayout = (DetectableKeyboardLayout)findViewById(R.id.keyboard_event_layout);
		Logger.debug("MainActivity", "switch:" + keyboardLayout.isShownKeyboard() + searchMenuItem.isActionViewExpanded());

		if (keyboardLayout.isShownKeyboard() || searchMenuItem.isActionViewExpanded()) {
			keyboardLayout.setShownKeyboard(false);
			searchMenuItem.collapseActionView();
		}
	}

	public boolean isKeyboardShown() {
		return keyboardShown;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("MainActivity", "request:" + requestCode + " result:" + resultCode + " data:" + data);

		super.onActivityResult(requestCode, resultCode, data);

		// Voice input (1) takes only the first recognized string as the query and also sets the
		// title.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (results == null || results.size() == 0) {
					return;
				}

				if (searchView != null) {
					query = results.get(0);
					searchView.setQuery(query, false);
					updateTitle();
				}
			}
		} else if (requestCode == 0) {
			long initializedAt = Prefs.getLong(getApplicationContext(), R.string.key_initialized_at);
			// A nonzero value means the tutorial has finished. Passing null takes the fresh-start
			// path, including the default home check. If it is still 0 the screen stays empty and
			// no receiver is registered.
			if (initializedAt != 0) {
				showContentsFragment(null);
				registerPackageReceiver(getApplicationContext());
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// Shortcut results are passed on only when the result is OK.
				ShortcutAccessor.join(this, data);
			}
		} else if (requestCode == 3
				|| requestCode == 4) {
			if (resultCode == Activity.RESULT_OK) {
				// The request code is passed along so that add can tell request 3 from request 4.
				ShortcutAccessor.add(this, data, requestCode);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("MainActivity");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		Context context = getApplicationContext();
		// 0 means not yet initialized; in that case the saved keyboard state and tab index are not
		// restored, and contents wait for the tutorial result.
		if (Prefs.getLong(context, R.string.key_initialized_at) == 0) {
			startActivityForResult(new Intent(this, TutorialActivity.class), 0);
		} else {
			showContentsFragment(savedInstanceState);
			// Without saved state, the keyboard starts hidden and the first tab is selected.
			keyboardShown = savedInstanceState == null ? false : savedInstanceState.getBoolean("keyboard");
			tabIndex = savedInstanceState == null ? 0 : savedInstanceState.getInt("tabIndex");

			registerPackageReceiver(context);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.debug("MainActivity");

		getMenuInflater().inflate(R.menu.main, menu);

		ActionBar bar = getActionBar();
		if (bar != null) {
			// An empty ColorDrawable as the icon leaves no visible home icon.
			bar.setIcon(new ColorDrawable());
			bar.setDisplayShowTitleEnabled(true);
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayHomeAsUpEnabled(false);

			// Without an action bar the search view is never set up, searchMenuItem stays null and
			// the keyboard toggles return early.
			setupSearchView(menu);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		Logger.debug("MainActivity");

		super.onDestroy();

		unregisterPackageReceiver(getApplicationContext());
	}

	@Override
	public void onLowMemory() {
		Logger.debug("MainActivity");

		super.onLowMemory();

		// Clears the shared MemoryCache instance, not only this activity's data.
		MemoryCache.getInstance().clearCache();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.debug("MainActivity");

		// The item goes to the default handling only when ActionMenuManager reports that it did
		// not handle it.
		return ActionMenuManager.handleActionMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		Logger.debug("MainActivity");

		super.onPause();
		// The ImageViewRegistry instance is emptied on every pause.
		ImageViewRegistry.getInstance().clear();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.debug("MainActivity", "task id:" + getTaskId());

		Context context = getApplicationContext();
		// Only the first set change flag, checked in this order, is handled and cleared on a given
		// resume. For example, after a color change only key_was_changed_colors is set, so the
		// view is redrawn with updateView.
		if (Prefs.getBoolean(context, R.string.key_is_something_up)) {
			Prefs.putBoolean(context, R.string.key_is_something_up, false);

			ContentsFragment fragment = getContentsFragment();
			if (fragment == null) {
				return;
			}

			// 変更のあった項目のフラグを false に戻して表示を更新する
			if (Prefs.getBoolean(context, R.string.key_was_changed_package)) {

				Prefs.putBoolean(context, R.string.key_was_changed_package, false);
				// A package change reloads with false, a display change with true.
				fragment.restartContentsLoader(false);

			} else if (Prefs.getBoolean(context, R.string.key_was_changed_display)) {

				Prefs.putBoolean(context, R.string.key_was_changed_display, false);
				fragment.restartContentsLoader(true);

			} else if (Prefs.getBoolean(context, R.string.key_was_changed_layout)) {

				Prefs.putBoolean(context, R.string.key_was_changed_layout, false);

				// A layout change returns to the first tab before the view is rebuilt.
				tabIndex = 0;
				fragment.updateView();

			} else if (Prefs.getBoolean(context, R.string.key_was_changed_tag)) {

				Prefs.putBoolean(context, R.string.key_was_changed_tag, false);
				fragment.restartContentsLoader(false);

			} else if (Prefs.getBoolean(context, R.string.key_was_changed_wallpaper)) {

				Prefs.putBoolean(context, R.string.key_was_changed_wallpaper, false);

				// A wallpaper change calls loadContents instead of restarting the loader.
				fragment.loadContents();

			} else if (Prefs.getBoolean(context, R.string.key_was_changed_colors)) {

				Prefs.putBoolean(context, R.string.key_was_changed_colors, false);
				fragment.updateView();

			}
		}

		// keepQuery applies only to the stop and save that happen before this resume.
		keepQuery = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug("MainActivity");

		if (searchView != null && searchView.getQuery() != null) {
			boolean holdQuery = Prefs.getBoolean(getApplicationContext(), R.string.key_hold_search_text);
			// The query is saved only when keepQuery or key_hold_search_text is set; otherwise a
			// recreated activity starts with a null query.
			if (keepQuery || holdQuery) {
				outState.putString("query", searchView.getQuery().toString());
			}
		}

		// Both are always saved and read back in onCreate, using the defaults false and 0 when
		// there is no saved state.
		outState.putBoolean("keyboard", keyboardShown);
		outState.putInt("tabIndex", tabIndex);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		Logger.debug("MainActivity");

		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);

		// 検索フォーカス制御
		// 起動時にキーボードを表示する設定がONの場合は自動的に検索にフォーカスする
		// 再起動時(オリエンテーションの変更など)に keyboardShown を確認しキーボードが表示されていれば、同じように再度表示する
		Context context = getApplicationContext();
		if (keyboardShown || Prefs.getBoolean(context, R.string.key_show_keyboard_at_startup)) {
			showKeyboard();
		}
	}

	@Override
	protected void onStop() {
		Logger.debug("MainActivity");

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

		Context context = getApplicationContext();

		// 検索文字列を保持しない場合はクリアする
		if (!keepQuery && !Prefs.getBoolean(context, R.string.key_hold_search_text)) {
			if (searchView != null) {
				searchView.setQuery("", false);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		Context context = getApplicationContext();
		if (context == null) {
			return;
		}

		// The blink is done at most once: the flag is set before the menu item is checked, so it
		// is not tried again even when no icon exists yet.
		if (Prefs.getBoolean(context, R.string.key_was_blinked_icon)) {
			return;
		}

		Prefs.putBoolean(context, R.string.key_was_blinked_icon, true);

		if (searchMenuItem == null) {
			return;
		}

		Drawable icon = searchMenuItem.getIcon();
		if (icon == null) {
			return;
		}

		int blinkColor = getApplicationContext().getResources()
				.getColor(R.color.main_action_bar_item_blink);
		blinkTimer = new Timer(true);
		// The timer is a daemon (true), so it does not keep the process alive; the task runs at
		// once and then every 33 ms, about 30 times a second.
		blinkTimer.schedule(createBlinkTask(icon, blinkColor), 0, 33L);
	}

}
