// Stands in for the outside dictionary library's database helper (named DictionaryHelper/DicHelper by
// its callers); written from those callers: one helper on its own database holding both dictionary tables.
package dictionary.core.data.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DictionaryHelper extends OrmLiteSqliteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "dictionary.db";

	private static DictionaryHelper sInstance;

	public static DictionaryHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DictionaryHelper(context);
		}
		return sInstance;
	}

	public DictionaryHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, JapaneseEntry.class);
			TableUtils.createTable(connectionSource, EnglishEntry.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
