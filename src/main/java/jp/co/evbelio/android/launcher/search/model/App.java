/*
 * Stores one launchable activity as a database row keyed by its package and class names, and can
 * also be passed between components as a Parcel. An App built from an ActivityInfo is filled in by
 * initialize, which sets the names, the title and the "package class" key, loads the package's
 * tags and then rebuilds the search index, to which appendIndex adds shortened package and class
 * text. Rows read back from the database have no ActivityInfo, so icon and launch work from the
 * stored names alone. addTag and removeTag each run one transaction that edits the package's tag
 * set, re-indexes and saves every stored App of that package, and copies the refreshed index back
 * onto this instance.
 */
package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * The table name is the same string that getType returns.
 */
@DatabaseTable(tableName = App.TYPE)
public class App extends Indexed implements Parcelable {

    private static final String TAG = "App";

    /**
     * These column names are shared by the field annotations and by the queries in the tag
     * transactions, such as the filter on PACKAGE_NAME, so renaming one changes the schema and the
     * queries together.
     */
    public static final String INDEX = "index";
    public static final String TITLE = "title";

    public static final String CLASS_NAME = "className";
    public static final String PACKAGE_CLASS = "packageClass";
    public static final String PACKAGE_NAME = "packageName";

    public static final String TYPE = "App";


    /**
     * The database generates this id, so it stays null until the row is saved.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer _id;

    @DatabaseField(columnName = PACKAGE_NAME, canBeNull = false)
    public String packageName;

    @DatabaseField(columnName = CLASS_NAME, canBeNull = false)
    public String className;

    @DatabaseField(columnName = TITLE, canBeNull = false)
    public String title;

    /**
     * Only setIndex and refreshIndexByApps write this field, and it has no public field access.
     */
    @DatabaseField(columnName = INDEX, canBeNull = false)
    private String index;

    /**
     * The value is package name, a space and class name, and getKey returns it as this entry's
     * identity.
     */
    @DatabaseField(columnName = PACKAGE_CLASS, canBeNull = false)
    public String packageClass;

    /**
     * This field is not a column, so it is null on rows loaded by the DAO and on any App built
     * with the no-arg constructor.
     */
    public ActivityInfo activityInfo;

    /**
     * The priority is never stored in the database and travels only through parcels.
     */
    private double mPriority;

    /**
     * Only the first four prefixes are anchored at the start; "android." is removed wherever it
     * occurs. Because "jp.co." comes before "jp.", a name such as "jp.co.x.y" becomes "x.y" and
     * not "co.x.y".
     */
    private static final String REG_INDEX_PACKAGE = "^com\\.|^jp\\.co\\.|^jp\\.|^org\\.|android\\.";
    /**
     * This is the package pattern plus a trailing "Activity" suffix, which is removed from class
     * names only.
     */
    private static final String REG_INDEX_CLASS = "^com\\.|^jp\\.co\\.|^jp\\.|^org\\.|android\\.|Activity$";

    /**
     * ORMLite uses this constructor to build rows read from the table.
     */
    public App() {
    }

