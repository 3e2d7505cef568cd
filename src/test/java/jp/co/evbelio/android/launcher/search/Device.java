package jp.co.evbelio.android.launcher.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dictionary.core.data.store.DictionaryHelper;

import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.util.Prefs;

/**
 * The host's part in tests: the emulated device's installed launcher apps, and running the app
 * the way Android runs it (MainActivity, the tutorial on a first run), waiting for its background work.
 */
final class Device {

	private Device() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Each test is a new device: the app's database helpers must not keep the last one's files. */
	static void forgetDatabases() throws Exception {
		for (Class<?> helper : new Class<?>[] { DatabaseHelper.class, DictionaryHelper.class }) {
			Field instance = helper.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Installs one launcher app per label, package "com.example." + the label in lower case. */
	static void installApps(String... labels) {
		for (String label : labels) {
			installApp("com.example." + label.toLowerCase().replace(" ", ""), label);
		}
	}

	static void installApp(String packageName, String label) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = packageName;
		app.flags = 0;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = app;
		info.firstInstallTime = System.currentTimeMillis();
		shadowOf(context().getPackageManager()).installPackage(info);

		ActivityInfo activity = new ActivityInfo();
		activity.packageName = packageName;
		activity.name = packageName + ".MainActivity";
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = app;
		activity.exported = true;
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = activity;
		resolve.nonLocalizedLabel = label;
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(launcherIntent(), resolve);
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, activity.name));
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Runs the main looper and lets background threads work until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs each background task that the test held back on a thread of its own, then delivers its result. */
	static void runEach(List<Runnable> tasks) {
		while (!tasks.isEmpty()) {
			Thread thread = new Thread(tasks.remove(0));
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets pending work run for a while, with the clock going on. */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's timers and loaders of a test end before the next test's device starts. */
	static void letBackgroundWorkEnd() {
		settle(1600L);
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("jp.co.evbelio"))));
	}

	/** Launches MainActivity as the launcher is launched. */
	static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
	}

	/**
	 * Goes through the tutorial the main activity started, as a user does (next, previous, next,
	 * next, start), and hands its result back to the main activity. Returns whether the
	 * initialization stored its time.
	 */
	static boolean goThroughTutorial(MainActivity main) {
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<TutorialActivity> tutorial =
				Robolectric.buildActivity(TutorialActivity.class, started).setup();
		TutorialActivity activity = tutorial.get();
		click(activity, R.id.next);
		click(activity, R.id.previous);
		click(activity, R.id.next);
		click(activity, R.id.next);
		settle(300L);
		click(activity, R.id.submit);
		waitFor(() -> activity.isFinishing()
				|| (activity.findViewById(R.id.progress).getVisibility() == View.VISIBLE
						&& lastToast() != null));
		boolean initialized = Prefs.getLong(context(), R.string.key_initialized_at) != 0;
		shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
		return initialized;
	}

	static String lastToast() {
		CharSequence text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until every card of the main screen has loaded its list. */
	static ContentsFragment contents(MainActivity main) {
		waitFor(() -> main.getContentsFragment() != null && main.getContentsFragment().infos != null);
		ContentsFragment fragment = main.getContentsFragment();
		settle(600L);
		return fragment;
	}

	static ContentsAdapter adapter(MainActivity main, Class<?> type) {
		for (ContentsAdapter adapter : contents(main).adapters) {
			if (adapter != null && adapter.getClass() == type) {
				return adapter;
			}
		}
		throw new AssertionError("no card " + type.getSimpleName());
	}

	static List<String> titles(ContentsAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((Contentable) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	/** The list view under the given view that shows the adapter. */
	static AbsListView listOf(View view, ListAdapter adapter) {
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() == adapter) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AbsListView list = listOf(((ViewGroup) view).getChildAt(i), adapter);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	static String text(View view) {
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}
}
