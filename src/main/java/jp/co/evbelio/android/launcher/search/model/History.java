/*
 * ORMLite entity for the History table that can also be passed in a Parcel. Each row counts
 * accesses to one key and stores its type, its creation and last access times, and, when a query
 * is given, the query text plus an index built from it. writeToParcel and the Parcel constructor
 * use the same field order, and both must keep it.
 */
package jp.co.evbelio.android.launcher.search.model;

import dictionary.core.data.store.TextSplitter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import jp.co.evbelio.android.launcher.search.util.Logger;

@DatabaseTable(tableName = "History")
public class History implements Parcelable {
  private static final String TAG = "History";

  public static final Parcelable.Creator<History> CREATOR = new Parcelable.Creator<History>() {
    @Override
    public History createFromParcel(final Parcel source) {
      return new History(source);
    }

    @Override
    public History[] newArray(final int size) {
      return new History[size];
    }
  };

  public static final String INDEX = "index";
  @DatabaseField(columnName = INDEX, canBeNull = true)
  public String index;

  public static final String ACCESS_COUNT = "accessCount";
  /**
   * Starts at 0 both in memory and in the column default; countUp is the only place in this class
   * that increments it.
   */
  @DatabaseField(columnName = ACCESS_COUNT, canBeNull = false, defaultValue = "0")
  public Integer accessCount = 0;

  public static final String ACCESSED_AT = "accessedAt";
  @DatabaseField(columnName = ACCESSED_AT, canBeNull = false, defaultValue = "0")
  public Long accessedAt = 0l;

  public static final String CREATED_AT = "createdAt";
  @DatabaseField(columnName = CREATED_AT, canBeNull = false, defaultValue = "0")
  public Long createdAt = 0l;

  public static final String KEY = "key";
  @DatabaseField(columnName = KEY, canBeNull = false, indexName = "HistoryKey", index = true)
  public String key;

  public static final String TYPE = "type";
  @DatabaseField(columnName = TYPE, canBeNull = false, indexName = "HistoryType", index = true)
  public String type;

  public static final String VALUE = "value";
  @DatabaseField(columnName = VALUE, canBeNull = true)
  public String value;

  @DatabaseField(columnName = "_id", generatedId = true)
  private Integer _id;

  public History() {
  }

  /**
   * The constructor leaves accessCount at 0, so callers use countUp to record the first access. A
   * failed index build is logged and leaves index null while value is still set.
   */
  public History(final Context context, final Contentable clicked, final long now, final String query) {
    this.key = createKey(clicked, query);
    this.type = clicked.getType();
    this.createdAt = now;
    if (!TextUtils.isEmpty(query)) {
      value = query;
      try {
        index = TextSplitter.getInstance().createIndex(context, query);
      } catch (final SQLException e) {
        Logger.error(TAG, e);
      }
    }
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them. A null _id was written as 0,
   * so it comes back as 0 rather than null.
   */
  public History(final Parcel source) {
    this._id = source.readInt();
    this.key = source.readString();
    this.type = source.readString();
    this.accessCount = source.readInt();
    this.accessedAt = source.readLong();
    this.createdAt = source.readLong();
    this.value = source.readString();
    this.index = source.readString();
  }

  /**
   * A Text item gets a key built from its type, the fixed "History" label and the query, so one
   * Text item searched with two different queries yields two rows.
   */
  public static String createKey(final Contentable clicked, final String query) {
    return clicked instanceof Text ? Text.createKey(clicked.getType(), "History", query)
        : clicked.getKey();
  }

  /**
   * For example, accessCount 2 becomes 3 and accessedAt becomes now; createdAt is left unchanged.
   */
  public void countUp(final long now) {
    ++accessCount;
    accessedAt = now;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    return "History{ id:" + _id + " type:" + type + " key:" + key + " accessCount:"
        + accessCount + " accessedAt:" + accessedAt + " createdAt:" + createdAt + " value:" + value
        + " index:" + index + " }";
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeInt(_id == null ? 0 : _id);
    dest.writeString(key);
    dest.writeString(type);
    dest.writeInt(accessCount);
    dest.writeLong(accessedAt);
    dest.writeLong(createdAt);
    dest.writeString(value);
    dest.writeString(index);
  }
}