    /**
     * Only activityInfo is set here, and the name fields remain null until initialize copies them.
     */
    public App(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so any change to one method
     * must be made to the other.
     */
    public App(Parcel in) {
        this._id = in.readInt();
        this.activityInfo = in.readParcelable(ActivityInfo.class.getClassLoader());
        this.packageName = in.readString();
        this.className = in.readString();
        this.title = in.readString();
        this.index = in.readString();
        this.packageClass = in.readString();
        this.mPriority = in.readDouble();
    }

    /*
     * public
     */

    public static String createPackageClass(String packageName, String className) {
        StringBuilder stringBuilder = new StringBuilder(packageName.length() + packageName.length() + 1);
        // For example, "com.example.notes" and "com.example.notes.Main" give "com.example.notes
        // com.example.notes.Main".
        createPackageClass(packageName, className, stringBuilder);
        return (stringBuilder.toString());
    }

    /**
     * initialize calls this directly with a builder it has cleared, which avoids creating a new
     * builder per App.
     */
    private static void createPackageClass(String packageName, String className,
                                           StringBuilder stringBuilder) {

        stringBuilder.append(packageName)
                .append(" ")
                .append(className);
    }

    /**
     * The activity icon is tried first; if that throws, the package's application icon is tried;
     * if that also throws, the bundled empty-item drawable is used. A null component returns null
     * without trying either lookup.
     */
    public static Drawable loadIconByComponent(Context context, ComponentName componentName) {
        Drawable icon;
        try {
            icon = (componentName == null) ? null : context.getPackageManager().getActivityIcon(componentName);
        } catch (Throwable e) {
            Logger.error(TAG, e);
            try {
                icon = context.getPackageManager().getApplicationIcon(componentName.getPackageName());
            } catch (Throwable e1) {
                Logger.error(TAG, e1);
                icon = context.getResources().getDrawable(R.drawable.ic_item_app_empty);
            }
        }

        return icon;
    }

    /**
     * Being static synchronized, calls from all threads are serialized on the class. A null
     * activityInfo gives "", and a null label or any exception from loadLabel falls back to the
     * activity's class name.
     */
    public static synchronized String loadTitle(PackageManager manager,
                                                ActivityInfo activityInfo) {

        String title;

        if (activityInfo == null) {
            title = "";
        } else {
            try {
                CharSequence label = activityInfo.loadLabel(manager);
                title = (label != null) ? label.toString() : activityInfo.name;
            } catch (Throwable e) {
                title = activityInfo.name;
            }
        }

        return title;
    }

    /*
     * protected
     */

    @Override
    protected void appendIndex(StringBuilder sb) {
        // An App missing either name adds nothing to the index text.
        if (this.packageName == null || this.className == null)
            return;

        // For example, package "com.example.notes" with class "com.example.notes.EditActivity"
        // gives "example.notes" here. The class becomes ".Edit" once its package prefix and
        // "Activity" suffix are removed, so "example.notes .Edit" is appended.
        String packageName = this.packageName.replaceAll(REG_INDEX_PACKAGE, "");
        // The package name is put into the pattern unescaped, so its dots act as regex wildcards
        // when the prefix is matched.
        String className = this.className.replaceAll("^" + this.packageName + "|"
                + REG_INDEX_CLASS, "");

        sb.append(packageName);
        sb.append(' ');
        sb.append(className);
    }

    /*
     * public
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIndex() {
        return index;
    }

    @Override
    public String getKey() {
        // This key is package plus class, so two activities of one package have different keys.
        return packageClass;
    }

    @Override
    public double getPriority() {
        return this.mPriority;
    }

    @Override
    public String getTagKey() {
        // Tags are keyed by package name, so every activity of a package shares one tag set; this
        // is why the tag transactions re-index all Apps with the same package.
        return this.packageName;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void initialize(Context context,
                           PackageManager manager,
                           Dao titleDao,
                           Dao wordDao,
                           Dao tagDicDao,
                           final HashMap tagsMap,
                           HashMap tagIndex,
                           StringBuilder builder) throws SQLException {

        // activityInfo must be non-null here, which holds for Apps made with the ActivityInfo
        // constructor.
        this.packageName = activityInfo.packageName;
        this.className = activityInfo.name;

        // The caller's builder is reused, so it is emptied before the key is built and then handed
        // on to refreshIndex.
        builder.setLength(0);
        createPackageClass(packageName, className, builder);
        this.packageClass = builder.toString();
        this.title = loadTitle(manager, activityInfo);

        String key = this.getTagKey();
        // Tags for the package are loaded into tagsMap first, because refreshIndex receives that
        // same map.
        TagAccessor.createTagsByDic(tagDicDao, tagsMap, key);
        refreshIndex(context, titleDao, wordDao, tagsMap, tagIndex, builder);
    }

    @Override
    public Drawable loadIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();

        // With no package manager there is no icon at all, not even the placeholder.
        if (packageManager == null)
            return null;

        Drawable icon;

        // Rows loaded from the database have no activityInfo, so the icon is looked up by
        // component name instead.
        if (activityInfo == null) {
            icon = loadIconByComponent(context,
                    new ComponentName(packageName, className));
        } else {
            icon = activityInfo.loadIcon(packageManager);
        }

        // The placeholder covers a null result from either path.
        if (icon == null)
            icon = context.getResources().getDrawable(R.drawable.ic_item_app_empty);

        return icon;
    }

    @Override
    public void onClick(Context context, Activity activity) {

        Logger.debug("App");

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The intent targets the stored package and class directly and starts the activity in a
        // new task.
        intent.setComponent(new ComponentName(packageName, className));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The title is passed as the not-found text, so the "does not exist" toast names this app.
        ActivityStarter.startWithMessage(activity, intent, title);
    }

    /*
     * add
     */


    /**
     * @return falseは更新できなかった.
     */
    @Override
    public synchronized boolean addTag(final Context context,
                                       final String value) {
        // Any exception, including database errors and a failed unboxing, is logged and turns into
        // false, so callers only see the boolean.
        boolean success = false;

        try {
            final DatabaseHelper helper = DatabaseHelper.getInstance(context);
            final Dao appDao = helper.getDao(App.class);
            final Dao tagIndexDao = helper.getDao(TagIndex.class);
            final Dao tagDao = helper.getDao(Tags.class);

            // The tag read, tag write and all index updates run inside one transaction, so they
            // commit or roll back together.
            Callable callable = new AddTagTransaction(this, tagDao, value, appDao, tagIndexDao, context);

            ConnectionSource connectionSource = helper.getConnectionSource();
            Object result = TransactionManager.callInTransaction(connectionSource,
                    callable);

            success = ((Boolean) result).booleanValue();

        } catch (Throwable e) {
            Logger.error(TAG, e);
        }

        return success;
    }

    /**
     * Each App in the list is re-indexed from the given tags and index map and then saved. The
     * list holds separate instances from the database, so if one has this instance's packageClass
     * its new index is copied here; if none matches, this.index stays as it was.
     */
    final void refreshIndexByApps(Tags tags, List apps, HashMap tagIndexDic,
                                  Context context, Dao appDao) throws SQLException {

        String newIndex = this.index;
        App app;

        for (Object appObject : apps) {
            app = (App) appObject;
            app.refreshIndex(context, tags, tagIndexDic);
            appDao.update(app);

            if (this.packageClass.equals(app.packageClass)) {
                newIndex = app.index;
            }
        }

        this.index = newIndex;
    }

    /*
     * remove
     */

    @Override
    public synchronized boolean removeTag(final Context context,
                                          final String value) {
        // This mirrors addTag: errors are logged and reported as false.
        boolean success = false;

        try {
            final DatabaseHelper helper = DatabaseHelper.getInstance(context);
            final Dao appDao = helper.getDao(App.class);
            final Dao tagIndexDao = helper.getDao(TagIndex.class);
            final Dao tagDao = helper.getDao(Tags.class);

            Callable callable = new RemoveTagTransaction(this, tagDao, value, appDao, tagIndexDao, context);

            ConnectionSource connectionSource = helper.getConnectionSource();
            Object result = TransactionManager.callInTransaction(connectionSource,
                    callable);

            success = ((Boolean) result).booleanValue();

        } catch (Throwable e) {
            Logger.error(TAG, e);
        }

        return success;
    }

    @Override
    public void setIndex(String index) {
        this.index = index;
    }

    @Override
    public void setPriority(double priority) {
        this.mPriority = priority;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("App{ ");

        sb.append("id:").append(_id).append(" ")
                .append("packageName:").append(packageName).append(" ")
                .append("className:").append(className).append(" ")
                .append("title:").append(title).append(" ")
                .append("index:").append(index).append(" ")
                .append("packageClass:").append(packageClass).append(" ")
                .append("activityInfo:").append(activityInfo).append(" ")
                .append("priority:").append(mPriority).append(" ")
                .append("}");

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id is written as 0, so an unsaved App comes back from a parcel with id 0 instead
        // of null.
        dest.writeInt((this._id == null) ? 0 : this._id);
        dest.writeParcelable(this.activityInfo, flags);
        dest.writeString(this.packageName);
        dest.writeString(this.className);
        dest.writeString(this.title);
        dest.writeString(this.index);
        dest.writeString(this.packageClass);
        dest.writeDouble(this.mPriority);
    }

    /**
     * Android looks up this static CREATOR field to rebuild App objects from parcels.
     */
    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    private static final class ParcelCreator implements Parcelable.Creator {

        @Override
        public App createFromParcel(Parcel source) {
            return new App(source);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    }

    /**
     * The transaction returns false when the value is already a tag of the package or when no
     * stored App has this package. Otherwise it saves the extended tag set, makes sure the value
     * has a tag index entry, and re-indexes every App of the package.
     */
    private static final class AddTagTransaction implements Callable {

        final App app;
        final Dao tagsDao;
        final String value;
        final Dao appDao;
        final Dao tagIndexDao;
        final Context context;

        AddTagTransaction(App app, Dao tagsDao, String value,
                Dao appDao, Dao tagIndexDao, Context context) {

            this.app = app;
            this.tagsDao = tagsDao;
            this.value = value;
            this.appDao = appDao;
            this.tagIndexDao = tagIndexDao;
            this.context = context;
        }

        @Override
        public Boolean call() throws SQLException {

            Tags tags = TagAccessor.loadTags(tagsDao, this.app.getTagKey());
            boolean success;

            if (tags.getValues().contains(value)) {

                // 登録済み

                success = false;

            } else {

                tags.add(value);

                // createOrUpdate saves the tag row whether or not one existed for this package
                // before.
                tagsDao.createOrUpdate(tags);

                // All rows with the same package name are selected, because they all share the tag
                // set that just changed.
                QueryBuilder builder = appDao.queryBuilder();
                Where where = builder.where();
                where.eq(App.PACKAGE_NAME, app.packageName);

                List apps = builder.query();

                if (apps == null || apps.size() == 0) {

                    success = false;

                } else {

                    HashMap tagIndexDic = TagAccessor.loadIndexMap(tagIndexDao);

                    // A value seen for the first time gets a TagIndex row before re-indexing, so
                    // the map used by refreshIndexByApps contains it.
                    if (!tagIndexDic.containsKey(value)) {
                        TagIndex index = TagAccessor.createIndex(this.context, tagIndexDao, value);
                        tagIndexDic.put(value, index.index);
                    }

                    app.refreshIndexByApps(tags, apps, tagIndexDic, this.context, appDao);
                    success = true;

                }
            }

            return Boolean.valueOf(success);
        }
    }

    /**
     * The transaction returns false when the value is not a tag of the package or when no stored
     * App has this package. Otherwise it saves the reduced tag set and re-indexes every App of the
     * package.
     */
    private static final class RemoveTagTransaction implements Callable {

        final App app;
        final Dao tagsDao;
        final String value;
        final Dao appDao;
        final Dao tagIndexDao;
        final Context context;

        RemoveTagTransaction(App app, Dao tagsDao, String value,
                Dao appDao, Dao tagIndexDao, Context context) {

            this.app = app;
            this.tagsDao = tagsDao;
            this.value = value;
            this.appDao = appDao;
            this.tagIndexDao = tagIndexDao;
            this.context = context;
        }

        @Override
        public Boolean call() throws SQLException {

            Tags tags = TagAccessor.loadTags(tagsDao, this.app.getTagKey());
            boolean success;

            if (!tags.getValues().contains(value)) {

                // 登録済みではない

                success = false;

            } else {

                tags.remove(value);

                tagsDao.createOrUpdate(tags);

                QueryBuilder builder = appDao.queryBuilder();
                Where where = builder.where();
                where.eq(App.PACKAGE_NAME, app.packageName);

                List apps = builder.query();

                if (apps == null || apps.size() == 0) {

                    // TODO 通るのか確認する

                    success = false;

                } else {

                    // Unlike adding, no tag index entry is created or deleted; the existing map is
                    // used as loaded.
                    HashMap tagIndexDic = TagAccessor.loadIndexMap(tagIndexDao);

                    app.refreshIndexByApps(tags, apps, tagIndexDic, this.context, appDao);
                    success = true;

                }
            }

            return Boolean.valueOf(success);
        }
    }
}
