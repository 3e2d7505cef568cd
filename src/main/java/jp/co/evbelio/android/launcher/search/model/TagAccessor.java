/*
 * Builds and maintains the tag tables. TagDic rows pair a key with a tag value, TagIndex rows hold
 * one search index string per distinct value, and Tags rows hold a key's space-separated value
 * list. initialize reads the zipped raw resource into TagDic objects and builds the indexes inside
 * a transaction on the dictionary database. It then replaces the TagDic and TagIndex contents in
 * one transaction on the main database. reset rebuilds everything from the stored TagDic rows, and
 * removeTags strips one value from Tags rows and refreshes the affected apps and shortcuts.
 */
package jp.co.evbelio.android.launcher.search.model;

import dictionary.core.data.store.DictionaryHelper;
import dictionary.core.data.store.EnglishEntry;
import dictionary.core.data.store.JapaneseEntry;
import dictionary.core.data.store.TextSplitter;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import jp.co.evbelio.android.launcher.search.InitializeTask;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.Logger;

public class TagAccessor {

    private static final String TAG = "TagAccessor";

    /**
     * Walks the tag's values in list order and appends the index stored for each one in
     * tagIndexMap. Values with no entry are skipped, so an empty or unmatched tag leaves index
     * unchanged; e.g. values [a, b] with map {a: "x"} append only "x".
     */
    public static void appendTagIndex(Tags tag, HashMap<String, String> tagIndexMap, StringBuilder index) {
        ArrayList<String> values = tag.getValues();
        int count = values.size();
        for (int i = 0; i < count; i++) {
            String valueIndex = tagIndexMap.get(values.get(i));
            if (valueIndex != null) {
                index.append(valueIndex);
            }
        }
    }

    /**
     * Returns one TagIndex per distinct TagDic value, not one per row. The splitting runs inside a
     * transaction on the dictionary database because it reads Japanese and English entries through
     * jaDao and enDao. Result order follows HashMap iteration, not input order.
     */
    private static ArrayList createIndex(final Context context, final List tagDics) throws SQLException {
        final DictionaryHelper dictionaryHelper = DictionaryHelper.getInstance(context);
        Dao jaDao = dictionaryHelper.getDao(JapaneseEntry.class);
        Dao enDao = dictionaryHelper.getDao(EnglishEntry.class);
        HashMap hash = (HashMap) TransactionManager.callInTransaction(dictionaryHelper.getConnectionSource(), new Callable() {

            public HashMap call() throws SQLException {
                Logger.debug(TAG, "tags create index begin");
                HashMap hash = new HashMap();
                StringBuilder index = new StringBuilder();
                for (Iterator i = tagDics.iterator(); i.hasNext();) {
                    TagDic tagDic = (TagDic) i.next();
                    // A resource line with three keys yields three rows with the same value, so
                    // the index built for the first occurrence is reused for the rest.
                    if (hash.containsKey(tagDic.value)) {
                        continue;
                    }

                    // The builder is shared across iterations, and clearing it keeps one value's
                    // index from carrying into the next.
                    index.setLength(0);
                    TextSplitter.getInstance().appendIndex(context, tagDic.value, jaDao, enDao, index);
                    hash.put(tagDic.value, index.toString());
                }
                Logger.debug(TAG, "tags create index end");
                return hash;
            }
        });
        // The TagIndex objects are not persisted here; insert writes them later.
        ArrayList tagIndexes = new ArrayList(hash.size());
        for (Iterator i = hash.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            TagIndex tagIndex = new TagIndex();
            tagIndex.value = (String) entry.getKey();
            tagIndex.index = (String) entry.getValue();
            tagIndexes.add(tagIndex);
        }
        return tagIndexes;
    }

    /**
     * Unlike the batch builder, this indexes a single value with TextSplitter.createIndex and
     * stores it at once through the given dao, returning the stored object.
     */
    public static TagIndex createIndex(Context context, Dao dao, String value) throws SQLException {
        TagIndex tagIndex = new TagIndex();
        tagIndex.value = value;
        tagIndex.index = TextSplitter.getInstance().createIndex(context, value);
        dao.create(tagIndex);
        return tagIndex;
    }

