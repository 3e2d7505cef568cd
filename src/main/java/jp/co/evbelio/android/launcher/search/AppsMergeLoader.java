/*
 * Runs a merge of installed apps and shortcuts on a loader's background thread after
 * ContentsMergeScheduler starts it. The merge copies the fragment's current app and shortcut lists
 * out of infos and hands them to AppsAccessor.merge. On success it stores the lists the merge
 * filled back through setIndexeds. deliverResult then reloads the fragment's contents when the
 * merge returned true. The loader shares fragment.infos with ContentsLoaderCallbacks and clears
 * its completed flag while the merge runs.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.ArrayList;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.App;
import jp.co.evbelio.android.launcher.search.model.AppsAccessor;
import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.model.Shortcut;

class AppsMergeLoader extends AsyncTaskLoader<Boolean> {
    final ContentsMergeScheduler task;
    /**
     * Start time taken by the scheduler just before this loader was built, so the logged merge
     * time includes the loader's startup.
     */
    final long startTime;

    AppsMergeLoader(ContentsMergeScheduler task, Context loaderContext,
            long startTime) {
        super(loaderContext);

        this.task = task;
        this.startTime = startTime;
    }

    public Boolean mergeApps() {
        Boolean result;

        Logger.debug("ContentsLoaderCallbacks");

        // Creates infos if none exists, so the merge can still run and store its results.
        if (task.callbacks.fragment.infos == null) {
            task.callbacks.fragment.infos = new Infos();
        }

        // The completed flag is cleared for the merge, and both branches below set it back to
        // true, so a failed merge does not leave the contents marked incomplete.
        task.callbacks.fragment.infos.clearCompleted();

        ArrayList<App> addApps = new ArrayList<App>();
        ArrayList<Shortcut> addShortcuts = new ArrayList<Shortcut>();
        // Works on copies, so infos is not changed until setIndexeds runs on success.
        ArrayList<App> currApps = task.callbacks.fragment.infos.copyApps();
        ArrayList<Shortcut> currShortcuts = task.callbacks.fragment.infos.copyShortcuts();

        if (!AppsAccessor.merge(task.context, task.context.getPackageManager(),
                currApps, addApps, currShortcuts, addShortcuts, null)) {
            task.callbacks.fragment.infos.setCompleted(true);
            result = false;
        } else {
            task.callbacks.fragment.infos.setIndexeds(addApps, addShortcuts);
            task.callbacks.fragment.infos.setCompleted(true);
            result = true;

            Logger.getElapsedTime("ContentsLoaderCallbacks", "content merge",
                    startTime);
        }

        return result;
    }

    public void onMergeFinished(Boolean updated) {
        Logger.debug("ContentsLoaderCallbacks");

        // A null or false result leaves the view as it is; the false argument is the resetScroll
        // slot that onContentsLoaded fills from the loader.
        if (updated != null && updated.booleanValue()) {
            task.callbacks.fragment.reloadContents(false);
        }
    }

    @Override
    public void deliverResult(Boolean data) {
        // Replaces the default delivery without calling super, so the result goes straight to
        // onMergeFinished.
        onMergeFinished(data);
    }

    @Override
    public Boolean loadInBackground() {
        return mergeApps();
    }
}
