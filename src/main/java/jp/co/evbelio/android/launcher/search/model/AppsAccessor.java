/*
 * Brings the cached App table in line with the launcher activities that PackageManager reports,
 * and prunes shortcuts whose package is gone. The public merge builds a MAIN/LAUNCHER intent and
 * calls the synchronized merge. That merge queries and sorts the activities, then runs the
 * package-private merge inside an app-database transaction nested around a dictionary-database
 * transaction. The package-private merge loads the cached apps into a map, lets updateApps insert
 * new apps and retitle changed ones, then runs deleteApps and deleteShortcuts in that order, since
 * each uses the previous step's output. A failed attempt is retried once, reading the cached apps
 * from the table.
 */
package jp.co.evbelio.android.launcher.search.model;

import dictionary.core.data.store.EnglishEntry;
import dictionary.core.data.store.DictionaryHelper;
import dictionary.core.data.store.JapaneseEntry;
import dictionary.core.data.store.TextSplitter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.evbelio.android.launcher.search.InitializeTask;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Sleeper;

public final class AppsAccessor {
  private static final String TAG = "AppsLoader";

  /**
   * Deletes every cached app whose packageClass is missing from mergedAppMap. Each deleted app
   * whose package has no merged app left goes into deletedApps so its shortcuts can be pruned next.
   * Returns true if any row was deleted.
   */
  private static boolean deleteApps(final Dao<App, String> appDao,
      final HashMap<String, App> mergedAppMap, final HashMap<String, App> loadedAppMap,
      final ArrayList<App> deletedApps) throws SQLException {
    boolean isUpdated = false;
    for (final App loadedApp : loadedAppMap.values()) {
      if (!mergedAppMap.containsKey(loadedApp.packageClass)) {
        isUpdated = true;
        appDao.delete(loadedApp);
        boolean installed = false;
        // A package keeps its shortcuts while any of its activities survives. If a package had
        // activities A and B and only B was removed, B's row is deleted, but B is not added to
        // deletedApps because A still matches its packageName.
        for (final App mergedApp : mergedAppMap.values()) {
          installed |= mergedApp.packageName.equals(loadedApp.packageName);
        }
        if (!installed) {
          deletedApps.add(loadedApp);
        }
      }
    }
    return isUpdated;
  }

  /**
   * Deletes shortcuts whose intent targets the package of a deleted app, and appends
   * the rest to mergedShortcuts. A shortcut with a null intent goes into neither list and stays in
   * the table. A null loadedShortcuts means the whole table is read.
   */
  private static boolean deleteShortcuts(final DatabaseHelper helper,
      final List<Shortcut> loadedShortcuts, final List<Shortcut> mergedShortcuts,
      final ArrayList<App> deletedApps) throws SQLException {
    final Dao<Shortcut, Integer> shortcutDao = helper.getDao(Shortcut.class);

    final List<Shortcut> shortcuts =
        loadedShortcuts == null ? shortcutDao.queryForAll() : loadedShortcuts;
    final ArrayList<Shortcut> deleteShortcuts = new ArrayList<Shortcut>();
    for (final Shortcut shortcut : shortcuts) {
      final String intent = shortcut.intent;
      if (intent != null) {
        final Intent target = Shortcut.createIntent(intent);
        // The package comes from the explicit component when there is one, otherwise from the
        // intent's package. When createIntent returns null, targetPackage stays null, no deleted
        // app matches it, and the shortcut is kept in mergedShortcuts.
        final String targetPackage = target == null ? null
            : target.getComponent() != null ? target.getComponent().getPackageName() : target.getPackage();
        boolean isDeleted = false;
        for (final App app : deletedApps) {
          if (app.packageName.equals(targetPackage)) {
            isDeleted = true;
            break;
          }
        }
        if (isDeleted) {
          deleteShortcuts.add(shortcut);
        } else {
          mergedShortcuts.add(shortcut);
        }
      }
    }

    final boolean isUpdated;
    if (deleteShortcuts.size() > 0) {
      shortcutDao.delete(deleteShortcuts);
      isUpdated = true;
    } else {
      isUpdated = false;
    }
    return isUpdated;
  }

  /**
   * Passes a null loadedShortcuts, so deleteShortcuts reads the whole shortcut table instead of a
   * caller's list.
   */
  public static void initialize(
      final Context context, final List<App> loadedApps, final InitializeTask task) {
    Logger.debug(TAG);
    merge(context, context.getPackageManager(), null, loadedApps, null, new ArrayList<Shortcut>(), task);
  }

