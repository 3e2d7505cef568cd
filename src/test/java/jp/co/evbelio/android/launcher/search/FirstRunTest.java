/*
 * Runs MainActivity's first and later launches on an emulated device with Robolectric. On a first
 * run the activity starts the tutorial for a result. The tests page through the tutorial, hand its
 * result back through Device, then check the wallpaper, the shortcut rows in the database, the
 * cards, the tabs and the package receiver. Each test starts with the database helpers forgotten
 * and ends only when the app's background threads have stopped, so no test sees another test's
 * files or threads.
 */
package jp.co.evbelio.android.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.evbelio.android.launcher.search.adapter.AppAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.WebAdapter;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Indexed;
import jp.co.evbelio.android.launcher.search.model.Shortcut;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/** Each test is a new device: the database helpers must not keep the last one's files. */
	@Before
	public void forgetTheLastDatabases() throws Exception {
		Device.forgetDatabases();
	}

	@After
	public void letBackgroundWorkEnd() {
		// Settles for a while, then waits until no thread but the test's own runs code of the
		// app's package.
		Device.letBackgroundWorkEnd();
	}

	@Test
	public void firstRunGoesThroughTheTutorialToTheApps() throws Exception {
		Device.installApps("Camera", "Calendar", "Mail");
		MainActivity main = Device.launch().get();

		// The tutorial is started for a result with request code 0.
		assertEquals(0, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		// Peeking leaves the intent queued, so goThroughTutorial below takes the same intent and
		// runs a second tutorial of its own; this one only checks the pages.
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
				shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
		int[] messages = { R.string.tutorial_message1, R.string.tutorial_message2, R.string.tutorial_message3 };
		for (int page = 0; page < messages.length; page++) {
			// FragmentPagerAdapter tags each page fragment "android:switcher:" + pager id + ":" +
			// position, which finds the fragment for this page index.
			View shown = tutorial.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
			assertEquals(tutorial.getString(messages[page]), Device.text(shown.findViewById(R.id.message)));
			assertTrue(((ImageView) shown.findViewById(R.id.thumbnail)).getDrawable() != null);
			assertEquals(page, ((ViewPager) tutorial.findViewById(R.id.pager)).getCurrentItem());
			assertEquals(page, indicatorPage(tutorial));
			// Only the last page, index 2, shows the submit button.
			assertEquals(page == 2, tutorial.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
			Device.click(tutorial, R.id.next);
		}
		// Three clicks on next came before this, so the indicator can read 1 only if next on the
		// last page left it at page 2.
		Device.click(tutorial, R.id.previous);
		assertEquals(1, indicatorPage(tutorial));

		assertTrue(Device.goThroughTutorial(main));

		assertTrue(WallpaperManager.getInstance(Device.context()).hasResourceWallpaper(R.raw.wallpaper1));
		// Initialization has stored 23 Shortcut rows.
		assertEquals(23L, DatabaseHelper.getInstance(Device.context()).getDao(Shortcut.class).countOf());
		assertTrue(Device.titles(Device.adapter(main, AppAdapter.class)).contains("Calendar"));
		List<String> indexed = new ArrayList<String>();
		for (Indexed item : main.getContentsFragment().getInfos().getIndexeds()) {
			indexed.add(item.getTitle());
		}
		assertTrue(indexed.containsAll(Arrays.asList("Camera", "Calendar", "Mail")));
		List<Class<?>> cards = new ArrayList<Class<?>>();
		for (ContentsAdapter adapter : main.getContentsFragment().adapters) {
			cards.add(adapter.getClass());
		}
		// A first run lays out two cards, the tab card showing the app card and then the web card,
		// with app, place and contact as the tabs.
		assertEquals(Arrays.asList(AppAdapter.class, WebAdapter.class), cards);
		assertEquals(Arrays.asList("app", "place", "contact"), tabs(main));
		assertTrue(watchesPackages());
	}

	@Test
	public void laterStartLoadsTheCardsFromTheDatabase() {
		Device.installApps("Calendar");
		ActivityController<MainActivity> first = Device.launch();
		assertTrue(Device.goThroughTutorial(first.get()));
		// Once the activity is destroyed the package receiver is gone; the next launch registers
		// it again.
		first.pause().stop().destroy();
		assertFalse(watchesPackages());

		MainActivity main = Device.launch().get();

		// With the initialization time stored, a later launch starts no tutorial and reads the 23
		// shortcuts back from the database.
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
		assertTrue(Device.titles(Device.adapter(main, AppAdapter.class)).contains("Calendar"));
		int shortcuts = 0;
		for (Indexed item : main.getContentsFragment().getInfos().getIndexeds()) {
			shortcuts += item instanceof Shortcut ? 1 : 0;
		}
		assertEquals(23, shortcuts);
		assertTrue(watchesPackages());
	}

	@Test
	public void firstRunWithoutAppsFailsAndShowsNoContents() {
		// No launcher app is installed, so initialization fails: no time is stored, a failure
		// toast shows and no contents fragment is made.
		MainActivity main = Device.launch().get();

		assertFalse(Device.goThroughTutorial(main));

		assertEquals(main.getString(R.string.failed, main.getString(R.string.initialize)), Device.lastToast());
		Device.settle(300L);
		assertNull(main.getContentsFragment());
	}

	private static int indicatorPage(TutorialActivity tutorial) throws Exception {
		// Reads the indicator view's private currentPage field by reflection.
		Field page = TutorialViewIndicator.class.getDeclaredField("currentPage");
		page.setAccessible(true);
		return page.getInt(tutorial.findViewById(R.id.indicator));
	}

	private static List<String> tabs(MainActivity main) {
		// Collects the keys of the tab strip's items in their shown order.
		AbsListView strip = (AbsListView) main.findViewById(R.id.tabs);
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			keys.add(((Contentable) strip.getAdapter().getItem(i)).getKey());
		}
		return keys;
	}

	private static boolean watchesPackages() {
		// Only asks whether some PackageChangeReceiver is registered for a package-added broadcast
		// with a package: data URI; no app of that name is installed.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
		for (Object receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added)) {
			if (receiver instanceof PackageChangeReceiver) {
				return true;
			}
		}
		return false;
	}
}
