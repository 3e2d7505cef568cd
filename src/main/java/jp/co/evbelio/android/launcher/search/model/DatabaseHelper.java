/*
 * Opens the search-launcher SQLite database through ORMLite, hands out one shared helper, and
 * creates the seven entity tables when the database is first created.
 */
package jp.co.evbelio.android.launcher.search.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import jp.co.evbelio.android.launcher.search.util.Logger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
  private static final String TAG = "DatabaseHelper";
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "search-launcher.db";

  private static DatabaseHelper sInstance;

  /**
   * The first call creates the helper with the given context; later calls return that same
   * instance and ignore their context argument.
   */
  public static DatabaseHelper getInstance(final Context context) {
    if (sInstance == null) {
      sInstance = new DatabaseHelper(context);
    }
    return sInstance;
  }

  public DatabaseHelper(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
    // Tables are created in a fixed order inside one try. If one creation throws, the error is
    // logged and the tables after it are not created.
    try {
      TableUtils.createTable(connectionSource, History.class);
      TableUtils.createTable(connectionSource, App.class);
      TableUtils.createTable(connectionSource, Shortcut.class);
      TableUtils.createTable(connectionSource, Tags.class);
      TableUtils.createTable(connectionSource, TagDic.class);
      TableUtils.createTable(connectionSource, TagIndex.class);
      TableUtils.createTable(connectionSource, Hide.class);
    } catch (final SQLException e) {
      Logger.error(TAG, e);
    }
  }

  @Override
  public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource, final int oldVersion,
      final int newVersion) {
  }
}
