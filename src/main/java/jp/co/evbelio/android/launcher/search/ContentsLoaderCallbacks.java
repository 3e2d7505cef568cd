/*
 * LoaderManager callbacks that load the fragment's search contents. onCreateLoader starts a
 * ContentsLoader, and that loader calls loadContents on a background thread to read apps,
 * shortcuts, histories and hide keys into fragment.infos. onLoadFinished then either shows a
 * failure toast or reloads the fragment. After a successful reload it schedules a one-off merge
 * one second later through ContentsMergeScheduler and AppsMergeLoader. The completed flag in
 * fragment.infos is the signal passed between these steps.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Toaster;
import jp.co.evbelio.android.launcher.search.model.App;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Hide;
import jp.co.evbelio.android.launcher.search.model.History;
import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.model.Shortcut;

public class ContentsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final ContentsFragment fragment;

    public ContentsLoaderCallbacks(ContentsFragment fragment) {
        this.fragment = fragment;

        Logger.debug("ContentsLoaderCallbacks");
    }

    /**
     * A SQLException from loadDatabase skips setCompleted(true) and propagates to ContentsLoader,
     * which marks infos incomplete with the error.
     */
    final Void loadContents(Context context) throws SQLException {
        long startTime = Logger.getElapsedTime("ContentsLoaderCallbacks", "content load");

        if (fragment.infos == null) {
            fragment.infos = new Infos();
        }

        fragment.infos.clearCompleted();
        loadDatabase(context, DatabaseHelper.getInstance(context));
        fragment.infos.setCompleted(true);

        Logger.getElapsedTime("ContentsLoaderCallbacks", "content load",
                startTime);

        return null;
    }

    /**
     * Removes histories in place when Infos.isDisplayHistory rejects them under the web and place
     * display preferences, both of which default to true. Rejected items are gathered first and
     * removed afterwards, because removing while iterating with for-each would throw
     * ConcurrentModificationException.
     */
    private void filterHistories(Context context, List<History> histories) {
        boolean webhist = Prefs.getBoolean(context,
                R.string.key_display_history_web, true);

        boolean maphist = Prefs.getBoolean(context,
                R.string.key_display_history_place, true);

        ArrayList<History> filtered = new ArrayList<History>();

        for (History h : histories) {
            if (!Infos.isDisplayHistory(h, webhist, maphist)) {
                filtered.add(h);
            }
        }

        histories.removeAll(filtered);
    }

    private void loadDatabase(Context context, DatabaseHelper helper) throws SQLException {
        {
            // アプリを取得
            {
                List<App> apps = helper.getDao(App.class)
                        .queryForAll();

                // ショートカットを取得
                List<Shortcut> shortcuts = helper.getDao(Shortcut.class)
                        .queryForAll();

                fragment.infos.setIndexeds(apps, shortcuts);
            }

            // 履歴を取得
            {
                // Sorts by accessCount descending, then accessedAt descending, and caps the query
                // at 1000 rows. Filtering happens after the cap, so if 30 of the 1000 fetched rows
                // are hidden, only 970 reach setHistories.
                List<History> histories = helper.getDao(History.class)
                        .queryBuilder().orderBy("accessCount", false)
                        .orderBy("accessedAt", false).limit(1000L).query();

                filterHistories(context, histories);

                fragment.infos.setHistories(histories);
            }

            {
                // Every Hide row is read and passed to setHideKeys without filtering.
                List<Hide> hides = DatabaseHelper
                        .getInstance(context).getDao(Hide.class).queryForAll();
                fragment.infos.setHideKeys(hides);
            }
        }
    }

    private void scheduleMerge(Context context) {
        // The merge runs once, 1000 ms after a successful load, on the timer's own thread, and
        // the task then ends the timer.
        Timer timer = new Timer(false);
        timer.schedule(new ContentsMergeScheduler(this, context, timer), 1000);
    }

    /**
     * Returns the application context of the fragment's activity, or null while the fragment has
     * no activity; callers skip their work on null.
     */
    public Context getContext() {
        Context ret = null;

        if (fragment.getActivity() != null) {
            Context c = fragment.getActivity().getApplicationContext();

            if (c != null) {
                ret = c;
            }
        }

        return ret;
    }

    public void onContentsLoaded(Loader<Boolean> loader, Boolean resetScroll) {
        Logger.debug("ContentsLoaderCallbacks");

        Context context = getContext();

        if (context != null) {
            // A null infos, or one left incomplete by a failed load, counts as failure;
            // Toaster.ignore receives the throwable, or the string "null" when infos is missing.
            if (fragment.infos == null || !fragment.infos.isCompleted()) {
                Toaster.ignore(
                        context,
                        fragment.infos == null ? "null" : fragment.infos.getThrowable());

                Toaster.showToastWithId(context,
                        R.string.failed, R.string.load);
            } else {
                // resetScroll is the bundle flag returned by ContentsLoader, and the merge is
                // scheduled only after a successful load.
                fragment.reloadContents(resetScroll.booleanValue());

                scheduleMerge(context);
            }
        }
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.debug("ContentsLoaderCallbacks");

        AsyncTaskLoader<Boolean> loader;

        Context context = getContext();

        // With no context, no loader is created and null is returned to the LoaderManager.
        if (context == null) {
            loader = null;
        } else {
            loader = new ContentsLoader(this, context, context, args);
            // Starts loading immediately when the loader is created.
            loader.forceLoad();
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean resetScroll) {
        onContentsLoaded(loader, resetScroll);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.debug("ContentsLoaderCallbacks");

        // Empties every adapter the fragment holds when the loader's data is reset.
        for (ContentsAdapter adapter : fragment.adapters) {
            adapter.clear();
        }
    }
}
