/*
 * Models a launcher shortcut that is stored as an ORMLite table row and can also be passed between
 * components as a Parcelable. The constructors store the Intent as a URI string and shrink the
 * icon to PNG bytes, and getIntent and onClick parse that string back into an Intent. addTag and
 * removeTag run in one database transaction each. Each updates the Tags row keyed by action,
 * reloads the stored row whose intent matches, rebuilds its index and copies that index back onto
 * this object. writeToParcel and the Parcel constructor must keep the same field order.
 */
package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

/**
 * ショートカット情報
 */
@DatabaseTable(tableName = Shortcut.TYPE)
public class Shortcut extends Indexed implements Parcelable {

  private static final String TAG = "Shortcut";

  public static final String TYPE = "Shortcut";

  public static final String ACTION = "action";
  public static final String ACTION_POWER_USAGE_SUMMARY = "android.intent.action.POWER_USAGE_SUMMARY";

  public static final String INTENT = "intent";

  public static final String CHOOSER = "chooser";

  public static final String TITLE = "title";

  public static final String ICON = "icon";

  public static final String INDEX = "index";

  public static final String PRE = "pre";

  /**
   * Rebuilds instances through the Parcel constructor, so both depend on the field order written
   * in writeToParcel.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    public Shortcut createFromParcel(final Parcel in) {
      return new Shortcut(in);
    }

    public Shortcut[] newArray(final int size) {
      return new Shortcut[size];
    }
  };

  /**
   * The database assigns this id. An unsaved shortcut is written to a parcel as 0, so it comes
   * back with id 0 rather than null.
   */
  @DatabaseField(columnName = "_id", generatedId = true)
  private Integer _id;

  @DatabaseField(columnName = ACTION, canBeNull = false)
  public String action;

  /**
   * Holds the Intent.toUri(0) form. getKey returns it, and addTag and removeTag find the stored
   * row by matching this column.
   */
  @DatabaseField(columnName = INTENT, canBeNull = false)
  public String intent;

  /**
   * When true, onClick wraps the launch intent in a chooser titled with the shortcut title.
   */
  @DatabaseField(columnName = CHOOSER, canBeNull = false, defaultValue = "false")
  private Boolean chooser;

  @DatabaseField(columnName = TITLE, canBeNull = false)
  public String title;

  /**
   * PNG bytes produced by toByteArray; null when the source drawable was not a BitmapDrawable or
   * encoding failed.
   */
  @DatabaseField(columnName = ICON, dataType = DataType.BYTE_ARRAY)
  public byte[] icon;

  @DatabaseField(columnName = INDEX, canBeNull = false)
  public String index;

  @DatabaseField(columnName = PRE, canBeNull = false, defaultValue = "false")
  public Boolean pre;

  /**
   * Not a database column; it lives only in memory and in parcels, set through setPriority.
   */
  private double mPriority;

  /**
   * ORMLite uses this no-argument constructor when it builds rows read from the table.
   */
  public Shortcut() {
  }

  /**
   * Uses the same URI string as both action and intent, so tags for this shortcut are keyed by the
   * full intent URI.
   */
  public Shortcut(final Context context, final Intent intent, final boolean isChooser, final String title, final Drawable icon, final boolean isPre) {
    String uri = intent.toUri(0);
    construct(context, uri, uri, isChooser, title, icon, isPre);
  }

  /**
   * Lets the tag key be a short action string such as ACTION_POWER_USAGE_SUMMARY, independent of
   * the intent URI used as the row key.
   */
  public Shortcut(final Context context, final String action, final Intent intent, final boolean isChooser, final String title, final Drawable icon, final boolean isPre) {
    construct(context, action, intent.toUri(0), isChooser, title, icon, isPre);
  }

  /**
   * Reads in exactly the order writeToParcel writes. A size of 0 leaves icon null, so an empty
   * array and a null icon both come back as null.
   */
  public Shortcut(final Parcel in) {
    _id = in.readInt();
    action = in.readString();
    intent = in.readString();
    chooser = in.readInt() != 0;
    title = in.readString();
    int size = in.readInt();
    if (size > 0) {
      icon = new byte[size];
      in.readByteArray(icon);
    }
    index = in.readString();
    pre = in.readInt() != 0;
    mPriority = in.readDouble();
  }