  private static HashMap<String, App> loadCachedApps(
      final List<App> loadedApps, final Dao<App, String> appDao) throws SQLException {
    // A null or empty loadedApps falls back to reading every row, so an empty list from a caller
    // is treated like no list at all. The map is keyed by packageClass, and when two entries share
    // a packageClass the later one wins.
    final List<App> cachedApps =
        loadedApps == null || loadedApps.size() == 0 ? appDao.queryForAll() : loadedApps;
    final HashMap<String, App> appMap = new HashMap<String, App>();
    for (final App cachedApp : cachedApps) {
      appMap.put(cachedApp.packageClass, cachedApp);
    }
    return appMap;
  }

  /**
   * Being static synchronized, this method cannot run on two threads at the same time; the
   * package-private merge it calls takes no lock of its own.
   */
  private static synchronized boolean merge(final Context context,
      final PackageManager packageManager, final Intent intent, final List<App> loadedApps,
      final List<App> mergedApps, final List<Shortcut> loadedShortcuts,
      final List<Shortcut> mergedShortcuts, final InitializeTask task) throws SQLException {
    final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
    // Progress runs in steps of two before the per-activity phase: 0 of 2 in the public merge, 1
    // of 2 after the query, 2 of 2 once both transactions are open.
    InitializeTask.reportProgress(task, 2, 1);

    // Sorting by display label fixes the order in which updateApps appends to mergedApps, so the
    // merged list comes out in label order.
    Collections.sort(resolveInfos,
        new ResolveInfo.DisplayNameComparator(packageManager));

    final DatabaseHelper helper = DatabaseHelper.getInstance(context);
    final Dao<App, String> appDao = helper.getDao(App.class);

    final DictionaryHelper dicHelper = DictionaryHelper.getInstance(context);
    // The app-database transaction wraps the dictionary one. A SQLException from the inner merge
    // therefore rolls back the dictionary work, propagates, and then rolls back the app work as
    // well.
    return TransactionManager.callInTransaction(helper.getConnectionSource(),
        new Callable<Boolean>() {
          @Override
          public Boolean call() throws SQLException {
            return TransactionManager.callInTransaction(dicHelper.getConnectionSource(),
                new Callable<Boolean>() {
                  @Override
                  public Boolean call() throws SQLException {
                    return merge(
                        context, packageManager, loadedApps, mergedApps, loadedShortcuts, mergedShortcuts, resolveInfos,
                        helper, appDao, dicHelper, task);
                  }
                });
          }
        });
  }

  /**
   * Writes to the app, shortcut and tag tables and reads through the dictionary DAOs without
   * opening transactions of its own; the synchronized merge supplies them.
   */
  static boolean merge(final Context context, final PackageManager packageManager,
      final List<App> loadedApps, final List<App> mergedApps, final List<Shortcut> loadedShortcuts,
      final List<Shortcut> mergedShortcuts, final List<ResolveInfo> resolveInfos,
      final DatabaseHelper helper, final Dao<App, String> appDao, final DictionaryHelper dicHelper,
      final InitializeTask task) throws SQLException {
    InitializeTask.reportProgress(task, 2, 2);

    final int allCount = resolveInfos.size();
    // Starts the per-activity phase; allCount also includes entries that updateApps later skips.
    InitializeTask.reportProgress(task, allCount, 0);

    final HashMap<String, App> mergedAppMap = new HashMap<String, App>();
    final HashMap<String, App> loadedAppMap = loadCachedApps(loadedApps, appDao);

    // current starts at 0, and updateApps increments it before handling each activity.
    final boolean isAppUpdated = updateApps(context, packageManager, resolveInfos, helper, dicHelper,
        mergedApps, mergedAppMap, loadedAppMap, appDao, task, allCount, 0);

    final ArrayList<App> deletedApps = new ArrayList<App>();
    // Needs mergedAppMap fully built by updateApps, since any cached app absent from it is
    // deleted.
    final boolean isAppDeleted = deleteApps(appDao, mergedAppMap, loadedAppMap, deletedApps);
    final boolean isShortcutDeleted = deleteShortcuts(helper, loadedShortcuts, mergedShortcuts, deletedApps);
    return isAppUpdated | isAppDeleted | isShortcutDeleted;
  }