    /**
     * Adds every TagDic value stored under key to that key's Tags entry, creating the entry if
     * absent, and flags it for saving. When no TagDic rows exist, the map is left untouched and no
     * empty entry is created. add ignores duplicates, so repeated calls don't double values.
     */
    public static void createTagsByDic(Dao tagDicDao, HashMap tagsMap, String key) throws SQLException {
        List dics = tagDicDao.queryForEq("key", key);
        if (dics.size() == 0) {
            return;
        }

        Tags tags = getTags(tagsMap, key);
        for (Iterator i = dics.iterator(); i.hasNext();) {
            TagDic tagDic = (TagDic) i.next();
            tags.add(tagDic.value);
        }

        // reset saves only the entries that carry this flag.
        tags.updated = true;
    }

    /**
     * Get-or-create: a missing key gets a new empty Tags put into the map, so later calls with the
     * same key return the same instance.
     */
    public static Tags getTags(HashMap tagsMap, String key) {
        Tags tags = (Tags) tagsMap.get(key);
        if (tags == null) {
            tags = new Tags();
            tags.key = key;
            tagsMap.put(tags.key, tags);
        }
        return tags;
    }

    /**
     * Static synchronized, so concurrent calls run one after another. Progress is reported as
     * steps out of 3: after loading, after building the indexes, and after writing. Any Throwable
     * stops the later steps, is logged, and turns the result into false.
     */
    public static synchronized boolean initialize(Context context, InitializeTask task) {
        Logger.debug(TAG);
        task.onProgress(3, 0);
        boolean result = true;
        try {
            ArrayList tagDics = new ArrayList();
            Logger.debug(TAG, "tags load begin");
            read(context, R.raw.tags, tagDics);
            Logger.debug(TAG, (new StringBuilder()).append("tags load end size:").append(tagDics.size()).toString());
            task.onProgress(3, 1);
            ArrayList tagIndexes = createIndex(context, tagDics);
            task.onProgress(3, 2);
            insert(context, tagDics, tagIndexes);
            task.onProgress(3, 3);
        } catch (Throwable t) {
            Logger.error(TAG, t);
            result = false;
        }
        return result;
    }

