/*
 * Robolectric tests of tagging an app through the launcher. Each test installs apps and finishes
 * the first run. It then opens TagsActivity from the Tag button in an app row's balloon and uses
 * its edit box, options menu, history grid and tag views as a user would. Results are read back
 * from views (itemTags, history, classNames) and from the Tags table (storedTags). Activities are
 * moved through their lifecycles by hand with ActivityController. The main looper is idled after
 * each click so posted work runs before the next check.
 */
package jp.co.evbelio.android.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import jp.co.evbelio.android.launcher.search.adapter.AppAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.model.App;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.TagAccessor;
import jp.co.evbelio.android.launcher.search.model.TagIndex;
import jp.co.evbelio.android.launcher.search.model.Tags;
import jp.co.evbelio.android.launcher.search.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

	@After
	public void letBackgroundWorkEnd() {
		// Runs after every test, before the next test starts.
		Device.letBackgroundWorkEnd();
	}

	@Test
	public void tagsAddedFromTheBalloonFindTheAppAlsoAfterItsActivityIsRenamed() {
		Device.installApp("com.android.email", "Email");
		ActivityController<MainActivity> main = firstRun();
		ActivityController<TagsActivity> tags = openTags(main, "Email");
		TagsActivity activity = tags.get();
		// Opening TagsActivity for Email is expected to show the single tag "mail" with "camera"
		// in the history. An entry already on the item is disabled, and one that is not stays
		// enabled.
		Device.waitFor(() -> itemTags(activity).equals(Arrays.asList("mail")) && history(activity).contains("camera"));
		assertFalse(historyEntry(activity, "mail").enabled);
		assertTrue(historyEntry(activity, "camera").enabled);

		EditText edit = (EditText) activity.findViewById(R.id.edit);
		edit.setText("errands");
		// Pressing Done on the keyboard adds the typed text as a tag, and the box is emptied
		// afterwards.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Device.waitFor(() -> itemTags(activity).contains("errands") && history(activity).contains("errands"));
		assertEquals("", edit.getText().toString());

		RoboMenu menu = new RoboMenu(activity);
		// Visibility of the add item is decided in onPrepareOptionsMenu, so it is called again
		// after the text changes; with an empty box the item is hidden.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		MenuItem add = menu.findItem(R.id.action_add);
		assertFalse(add.isVisible());
		edit.setText("office");
		activity.onPrepareOptionsMenu(menu);
		assertTrue(add.isVisible());
		activity.onOptionsItemSelected(add);
		Device.waitFor(() -> itemTags(activity).contains("office") && history(activity).contains("office"));

		// Tapping an enabled history entry adds it to the item and then disables the entry.
		tapHistory(activity, "camera");
		Device.waitFor(() -> itemTags(activity).containsAll(Arrays.asList("camera", "mail", "office", "errands"))
				&& !historyEntry(activity, "camera").enabled);
		// "errands" is already on the item, so tapping it shows the R.string.exist toast for that
		// value.
		tapHistory(activity, "errands");
		assertEquals(Device.context().getString(R.string.exist, "errands"), Device.lastToast());

		// Returning from TagsActivity follows the platform order: the tags screen pauses, main
		// comes back, then the tags screen stops and is destroyed.
		back(main, tags);
		MainActivity home = main.get();
		// The query is a tag, not the title, so Email shows only if the tag search finds it.
		home.getSearchView().setQuery("errands", false);
		Device.waitFor(() -> Device.titles(Device.adapter(home, AppAdapter.class)).equals(Arrays.asList("Email")));

		// The activity is renamed: the merge adds a new App whose Tags row also gets the dictionary's tags.
		shadowOf(Device.context().getPackageManager()).removeResolveInfosForIntent(Device.launcherIntent(), "com.android.email");
		// Same package, new class name and same label; the PACKAGE_ADDED broadcast makes the
		// launcher merge it.
		addLauncherActivity("com.android.email", "com.android.email.Compose", "Email");
		Device.context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.android.email")));
		// The infos change on the loader's thread before the card is searched again, so the test waits on the card.
		Device.waitFor(() -> classNames(home).equals(Arrays.asList("com.android.email.Compose")));
		// Only after the rename is merged does the same "errands" query still list Email, so the
		// tag reaches the renamed activity.
		assertEquals(Arrays.asList("Email"), Device.titles(Device.adapter(home, AppAdapter.class)));
	}

	@Test
	public void aTagIsRemovedFromTheItemOrFromEveryItemAfterOneConfirmation() throws Exception {
		Device.installApp("com.android.camera2", "Camera");
		// A second camera app with the same "camera" and "photo" tags shows whether a removal
		// touches only this item or every item.
		Device.installApp("com.google.android.GoogleCamera", "Lens");
		ActivityController<MainActivity> main = firstRun();
		TagsActivity activity = openTags(main, "Camera").get();
		Device.waitFor(() -> itemTags(activity).equals(Arrays.asList("camera", "photo")) && history(activity).contains("photo"));

		// The count is taken first, so the check sees exactly one new dialog whatever dialogs
		// earlier steps left open.
		int shown = ShadowDialog.getShownDialogs().size();
		longPress(tagView(activity, "photo"));
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		confirm();
		Device.waitFor(() -> itemTags(activity).equals(Arrays.asList("camera")) && !history(activity).isEmpty());
		// Removing from the item's own tag view leaves the other app's tags untouched.
		assertEquals(Arrays.asList("camera", "photo"), storedTags("com.google.android.GoogleCamera"));

		GridView grid = (GridView) activity.findViewById(R.id.histories);
		int position = history(activity).indexOf("camera");
		// Long-pressing a history entry, instead of the item's tag view, asks to remove the tag
		// from every item.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
		Device.settle(100L);
		confirm();
		Device.waitFor(() -> itemTags(activity).isEmpty() && !history(activity).contains("camera"));
		// After confirming, "camera" is gone from both apps and from the history, while "photo"
		// stays on the other app.
		assertEquals(Arrays.asList("photo"), storedTags("com.google.android.GoogleCamera"));
		assertEquals(new ArrayList<String>(), storedTags("com.android.camera2"));
	}

	/**
	 * Finishes the tutorial, asserting it reports true, then sets the key_upgraded_full preference
	 * to true before any tag step runs.
	 */
	private static ActivityController<MainActivity> firstRun() {
		ActivityController<MainActivity> main = Device.launch();
		assertTrue(Device.goThroughTutorial(main.get()));
		Prefs.putBoolean(Device.context(), R.string.key_upgraded_full, true);
		return main;
	}

	/** Long-presses the app's row, clicks the balloon's Tag button and starts the activity it asked for. */
	private static ActivityController<TagsActivity> openTags(ActivityController<MainActivity> main, String title) {
		MainActivity activity = main.get();
		activity.getSearchView().setQuery(title, false);
		// The search runs asynchronously, so the helper waits until the app card lists the title
		// before reading positions.
		Device.waitFor(() -> Device.titles(Device.adapter(activity, AppAdapter.class)).contains(title));
		ContentsAdapter adapter = Device.adapter(activity, AppAdapter.class);
		int position = Device.titles(adapter).indexOf(title);
		AdapterView<?> list = Device.listOf(activity.getWindow().getDecorView(), adapter);
		// List children cover only the visible rows, so the child index is the adapter position
		// minus the first visible position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		// The balloon is the most recent PopupWindow shown by the application.
		PopupWindow balloon = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View tag = find(balloon.getContentView(), Device.context().getString(R.string.tag));
		tag.performClick();
		// Idling runs the work the click posted, so the TagsActivity intent has been recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagsActivity.class.getName(), started.getComponent().getClassName());
		// Main is paused and stopped before TagsActivity is built from the recorded intent.
		// setup() then takes TagsActivity through create, start and resume, as when the platform
		// starts it.
		main.pause().stop();
		return Robolectric.buildActivity(TagsActivity.class, started).setup();
	}

	private static void back(ActivityController<MainActivity> main, ActivityController<TagsActivity> tags) {
		tags.pause();
		main.restart().start().resume();
		tags.stop().destroy();
	}

	/**
	 * Depth-first search that returns the first view, the root included, whose Device.text equals
	 * the given text, or null when none matches.
	 */
	private static View find(View view, String text) {
		if (Device.text(view).equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Registers a launchable activity in the shadow package manager. It adds a ResolveInfo
	 * answering the launcher intent and adds the component itself, with the label set on both the
	 * ActivityInfo and the ResolveInfo.
	 */
	private static void addLauncherActivity(String packageName, String className, String label) {
		ActivityInfo info = new ActivityInfo();
		info.packageName = packageName;
		info.name = className;
		info.nonLocalizedLabel = label;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.exported = true;
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = info;
		resolve.nonLocalizedLabel = label;
		shadowOf(Device.context().getPackageManager()).addResolveInfoForIntent(Device.launcherIntent(), resolve);
		shadowOf(Device.context().getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, className));
	}

	/** The texts of the item's tag views (the first child of item_tags is the progress image). */
	private static List<String> itemTags(TagsActivity activity) {
		ViewGroup group = (ViewGroup) activity.findViewById(R.id.item_tags);
		List<String> texts = new ArrayList<String>();
		// The loop starts at 1 to skip the progress image.
		for (int i = 1; i < group.getChildCount(); i++) {
			texts.add(Device.text(group.getChildAt(i)));
		}
		return texts;
	}

	private static View tagView(TagsActivity activity, String text) {
		return find(activity.findViewById(R.id.item_tags), text);
	}

	private static List<String> history(TagsActivity activity) {
		ListAdapter adapter = ((GridView) activity.findViewById(R.id.histories)).getAdapter();
		List<String> values = new ArrayList<String>();
		// The grid has no adapter until history is loaded, so this returns an empty list then
		// instead of failing inside waitFor.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			values.add(((TagIndex) adapter.getItem(i)).value);
		}
		return values;
	}

	private static TagIndex historyEntry(TagsActivity activity, String value) {
		// The value must be present in the grid, since its index in history() is used as the
		// adapter position.
		return (TagIndex) ((GridView) activity.findViewById(R.id.histories)).getAdapter().getItem(history(activity).indexOf(value));
	}

	private static void tapHistory(TagsActivity activity, String value) {
		GridView grid = (GridView) activity.findViewById(R.id.histories);
		int position = history(activity).indexOf(value);
		// The row view is built fresh by getView because the grid may not have laid out its
		// children; idling runs the posted click handling.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the view as a finger does: down, held past the long-press time, up. */
	private static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
		// Advancing the looper clock one second lets the long-press callback posted by the down
		// event fire before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The up event keeps the down event's downTime so both belong to one gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		// The dialog shown last is taken as the confirmation; it must be an AlertDialog, and its
		// positive button is clicked.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		((AlertDialog) dialogs.get(dialogs.size() - 1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Loads the Tags row for the key and sorts a copy of its values, so the assertions do not
	 * depend on stored order.
	 */
	private static List<String> storedTags(String key) throws Exception {
		Tags tags = TagAccessor.loadTags(DatabaseHelper.getInstance(Device.context()).getDao(Tags.class), key);
		List<String> values = new ArrayList<String>(tags.getValues());
		Collections.sort(values);
		return values;
	}

	/**
	 * The class names of the App items on the app card, used to see the renamed activity replace
	 * the old one.
	 */
	private static List<String> classNames(MainActivity main) {
		ContentsAdapter adapter = Device.adapter(main, AppAdapter.class);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((App) adapter.getItem(i)).className);
		}
		return names;
	}
}