  public static boolean merge(final Context context, final PackageManager packageManager,
      final List<App> loadedApps, final List<App> mergedApps, final List<Shortcut> loadedShortcuts,
      final List<Shortcut> mergedShortcuts, final InitializeTask task) {
    Logger.debug(TAG);
    InitializeTask.reportProgress(task, 2, 0);

    // The flag is reset before any merge attempt, so it reads false afterwards even when both
    // attempts fail.
    Prefs.putBoolean(context, R.string.key_was_changed_package, false);

    final Intent intent = new Intent(Intent.ACTION_MAIN, null);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    boolean ret;
    try {
      ret = merge(context, packageManager, intent, loadedApps, mergedApps, loadedShortcuts, mergedShortcuts, task);
    } catch (final Throwable t) {
      Logger.error(TAG, t);
      Sleeper.sleep(100);
      // The failed attempt's output is dropped, and the apps are read again from the rolled-back
      // table, since the attempt may have retitled the cached ones in memory.
      mergedApps.clear();
      mergedShortcuts.clear();
      try {
        ret = merge(context, packageManager, intent, null, mergedApps, loadedShortcuts, mergedShortcuts, task);
      } catch (final Throwable retryError) {
        Logger.error(TAG, retryError);
        // When the retry fails too, both errors are only logged and the caller gets false.
        // mergedApps and mergedShortcuts keep whatever the retry added before it failed.
        ret = false;
      }
    }
    return ret;
  }

  private static boolean updateApps(final Context context,
      final PackageManager packageManager, final List<ResolveInfo> resolveInfos,
      final DatabaseHelper helper, final DictionaryHelper dicHelper, final List<App> mergedApps,
      final HashMap<String, App> mergedAppMap, final HashMap<String, App> loadedAppMap,
      final Dao<App, String> appDao, final InitializeTask task, final int allCount, int current)
      throws SQLException {
    final Dao<JapaneseEntry, Integer> dicDao = dicHelper.getDao(JapaneseEntry.class);
    final Dao<EnglishEntry, String> dicEntryDao = dicHelper.getDao(EnglishEntry.class);
    final Dao<TagDic, Integer> tagDicDao = helper.getDao(TagDic.class);
    final Dao<Tags, String> tagsDao = helper.getDao(Tags.class);
    // The tag maps are loaded once per merge and shared by every new or retitled app; updateTags
    // saves them after the loop.
    final HashMap<String, Tags> tagsMap = TagAccessor.loadTagsMap(tagsDao);
    final HashMap<String, TagIndex> tagIndexMap = TagAccessor.loadTagIndexMap(helper.getDao(TagIndex.class));
    final String myPackageName = context.getPackageName();

    // One StringBuilder serves as scratch space for all apps instead of one per app.
    final StringBuilder buf = new StringBuilder();
    boolean changed = false;
    try {
      for (final ResolveInfo resolveInfo : resolveInfos) {
        // current counts every resolveInfo, skipped ones included, so progress stays tied to the
        // position in the sorted list; a skipped entry simply reports nothing.
        ++current;
        final ActivityInfo activityInfo = resolveInfo.activityInfo;
        // Entries without activity info and this launcher's own activities never reach
        // mergedAppMap, so deleteApps removes any cached rows for them.
        if (activityInfo == null || myPackageName.equals(activityInfo.packageName)) {
          continue;
        }
        final String packageClass = App.createPackageClass(activityInfo.packageName, activityInfo.name);
        App app = loadedAppMap.get(packageClass);
        // An activity with no cached row is new: it is built from its ActivityInfo, initialized
        // with the dictionary and tag data, and inserted.
        if (app == null) {
          changed = true;
          app = new App(resolveInfo.activityInfo);
          app.initialize(context, packageManager, dicDao, dicEntryDao, tagDicDao, tagsMap, tagIndexMap, buf);
          appDao.create(app);
        } else {
          final String newTitle = App.loadTitle(packageManager, activityInfo);
          // A cached app is refreshed and written only when its loaded title differs; an unchanged
          // title costs no database write.
          if (!app.title.equals(newTitle)) {
            app.title = newTitle;
            changed = true;
            app.refreshIndex(context, dicDao, dicEntryDao, tagsMap, tagIndexMap, buf);
            appDao.update(app);
          }
          // Set on every pass, including when nothing is written, so the in-memory app carries the
          // current ActivityInfo.
          app.activityInfo = activityInfo;
        }
        mergedApps.add(app);
        mergedAppMap.put(app.packageClass, app);
        InitializeTask.reportProgress(task, allCount, current);
      }
    } finally {
      // Released once after the whole loop, not per app, also when the loop throws.
      TextSplitter.getInstance().release();
    }

    updateTags(tagsDao, tagsMap);
    return changed;
  }

  /**
   * Writes only tags flagged as updated and clears the flag afterwards, so a later call on the
   * same map does not write them again.
   */
  private static void updateTags(final Dao<Tags, String> tagsDao, final HashMap<String, Tags> tagsMap) throws SQLException {
    for (final Tags tags : tagsMap.values()) {
      if (tags.updated) {
        tagsDao.createOrUpdate(tags);
        tags.updated = false;
      }
    }
  }
}
