/*
 * Creates, stores and resets the shortcut rows that the launcher search lists, using ORMLite on
 * the shortcut database and the dictionary database. The user flow runs in three steps. pick opens
 * a chooser with request code 2. join sends the chosen entry on either to an app picker (code 4)
 * or to a shortcut-making activity (code 3). add turns the returned intent into a Shortcut on a
 * loader thread, inserts it and refreshes the contents list. The public initialize rebuilds the
 * preset settings shortcuts inside nested transactions over both databases, and reset deletes the
 * rows whose pre column is false.
 */
package jp.co.evbelio.android.launcher.search.model;

import dictionary.core.data.store.EnglishEntry;
import dictionary.core.data.store.DictionaryHelper;
import dictionary.core.data.store.JapaneseEntry;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import jp.co.evbelio.android.launcher.search.ContentsFragment;
import jp.co.evbelio.android.launcher.search.InitializeTask;
import jp.co.evbelio.android.launcher.search.MainActivity;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

/**
 * Holds only static helpers; the private constructor below keeps it from being instantiated.
 */
public final class ShortcutAccessor {
	private static final String TAG = "ShortcutAccessor";

	private ShortcutAccessor() {
	}

	/**
	 * Work runs on the loader's background thread through forceLoad. Any Throwable there is logged
	 * and turned into a null result, which deliverResult reports with the failed toast.
	 */
	public static void add(final MainActivity activity, final Intent data, final int requestCode) {
		final Context applicationContext = activity.getApplicationContext();
		new AsyncTaskLoader<Shortcut>(applicationContext) {
			@Override
			public void deliverResult(Shortcut shortcut) {
				Logger.debug(TAG, shortcut);
				// When the fragment is null, the failed toast is shown even if the row was already
				// inserted in loadInBackground.
				final ContentsFragment contentsFragment = activity.getContentsFragment();
				if (shortcut == null || contentsFragment == null) {
					Toaster.showToastWithId(applicationContext, R.string.failed, R.string.add);
				} else {
					// Restarting the contents loader lets the newly inserted row appear in the
					// list.
					contentsFragment.restartContentsLoader(false);
					Toaster.showToastWithId(applicationContext, R.string.completed, R.string.add);
				}
			}

			@Override
			public Shortcut loadInBackground() {
				Logger.debug(TAG);
				Shortcut shortcut = null;
				try {
					// A null result from create, such as one with no resolvable icon, skips both
					// initialize and the insert.
					final Shortcut created = create(applicationContext, data, requestCode);
					if (created != null) {
						// initialize runs before the insert so the row is written with whatever
						// fields it fills in.
						created.initialize(applicationContext);
						DatabaseHelper.getInstance(applicationContext).getDao(Shortcut.class).create(created);
						shortcut = created;
					}
				} catch (Throwable t) {
					Logger.error(TAG, t);
				}
				return shortcut;
			}
		}.forceLoad();
	}

