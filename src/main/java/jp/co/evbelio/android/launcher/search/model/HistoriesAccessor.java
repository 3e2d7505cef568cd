/*
 * Static operations on the History table: countUp records a click, delete clears the rows of one
 * type or all rows, remove drops the row keyed by an item, and initialize seeds one row per app
 * from its first install time. Each public method catches its errors, logs them, and returns false
 * where it returns a result. initialize retries the sync once after a 100 ms pause.
 */
package jp.co.evbelio.android.launcher.search.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.evbelio.android.launcher.search.InitializeTask;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Sleeper;

public final class HistoriesAccessor {
  private static final String TAG = "HistoriesLoader";

  /**
   * The row is found by History.createKey, so a Text item is counted per query while other items
   * share one row per key. A missing row is built and then counted, so a new row starts at an
   * access count of one.
   */
  public static void countUp(final Context context, final Contentable clicked, final long now,
      final String query) {
    try {
      final Dao<History, Integer> dao = DatabaseHelper.getInstance(context).getDao(History.class);

      final String key = History.createKey(clicked, query);
      History history = dao.queryBuilder().where().eq(History.KEY, key).queryForFirst();
      if (history == null) {
        history = new History(context, clicked, now, query);
      }
      history.countUp(now);
      // createOrUpdate inserts a new row or updates the found one, matched on its generated id.
      dao.createOrUpdate(history);
      Logger.debug(TAG, history);
    } catch (final Throwable t) {
      Logger.error(TAG, t);
    }
  }

  public static boolean delete(final Context context, final String type) {
    boolean ret;
    final DatabaseHelper helper = DatabaseHelper.getInstance(context);
    try {
      final Dao<History, Integer> historyDao = helper.getDao(History.class);
      TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
        @Override
        public Void call() throws SQLException {
          // A null or empty type selects every row; otherwise only rows whose type column equals
          // it are selected. The query and the delete run in one transaction.
          final List<History> datas = TextUtils.isEmpty(type) ? historyDao.queryForAll()
              : historyDao.queryForEq(History.TYPE, type);
          historyDao.delete(datas);
          return null;
        }
      });
      ret = true;
    } catch (final Throwable t) {
      Logger.error(TAG, t);
      ret = false;
    }
    return ret;
  }

  public static boolean initialize(final Context context, final List<App> apps,
      final InitializeTask task) {
    Logger.debug(TAG);
    boolean ret = true;
    try {
      syncInternal(context, apps, task);
    } catch (final Throwable t) {
      Logger.error(TAG, t);
      Sleeper.sleep(100);
      // The retry repeats the whole sync, starting again from the first app.
      try {
        syncInternal(context, apps, task);
      } catch (final Throwable retryError) {
        ret = false;
        Logger.error(TAG, retryError);
      }
    }
    return ret;
  }

  /**
   * A null task is allowed and simply receives no progress.
   */
  static void refreshProgress(final InitializeTask task, final int total, final int progress) {
    if (task != null) {
      task.onProgress(total, progress);
    }
  }

  public static boolean remove(final Context context, final Contentable item) {
    boolean ret;
    try {
      final Dao<History, Integer> dao = DatabaseHelper.getInstance(context).getDao(History.class);
      // Only the first row with the item's key is deleted; the method returns false when no such
      // row exists or on any error.
      final History history = dao.queryBuilder().where().eq(History.KEY, item.getKey()).queryForFirst();
      if (history == null) {
        ret = false;
      } else {
        dao.delete(history);
        ret = true;
      }
    } catch (final Throwable t) {
      Logger.error(TAG, t);
      ret = false;
    }
    return ret;
  }

  private static boolean syncInternal(final Context context,
      final List<App> apps, final InitializeTask task) throws SQLException {
    final PackageManager packageManager = context.getPackageManager();
    final boolean ret;
    // Without a PackageManager nothing is written and false is returned.
    if (packageManager == null) {
      ret = false;
    } else {
      final DatabaseHelper helper = DatabaseHelper.getInstance(context);
      final Dao<History, Integer> historyDao = helper.getDao(History.class);
      TransactionManager.callInTransaction(helper.getConnectionSource(),
          new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
              int current = 0;
              // apps must not be null. Progress is reported once before the loop and once for each
              // app.
              final int total = apps.size();
              refreshProgress(task, total, current);
              for (final App app : apps) {
                ++current;
                try {
                  // An app whose package can no longer be found is logged and skipped; the loop
                  // and the transaction carry on.
                  final PackageInfo packageInfo = packageManager.getPackageInfo(app.packageName,
                      PackageManager.GET_META_DATA);
                  // The install time becomes createdAt, and the null query leaves value and index
                  // unset; accessCount stays 0.
                  final History history = new History(context, app,
                      packageInfo.firstInstallTime, null);
                  historyDao.create(history);
                  Logger.debug(TAG, history);
                } catch (final PackageManager.NameNotFoundException e) {
                  Logger.error(TAG, e);
                }
                refreshProgress(task, total, current);
              }
              return null;
            }
          });
      ret = true;
    }
    return ret;
  }
}
