/*
 * AsyncTask for first-run setup started from TutorialActivity. In the background it resets the
 * wallpaper and its colors, replaces the dictionary tables from raw resources, then initializes
 * tags, apps, histories and shortcuts through their accessors, stopping at the first step that
 * fails. Progress is published as (max, value) pairs that the activity displays. On success the
 * task hides the progress and records the initialization time; on failure it shows a toast. The
 * activity is held only weakly, so progress updates and the timestamp are dropped once it is gone.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import dictionary.core.data.store.DictionaryHelper;
import dictionary.core.data.store.EnglishEntry;
import dictionary.core.data.store.JapaneseEntry;
import dictionary.core.data.store.TextSplitter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Toaster;
import jp.co.evbelio.android.launcher.search.model.App;
import jp.co.evbelio.android.launcher.search.model.AppsAccessor;
import jp.co.evbelio.android.launcher.search.model.HistoriesAccessor;
import jp.co.evbelio.android.launcher.search.model.ShortcutAccessor;
import jp.co.evbelio.android.launcher.search.model.TagAccessor;

public class InitializeTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Application context used for all background work because it is not tied to the activity's
     * lifetime.
     */
    private Context appContext;
    private WeakReference<TutorialActivity> activityRef;

    public InitializeTask(TutorialActivity activity) {
        super();

        appContext = activity.getApplicationContext();
        activityRef = new WeakReference<TutorialActivity>(activity);
    }

    /**
     * Clears the current wallpaper, drops the cached copy, then sets the bundled raw resource; an
     * IOException from these calls is thrown to the caller.
     */
    public static void resetWallpaper(Context context) throws IOException {
        WallpaperManager wm = WallpaperManager.getInstance(context);

        System.gc();

        wm.clear();

        System.gc();

        wm.forgetLoadedWallpaper();

        System.gc();

        wm.setResource(R.raw.wallpaper1);

        System.gc();
    }

    /**
     * Static wrapper for callers that may have no task; a null task makes progress reporting a
     * no-op.
     */
    public static void reportProgress(InitializeTask task, int max, int value) {
        if (task == null) {
            return;
        }

        task.onProgress(max, value);
    }

    /**
     * Increments the count and publishes only on every 128th item or the last one; for max 300 it
     * publishes at 128, 256 and 300. The caller must keep the returned count.
     */
    final int advanceProgress(int max, int now) {
        now++;

        if (now % 128 == 0 || now == max) {
            publishProgress(new Integer[] { max, now });
        }

        return now;
    }

    /**
     * Publishes steps 0, 1 and 2 on a scale of 2; any failure is logged and swallowed, so
     * initialization goes on with the dictionaries.
     */
    private synchronized void setWallpaper(Context context) {
        Logger.debug("InitializeTask", "wallpaper set begin");

        try {
            int step = 0;
            publishProgress(new Integer[] { 2, step++ });

            resetWallpaper(context);
            publishProgress(new Integer[] { 2, step++ });

            ColorCoordinator.computeWallpaperColors(context);

            publishProgress(new Integer[] { 2, step++ });
        } catch (Throwable t) {
            Logger.error("InitializeTask", t);
        }
    }

    /**
     * Reads both dictionaries into memory first, then runs deletion and insertion as two separate
     * transactions, so the deletion is already committed when the insertion starts. Any failure
     * makes this method return false.
     */
    private synchronized boolean loadDictionaries(Context context) {
        boolean ret = true;

        ArrayList<JapaneseEntry> jaList = new ArrayList<JapaneseEntry>();
        ArrayList<EnglishEntry> enList = new ArrayList<EnglishEntry>();

        Logger.debug("InitializeTask", "dics load begin");

        try {
            int step = 0;
            // Steps 0 and 1 of a scale of 4; DeleteTablesCallable publishes 2 to 4, and
            // InsertEntriesCallable then switches to a scale based on the entry count.
            publishProgress(new Integer[] { 4, step++ });

            TextSplitter.readJapanese(context, R.raw.dic_ja, jaList);
            publishProgress(new Integer[] { 4, step++ });

            TextSplitter.readEnglish(context, R.raw.dic_en, enList);

            Logger.debug("InitializeTask", new StringBuilder(23)
                    .append("dics load end size ja:").append(jaList.size())
                    .append(" en:").append(enList.size()).toString());

            // Both transactions below use this helper's connection source, and each callable is
            // given the same helper.
            DictionaryHelper helper = DictionaryHelper.getInstance(context);

            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new DeleteTablesCallable(this, helper));

            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new InsertEntriesCallable(this, jaList, enList, helper));
        } catch (Throwable t) {
            // Only the throwable's text is logged, and the false result stops the initialization
            // chain.
            Log.e("InitializeTask", t.toString());

            ret = false;
        }

        return ret;
    }

    protected Boolean initialize(Void... params) {
        Boolean ret;

        long startTime = Logger.getElapsedTime("InitializeTask", "Initialize");

        Logger.debug("InitializeTask");

        if ("free".equals("pro")) {
            Prefs.putBoolean(appContext, R.string.key_upgraded_full, true);
        }

        // 壁紙
        setWallpaper(appContext);

        // 辞書
        if (!loadDictionaries(appContext)) {
            ret = false;
        }

        // タグ
        else if (!TagAccessor.initialize(appContext, this)) {
            ret = false;
        }

        else {
            ArrayList<App> apps = new ArrayList<App>();

            // アプリ
            AppsAccessor.initialize(appContext, apps, this);

            // An empty app list counts as failure, so histories and shortcuts are not initialized.
            if (apps.size() == 0) {
                ret = false;
            }

            // 履歴
            else if (!HistoriesAccessor.initialize(appContext, apps, this)) {
                ret = false;
            }

            // ショートカット
            else if (!ShortcutAccessor.initialize(appContext, this)) {
                ret = false;
            } else {
                // Publishes a max of -1 only when every step has succeeded.
                onProgress(-1, 0);

                Logger.getElapsedTime("InitializeTask", "Initialize",
                        startTime);

                ret = true;
            }
        }

        return ret;
    }

    public void onProgress(int max, int value) {
        publishProgress(new Integer[] { max, value });
    }

    /**
     * initialize assigns a result on every path, so result is never null here; the initialization
     * timestamp is stored only if the activity is still alive.
     */
    protected void onInitialized(Boolean result) {
        Logger.debug("InitializeTask");

        if (result.booleanValue()) {
            if (activityRef != null) {
                TutorialActivity activity = activityRef.get();

                if (activity != null) {
                    activity.hideProgress();

                    Prefs.putLong(appContext, R.string.key_initialized_at,
                            System.currentTimeMillis());
                }
            }
        } else {
            Toaster.showToastWithId(appContext, R.string.failed,
                    R.string.initialize);
        }
    }

    /**
     * values[0] is the max and values[1] the current value, matching every publishProgress call in
     * this task.
     */
    protected void onProgressValues(Integer... values) {
        super.onProgressUpdate(values);

        if (activityRef != null) {
            TutorialActivity activity = activityRef.get();

            if (activity != null) {
                activity.updateInitProgress(values[0], values[1]);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return initialize(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgressValues(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onInitialized(result);
    }
}