	/**
	 * Request code 3 means data is the result of a shortcut-making activity and carries name,
	 * intent and icon extras. Any other code treats data as a picked activity and wraps its
	 * component in a launcher intent. The method returns null for code 3 when no icon resolves,
	 * and otherwise when data has no component.
	 */
	static Shortcut create(Context applicationContext, Intent data, int requestCode) {
		Shortcut shortcut = null;
		if (requestCode == 3) {
			final String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
			Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			final Bitmap icon = (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
			final Drawable iconDrawable;
			// A bitmap icon extra wins; only without one is the icon-resource extra resolved
			// against its own package.
			if (icon == null) {
				iconDrawable = loadIconByResource(data, applicationContext);
			} else {
				iconDrawable = new BitmapDrawable(applicationContext.getResources(), icon);
			}

			if (iconDrawable != null) {
				shortcut = new Shortcut(applicationContext, intent, false, title, iconDrawable, false);
			}
		} else {
			final ComponentName name = data.getComponent();
			if (name != null) {
				// The title is null when the activity can no longer be found; the shortcut is
				// still built with it.
				final String title = loadApplicationTitle(name, applicationContext);
				final Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(name);
				// These are the standard flags for starting an app from a launcher: a new task, or
				// the app's existing task brought forward and reset.
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
				shortcut = new Shortcut(applicationContext, intent, false, title, null, false);
			}
		}
		return shortcut;
	}

	/**
	 * Builds a preset shortcut from resource ids; the last constructor argument is true for every
	 * preset. An action string containing "category", such as Intent.CATEGORY_HOME, becomes a
	 * category on ACTION_MAIN. Any other string is used as the action itself.
	 */
	private static Shortcut create(Context applicationContext, Resources res, String action, int title, int iconResource,
			boolean change) {
		final Intent intent = new Intent();
		if (action.contains("category")) {
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(action);
		} else {
			intent.setAction(action);
		}
		final String titleStr = res.getString(title);
		// NEW_TASK is needed because these intents may be started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Drawable icon = res.getDrawable(iconResource);
		return new Shortcut(applicationContext, action, intent, change, titleStr, icon, true);
	}

	/**
	 * Builds parallel one-element lists, a label and an icon, that ACTION_PICK_ACTIVITY shows as
	 * an extra item in its chooser. Picking that item returns an intent whose EXTRA_SHORTCUT_NAME
	 * equals this label, which join checks for.
	 */
	private static Bundle getPickBundle(final Context applicationContext, Resources res) {
		final ArrayList<String> label = new ArrayList<String>();
		label.add(res.getString(R.string.app));
		final ArrayList<Intent.ShortcutIconResource> icon = new ArrayList<Intent.ShortcutIconResource>();
		icon.add(Intent.ShortcutIconResource.fromContext(applicationContext, R.drawable.ic_item_app_shortcut_dialog));
		final Bundle bundle = new Bundle();
		bundle.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, label);
		bundle.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		return bundle;
	}

	/**
	 * Must run inside the transactions opened by the public initialize, so a failure undoes the
	 * delete as well. It deletes every shortcut row, presets and user-added alike, then
	 * initializes and inserts each given shortcut. The DAOs, tag maps and one reused StringBuilder
	 * are shared by all of them.
	 */
	static Boolean initialize(Context applicationContext, PackageManager packageManager, DictionaryHelper dicHelper,
			DatabaseHelper helper, InitializeTask task, ArrayList<Shortcut> shortcuts) throws SQLException {
		final StringBuilder tokenBuilder = new StringBuilder();
		final Dao<JapaneseEntry, String> jaDao = dicHelper.getDao(JapaneseEntry.class);
		final Dao<EnglishEntry, String> enDao = dicHelper.getDao(EnglishEntry.class);
		final Dao<Shortcut, Long> dao = helper.getDao(Shortcut.class);
		final Dao<TagDic, String> tagDicDao = helper.getDao(TagDic.class);
		// Both tag maps are loaded once and handed to every shortcut; afterwards only Tags entries
		// flagged as updated are written back.
		final HashMap<String, TagIndex> tagIndexMap = TagAccessor
				.loadTagIndexMap(helper.getDao(TagIndex.class));
		final Dao<Tags, String> tagsDao = helper.getDao(Tags.class);
		final HashMap<String, Tags> tagsMap = TagAccessor.loadTagsMap(tagsDao);
		dao.deleteBuilder().delete();
		// Progress is reported in steps out of 3: 0 at start, 1 once the list is built, 2 after
		// the delete, 3 when done.
		task.onProgress(3, 2);
		for (Shortcut shortcut : shortcuts) {
			shortcut.initialize(applicationContext, packageManager, jaDao, enDao, tagDicDao, tagsMap,
					tagIndexMap, tokenBuilder);
			dao.create(shortcut);
		}
		Logger.debug(TAG, shortcuts);
		for (Tags tags : tagsMap.values()) {
			if (tags.updated) {
				tagsDao.createOrUpdate(tags);
				// Clearing the flag stops a later pass over the same map from writing this entry
				// again.
				tags.updated = false;
			}
		}
		task.onProgress(3, 3);
		return true;
	}