    /**
     * Deletes all TagDic and TagIndex rows and writes the given lists in one transaction on the
     * main database, so a failure rolls back to the previous contents instead of leaving the
     * tables empty.
     */
    private static void insert(Context context, final List tagDics, final ArrayList tagIndexes) throws SQLException {
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), new Callable() {

            public Void call() throws SQLException {
                Logger.debug(TAG, "tags delete begin");
                Dao tagDicDao = databaseHelper.getDao(TagDic.class);
                // Clearing first keeps repeated initialization from piling up duplicate rows.
                tagDicDao.deleteBuilder().delete();
                Dao tagIndexDao = databaseHelper.getDao(TagIndex.class);
                tagIndexDao.deleteBuilder().delete();
                Logger.debug(TAG, "tags delete end");

                Logger.debug(TAG, "tags insert begin");
                for (Iterator i = tagDics.iterator(); i.hasNext();) {
                    TagDic tagDic = (TagDic) i.next();
                    tagDicDao.create(tagDic);
                }

                for (Iterator i = tagIndexes.iterator(); i.hasNext();) {
                    TagIndex tagIndex = (TagIndex) i.next();
                    tagIndexDao.create(tagIndex);
                }
                Logger.debug(TAG, (new StringBuilder()).append("tags insert end dic.size:").append(tagDics.size()).append(" index.size:").append(tagIndexes.size()).toString());
                return null;
            }
        });
    }

    /**
     * Maps each TagIndex value to its index string; if two rows share a value, the row read later
     * wins.
     */
    public static HashMap loadIndexMap(Dao dao) throws SQLException {
        List indexes = dao.queryForAll();
        HashMap indexMap = new HashMap();
        for (Iterator i = indexes.iterator(); i.hasNext();) {
            TagIndex tagIndex = (TagIndex) i.next();
            indexMap.put(tagIndex.value, tagIndex.index);
        }

        return indexMap;
    }

    public static HashMap loadTagIndexMap(Dao indexDao) throws SQLException {
        List indexes = indexDao.queryForAll();
        HashMap indexMap = new HashMap();
        for (Iterator i = indexes.iterator(); i.hasNext();) {
            TagIndex tagIndex = (TagIndex) i.next();
            indexMap.put(tagIndex.value, tagIndex.index);
        }

        return indexMap;
    }

    /**
     * Returns the first Tags row for key. When there is none, it returns a new Tags with that key
     * and no values, which is not saved.
     */
    public static Tags loadTags(Dao tagsDao, String key) throws SQLException {
        Tags tags = (Tags) tagsDao.queryBuilder().where().eq("key", key).queryForFirst();
        if (tags == null) {
            tags = new Tags();
            tags.key = key;
        }
        return tags;
    }

    /**
     * Keys the map by Tags.key; for duplicate keys, the last row read is kept.
     */
    public static HashMap loadTagsMap(Dao tagsDao) throws SQLException {
        List tagsList = tagsDao.queryForAll();
        HashMap tagsMap = new HashMap();
        for (Iterator i = tagsList.iterator(); i.hasNext();) {
            Tags tags = (Tags) i.next();
            tagsMap.put(tags.key, tags);
        }

        return tagsMap;
    }

    // Each line of the zipped resource is "value/key1/key2/..."
    private static void read(Context context, int id, ArrayList tagDics) {
        InputStream is = null;
        ZipInputStream zis = null;
        BufferedReader reader = null;

        try {
            is = context.getResources().openRawResource(id);
            zis = new ZipInputStream(is);
            reader = new BufferedReader(new InputStreamReader(zis));
            // An archive with no entries leaves tagDics empty without an error. Only the first
            // entry is read, because the reader stops at the end of that entry.
            if (zis.getNextEntry() == null) {
                return;
            }

            String line;
            while ((line = reader.readLine()) != null) {
                // Example: "apple/fruit/food" gives two rows, (key fruit, value apple) and (key
                // food, value apple).
                String array[] = line.split("/");
                // Lines without at least one key, blank lines included, produce no rows.
                if (array.length < 2) {
                    continue;
                }

                String value = array[0];
                for (int i = 1; i < array.length; i++) {
                    TagDic tagDic = new TagDic();
                    tagDic.key = array[i];
                    tagDic.value = value;
                    tagDics.add(tagDic);
                }

            }

        } catch (FileNotFoundException e) {
            // Read errors are logged, not rethrown, so initialize goes on with whatever lines were
            // read before the error.
            Logger.error(TAG, e);
        } catch (IOException e) {
            Logger.error(TAG, e);
        } finally {
            try {
                if (zis != null) {
                    zis.closeEntry();
                }
                if (reader != null) {
                    reader.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Logger.error(TAG, e);
            }
        }
    }

    /**
     * All in one transaction, this deletes the TagIndex row first. Then, for each Tags row whose
     * values column contains the value as a substring, it removes the value and saves the row. It
     * also rebuilds the indexes of apps whose package name, and shortcuts whose action, equals
     * that Tags key.
     */
    public static void removeTags(final Context context, TagIndex tagIndex) throws SQLException {
        final TagIndex index = tagIndex;
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), new Callable() {

            public Void call() throws SQLException {
                Dao indexDao = databaseHelper.getDao(TagIndex.class);
                indexDao.delete(index);

                Dao tagsDao = databaseHelper.getDao(Tags.class);
                QueryBuilder tagsQb = tagsDao.queryBuilder();
                tagsQb.where().like("values", (new StringBuilder()).append("%").append(index.value).append("%").toString());
                List tagsList = tagsDao.query(tagsQb.prepare());
                Dao appDao = databaseHelper.getDao(App.class);
                Dao shortcutDao = databaseHelper.getDao(Shortcut.class);
                // Loaded after the delete, so the rebuilt app and shortcut indexes no longer pick
                // up the removed value's index.
                HashMap tagIndexMap = TagAccessor.loadIndexMap(indexDao);
                for (Iterator i = tagsList.iterator(); i.hasNext();) {
                    Tags tags = (Tags) i.next();
                    // Fills the list from valueString, as remove also does.
                    tags.getValues();
                    // Removes by exact equality from the parsed list, and refresh rewrites
                    // valueString before the save below.
                    tags.remove(index.value);
                    tagsDao.createOrUpdate(tags);

                    QueryBuilder appQb = appDao.queryBuilder();
                    appQb.where().eq("packageName", tags.key);
                    List apps = appDao.query(appQb.prepare());
                    App app;
                    // The update clause of the loop saves each app right after its index is
                    // refreshed, the last one included.
                    for (Iterator j = apps.iterator(); j.hasNext(); appDao.createOrUpdate(app)) {
                        app = (App) j.next();
                        app.refreshIndex(context, tags, tagIndexMap);
                    }

                    QueryBuilder shortcutQb = shortcutDao.queryBuilder();
                    shortcutQb.where().eq("action", tags.key);
                    List shortcuts = shortcutDao.query(shortcutQb.prepare());
                    Shortcut shortcut;
                    for (Iterator j = shortcuts.iterator(); j.hasNext(); shortcutDao.createOrUpdate(shortcut)) {
                        shortcut = (Shortcut) j.next();
                        shortcut.refreshIndex(context, tags, tagIndexMap);
                    }

                }

                return null;
            }
        });
    }

    /**
     * Expects to run inside transactions on both databases, as reset(Context) arranges. TagDic
     * rows are the source: TagIndex and Tags are cleared, indexes are rebuilt from the stored
     * TagDic rows, and Tags are regenerated only for keys equal to an app's package name.
     */
    static void reset(Context context, DatabaseHelper databaseHelper, DictionaryHelper dictionaryHelper) throws SQLException {
        Logger.debug(TAG);
        Dao tagDicDao = databaseHelper.getDao(TagDic.class);
        Dao tagIndexDao = databaseHelper.getDao(TagIndex.class);
        Dao tagsDao = databaseHelper.getDao(Tags.class);

        tagIndexDao.deleteBuilder().delete();
        tagsDao.deleteBuilder().delete();
        List tagDics = tagDicDao.queryForAll();
        ArrayList tagIndexes = createIndex(context, tagDics);
        insert(context, tagDics, tagIndexes);

        StringBuilder index = new StringBuilder();
        Dao jaDao = dictionaryHelper.getDao(JapaneseEntry.class);
        Dao enDao = dictionaryHelper.getDao(EnglishEntry.class);
        // Loaded after insert, so the maps see the rebuilt indexes. tagsMap starts empty here
        // because Tags was just cleared.
        HashMap tagIndexMap = loadTagIndexMap(tagIndexDao);
        HashMap tagsMap = loadTagsMap(tagsDao);
        Dao appDao = databaseHelper.getDao(App.class);
        List appList = appDao.queryForAll();
        App app;
        // The update clause saves each app after createTagsByDic and refreshIndex have run for it.
        for (Iterator i = appList.iterator(); i.hasNext(); appDao.update(app)) {
            app = (App) i.next();
            TagAccessor.createTagsByDic(tagDicDao, tagsMap, app.packageName);
            app.refreshIndex(context, jaDao, enDao, tagsMap, tagIndexMap, index);
        }

        Tags tags;
        // The update clause clears the flag on every entry after it is visited, so a later pass
        // would not save it again.
        for (Iterator i = tagsMap.values().iterator(); i.hasNext(); tags.updated = false) {
            tags = (Tags) i.next();
            if (!tags.updated) {
                continue;
            }

            tagsDao.createOrUpdate(tags);
        }

    }

    /**
     * Nests a transaction on the dictionary database inside one on the main database, so the
     * rebuild's reads and writes on both run in transactions. Any failure is logged and returns
     * false.
     */
    public static boolean reset(final Context context) {
        Logger.debug(TAG);
        boolean result = true;
        try {
            final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            final DictionaryHelper dictionaryHelper = DictionaryHelper.getInstance(context);
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), new Callable() {

                public Void call() throws SQLException {
                    TransactionManager.callInTransaction(dictionaryHelper.getConnectionSource(), new Callable() {

                        public Void call() throws SQLException {
                            TagAccessor.reset(context, databaseHelper, dictionaryHelper);
                            return null;
                        }
                    });
                    return null;
                }
            });
        } catch (Throwable t) {
            Logger.error(TAG, t);
            result = false;
        }
        return result;
    }

}