  private void construct(final Context context, final String action, final String intent, final boolean isChooser, final String title, final Drawable icon, final boolean isPre) {
    this.action = action;
    this.intent = intent;
    this.chooser = isChooser;
    this.title = title;
    // Scales the stored icon to the platform's launcher icon size in pixels.
    this.icon = toByteArray(icon, context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size));
    this.pre = isPre;
  }

  /**
   * Returns null when the string is null or cannot be parsed; parse failures are logged, not
   * thrown.
   */
  public static Intent createIntent(final String intent) {
    Intent ret = null;
    if (intent != null) {
      try {
        ret = Intent.parseUri(intent, 0);
      } catch (final URISyntaxException e) {
        Logger.error(TAG, e);
      } catch (final Throwable e) {
        Logger.error(TAG, e);
      }
    }

    return ret;
  }

  private static byte[] toByteArray(final Drawable icon, final int size) {
    byte[] ret = null;
    if (icon instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
      Bitmap image = bitmapDrawable.getBitmap();
      try {
        // Only oversized images are changed; extractThumbnail centre-crops them to a size×size
        // square. For example, with size 96 a 192×96 image becomes a 96×96 crop, while a 48×48
        // image is kept as is.
        Bitmap resize = ((image.getWidth() > size || image.getHeight() > size) ? ThumbnailUtils.extractThumbnail(image, size, size) : image);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        resize.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.flush();
        stream.close();
        ret = stream.toByteArray();
      } catch (final Throwable e) {
        Logger.error(TAG, e);
      }
    }

    return ret;
  }

  /**
   * Returns null when there are no stored bytes or when decoding throws; loadIcon then falls back
   * to other sources.
   */
  private static Drawable toDrawable(final Context context, final byte[] image) {
    BitmapDrawable ret = null;
    if (image != null) {
      try {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        ret = new BitmapDrawable(context.getResources(), bitmap);
      } catch (final Throwable e) {
        Logger.error(TAG, e);
      }
    }

    return ret;
  }

  @Override
  public boolean addTag(final Context context, final String tag) {
    boolean ret = false;
    try {
      DatabaseHelper helper = DatabaseHelper.getInstance(context);
      final Dao<Shortcut, String> shortcutDao = helper.getDao(Shortcut.class);
      final Dao<TagIndex, String> tagIndexDao = helper.getDao(TagIndex.class);
      final Dao<Tags, String> tagsDao = helper.getDao(Tags.class);
      // The Tags write and the shortcut update commit together. An exception rolls them back and
      // is caught below, so the method returns false.
      ret = TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Boolean>() {
        @Override
        public Boolean call() throws SQLException {
          final Tags tags = TagAccessor.loadTags(tagsDao, getTagKey());
          // Adding a tag that is already present changes nothing and reports false.
          if (tags.getValues().contains(tag)) {
            return false;
          }
          tags.add(tag);
          tagsDao.createOrUpdate(tags);

          // Reloads the persisted row by intent, so the index is rebuilt and saved on the stored
          // instance rather than on this copy.
          final Shortcut shortcut = shortcutDao.queryBuilder().where().eq(Shortcut.INTENT, Shortcut.this.intent).queryForFirst();
          if (shortcut == null) {
            return false;
          }
          HashMap<String, String> indexMap = TagAccessor.loadIndexMap(tagIndexDao);
          // A tag seen for the first time gets a new TagIndex, which is put into the map so
          // refreshIndex can use it.
          if (!indexMap.containsKey(tag)) {
            TagIndex tagIndex = TagAccessor.createIndex(context, tagIndexDao, tag);
            indexMap.put(tag, tagIndex.index);
          }

          shortcut.refreshIndex(context, tags, indexMap);
          shortcutDao.update(shortcut);
          // Keeps the caller's in-memory object in step with the index just saved.
          Shortcut.this.index = shortcut.index;

          return true;
        }
      });
    } catch (final Throwable e) {
      Logger.error(TAG, e);
    }

    return ret;
  }

  @Override
  protected void appendIndex(final StringBuilder builder) {
    if (action == null) {
      return;
    }
    builder.append(' ');
    // Drops one anchored framework prefix and lowercases the rest. For example,
    // "android.settings.WIFI_SETTINGS" appends " wifi_settings".
    builder.append(action.replaceAll("^android\\.intent\\.action\\.|^android\\.intent\\.category\\.|^android\\.settings\\.", "").toLowerCase());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String getIndex() {
    return index;
  }

  public Intent getIntent() {
    // Returns null for a missing URI as well as for one that createIntent cannot parse.
    return intent == null ? null : createIntent(intent);
  }

  @Override
  public String getKey() {
    return intent;
  }

  @Override
  public double getPriority() {
    return mPriority;
  }

  @Override
  public String getTagKey() {
    return action;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void initialize(final Context context, final PackageManager pm, final Dao titleDao, final Dao wordDao, final Dao tagDicDao, final HashMap tagsMap, final HashMap tagIndex, final StringBuilder builder) throws SQLException {
    // builder is shared across items, so it is cleared before this item builds its index.
    builder.setLength(0);
    // Creates the dictionary tags for this action before the index is rebuilt, so they are
    // included in it.
    TagAccessor.createTagsByDic(tagDicDao, tagsMap, getTagKey());
    refreshIndex(context, titleDao, wordDao, tagsMap, tagIndex, builder);
  }

  @Override
  public Drawable loadIcon(final Context context) {
    // Tries the stored bytes first, then the icon of the intent's target component, then a bundled
    // placeholder drawable.
    Drawable ret = toDrawable(context, icon);
    if (ret == null) {
      ret = App.loadIconByComponent(context, createIntent(intent).getComponent());
      if (ret == null) {
        ret = context.getResources().getDrawable(R.drawable.ic_item_shortcut_empty);
      }
    }

    return ret;
  }

  @Override
  public void onClick(final Context context, final Activity activity) {
    Logger.debug(TYPE);
    // A wallpaper shortcut records two preference flags before launching the intent.
    if (Intent.ACTION_SET_WALLPAPER.equals(action)) {
      Prefs.putBoolean(context, R.string.key_is_something_up, true);
      Prefs.putBoolean(context, R.string.key_was_changed_wallpaper, true);
    }
    Intent intent = createIntent(this.intent);
    // Uses the title both as the chooser heading and as the message passed to ActivityStarter.
    ActivityStarter.startWithMessage(activity, chooser ? Intent.createChooser(intent, title) : intent, title);
  }

  @Override
  public boolean removeTag(final Context context, final String tag) {
    boolean ret = false;
    try {
      DatabaseHelper helper = DatabaseHelper.getInstance(context);
      final Dao<Shortcut, String> shortcutDao = helper.getDao(Shortcut.class);
      final Dao<TagIndex, String> tagIndexDao = helper.getDao(TagIndex.class);
      final Dao<Tags, String> tagsDao = helper.getDao(Tags.class);
      ret = TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Boolean>() {
        @Override
        public Boolean call() throws SQLException {
          final Tags tags = TagAccessor.loadTags(tagsDao, getTagKey());
          // Removing a tag that is not present changes nothing and reports false.
          if (!tags.getValues().contains(tag)) {
            return false;
          }
          tags.remove(tag);
          tagsDao.createOrUpdate(tags);

          final Shortcut shortcut = shortcutDao.queryBuilder().where().eq(Shortcut.INTENT, Shortcut.this.intent).queryForFirst();
          if (shortcut == null) {
            return false;
          }
          // Unlike addTag, no TagIndex is created here; the index map is used as it is loaded.
          HashMap<String, Integer> indexMap = TagAccessor.loadIndexMap(tagIndexDao);

          shortcut.refreshIndex(context, tags, indexMap);
          shortcutDao.update(shortcut);
          Shortcut.this.index = shortcut.index;

          return true;
        }
      });
    } catch (final Throwable e) {
      Logger.error(TAG, e);
    }

    return ret;
  }

  @Override
  public void setIndex(final String index) {
    this.index = index;
  }

  @Override
  public void setPriority(final double priority) {
    mPriority = priority;
  }

  @Override
  public String toString() {
    // Shows the icon as its byte count rather than its contents.
    return new StringBuilder().append(TYPE).append("{").append(" id:").append(_id).append(" action:").append(action).append(" intent:").append(intent).append(" chooser:").append(chooser).append(" title:").append(title).append(" icon:").append(icon == null ? 0 : icon.length).append("byte").append(" index:").append(index).append(" pre:").append(pre).append(" priority:").append(mPriority).append(" }").toString();
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Writes 0 for a null id, matching the readInt in the Parcel constructor.
    dest.writeInt(_id == null ? 0 : _id);
    dest.writeString(action);
    dest.writeString(intent);
    dest.writeInt(chooser ? 1 : 0);
    dest.writeString(title);
    // Writes a length prefix before the bytes; a null icon is written only as length 0.
    dest.writeInt(icon == null ? 0 : icon.length);
    if (icon != null) {
      dest.writeByteArray(icon);
    }
    dest.writeString(index);
    // Booleans are written as 1 or 0 and read back with readInt() != 0.
    dest.writeInt(pre ? 1 : 0);
    dest.writeDouble(mPriority);
  }
}