	/**
	 * Builds the 23 preset settings shortcuts and stores them in place of all existing rows. It
	 * returns false when anything throws, including a failed transaction.
	 */
	public static boolean initialize(final Context applicationContext, final InitializeTask task) {
		Logger.debug(TAG);
		boolean success = false;
		try {
			task.onProgress(3, 0);
			final ArrayList<Shortcut> shortcuts = new ArrayList<Shortcut>();
			final Resources res = applicationContext.getResources();
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_SOUND_SETTINGS,
					R.string.sound, R.drawable.ic_item_sound, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_DISPLAY_SETTINGS,
					R.string.display, R.drawable.ic_item_display, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
					R.string.storage, R.drawable.ic_item_storage, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS,
					R.string.device_info, R.drawable.ic_item_about_phone, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_ADD_ACCOUNT,
					R.string.account, R.drawable.ic_item_account, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_WIRELESS_SETTINGS,
					R.string.wireless_network, R.drawable.ic_item_wireless_networks, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_WIFI_SETTINGS, R.string.wifi,
					R.drawable.ic_item_wifi, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_BLUETOOTH_SETTINGS,
					R.string.bluetooth, R.drawable.ic_item_bluetooth, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS,
					R.string.airplane_mode, R.drawable.ic_item_airplane_mode, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_PRIVACY_SETTINGS,
					R.string.backup_reset, R.drawable.ic_item_backup_reset, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_SECURITY_SETTINGS,
					R.string.security, R.drawable.ic_item_security, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_APPLICATION_SETTINGS,
					R.string.app_manage, R.drawable.ic_item_app_manage, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
					R.string.location, R.drawable.ic_item_location, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS,
					R.string.input, R.drawable.ic_item_input, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_LOCALE_SETTINGS,
					R.string.language, R.drawable.ic_item_language, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_USER_DICTIONARY_SETTINGS,
					R.string.user_dictionary, R.drawable.ic_item_user_dictionary, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_SYNC_SETTINGS, R.string.sync,
					R.drawable.ic_item_sync, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_DATE_SETTINGS,
					R.string.date_time, R.drawable.ic_item_date_and_time, false));
			shortcuts.add(create(applicationContext, res, android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS,
					R.string.accessibility, R.drawable.ic_item_accessiblity, false));
			shortcuts.add(create(applicationContext, res,
					android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, R.string.development,
					R.drawable.ic_item_development, false));
			shortcuts.add(create(applicationContext, res, android.content.Intent.ACTION_POWER_USAGE_SUMMARY,
					R.string.battery, R.drawable.ic_item_battery, false));
			shortcuts.add(create(applicationContext, res, android.content.Intent.ACTION_SET_WALLPAPER,
					R.string.wallpaper, R.drawable.ic_item_change_wallpaper, false));
			// This is the only preset with change set to true, and the only one that goes through
			// the category branch, giving ACTION_MAIN with CATEGORY_HOME.
			shortcuts.add(create(applicationContext, res, android.content.Intent.CATEGORY_HOME, R.string.change_home,
					R.drawable.ic_item_change_home, true));
			final DictionaryHelper dicHelper = DictionaryHelper.getInstance(applicationContext);
			final DatabaseHelper helper = DatabaseHelper.getInstance(applicationContext);
			final PackageManager packageManager = applicationContext.getPackageManager();
			task.onProgress(3, 1);
			// The transactions are nested: the shortcut database outside, the dictionary database
			// inside. An exception from the inner work passes through both, so neither commits.
			success = TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Boolean>() {
				@Override
				public Boolean call() throws SQLException {
					return TransactionManager.callInTransaction(dicHelper.getConnectionSource(),
							new Callable<Boolean>() {
								@Override
								public Boolean call() throws SQLException {
									return initialize(applicationContext, packageManager, dicHelper, helper, task,
											shortcuts);
								}
							});
				}
			});
		} catch (Throwable t) {
			Logger.error(TAG, t);
		}
		return success;
	}

	/**
	 * Handles the chooser result from pick. When the chosen name equals the "app" label added by
	 * getPickBundle, it opens an activity picker over launcher activities with code 4. Otherwise
	 * data already targets a shortcut-making activity, which is started with code 3 so its result
	 * carries the shortcut extras that create reads.
	 */
	public static void join(Activity activity, Intent data) {
		Logger.debug(TAG);
		final Context applicationContext = activity.getApplicationContext();
		final String app = activity.getResources().getString(R.string.app);
		final String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		// A null name from an ordinary chooser entry simply fails the equals check and takes the
		// else branch.
		if (app != null && app.equals(name)) {
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY);
			intent.putExtra(Intent.EXTRA_INTENT, mainIntent);
			activity.startActivityForResult(intent, 4);
			Toaster.showToast(applicationContext, R.string.loading);
		} else {
			activity.startActivityForResult(data, 3);
		}
	}

	/**
	 * Returns null, after logging, when the component's activity is not installed; otherwise
	 * App.loadTitle supplies the label.
	 */
	private static String loadApplicationTitle(ComponentName cn, Context applicationContext) {
		final PackageManager packageManager = applicationContext.getPackageManager();
		final ActivityInfo activityInfo;
		try {
			activityInfo = applicationContext.getPackageManager().getActivityInfo(cn, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, e);
			return null;
		}
		return App.loadTitle(packageManager, activityInfo);
	}

	/**
	 * Loads the drawable named by a ShortcutIconResource from that package's own Resources. It
	 * returns null when the extra is absent or of another type, when the package is missing, or
	 * when getIdentifier returns 0 because no such drawable exists.
	 */
	private static Drawable loadIconByResource(Intent data, Context applicationContext) {
		Drawable iconDrawable = null;
		final Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		if (extra instanceof Intent.ShortcutIconResource) {
			final Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
			final Resources resources;
			try {
				resources = applicationContext.getPackageManager().getResourcesForApplication(
						iconResource.packageName);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.error(TAG, e);
				return null;
			}
			final int id = resources.getIdentifier(iconResource.resourceName, "drawable", iconResource.packageName);
			if (id != 0) {
				iconDrawable = resources.getDrawable(id);
			}
		}
		return iconDrawable;
	}

	/**
	 * Opens a chooser of activities that handle ACTION_CREATE_SHORTCUT, plus the custom "app"
	 * item, with request code 2. Its result goes on to join.
	 */
	public static void pick(final Context applicationContext, Activity activity) {
		Logger.debug(TAG);
		Resources res = applicationContext.getResources();
		final Bundle pickBundle = getPickBundle(applicationContext, res);
		final Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
		pick.putExtra(android.content.Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		pick.putExtra(android.content.Intent.EXTRA_TITLE, res.getText(R.string.select_shortcut));
		pick.putExtras(pickBundle);
		activity.startActivityForResult(pick, 2);
		Toaster.showToast(applicationContext, R.string.loading);
	}

	/**
	 * Deletes only the rows whose pre column is false in one transaction; the preset rows stay. It
	 * returns false, after logging, if the transaction throws.
	 */
	public static boolean reset(final Context applicationContext) {
		Logger.debug(TAG);
		boolean success = false;
		final DatabaseHelper helper = DatabaseHelper.getInstance(applicationContext);
		try {
			success = TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Boolean>() {
				@Override
				public Boolean call() throws SQLException {
					Logger.debug(TAG);
					final DeleteBuilder<Shortcut, ?> deleteBuilder = helper.getDao(Shortcut.class)
							.deleteBuilder();
					deleteBuilder.where().eq("pre", false);
					deleteBuilder.delete();
					return true;
				}
			});
		} catch (Throwable t) {
			Logger.error(TAG, t);
		}
		return success;
	}
}
