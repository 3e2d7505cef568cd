/*
 * ORMLite entity for the Hide table: each row has a non-null key and title plus an _id the
 * database generates, and toString prints all three.
 */
package jp.co.evbelio.android.launcher.search.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Hide")
public class Hide {
  public static final String KEY = "key";
  @DatabaseField(columnName = KEY, canBeNull = false)
  public String key;

  public static final String TITLE = "title";
  @DatabaseField(columnName = TITLE, canBeNull = false)
  public String title;

  @DatabaseField(columnName = "_id", generatedId = true)
  private Integer _id;

  private static final String TAG = "Hide";

  @Override
  public String toString() {
    return "Hide{ id:" + _id + " key:" + key + " title:" + title + " }";
  }
}
