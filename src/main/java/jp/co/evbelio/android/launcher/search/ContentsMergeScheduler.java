/*
 * TimerTask scheduled by ContentsLoaderCallbacks. When it fires it records the merge start time
 * and starts an AppsMergeLoader, then cancels its own timer so it runs only once. AppsMergeLoader
 * reaches the fragment through callbacks.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.evbelio.android.launcher.search.util.Logger;

class ContentsMergeScheduler extends TimerTask {
    final ContentsLoaderCallbacks callbacks;
    final Context context;
    final Timer timer;

    ContentsMergeScheduler(ContentsLoaderCallbacks callbacks, Context context, Timer timer) {
        super();

        this.callbacks = callbacks;
        this.context = context;
        this.timer = timer;
    }

    @Override
    public void run() {
        Logger.debug("ContentsLoaderCallbacks");
        long startTime = Logger.getElapsedTime("ContentsLoaderCallbacks",
                "content merge");
        // forceLoad hands the merge to the loader's thread, so the timer thread returns at once
        // and can be cancelled.
        new AppsMergeLoader(this, context, startTime).forceLoad();
        timer.cancel();
    }
}
