/*
 * Background loader that fills fragment.infos from the database through callbacks.loadContents. It
 * returns the caller's resetScrollPosition flag, which defaults to true, whether or not the load
 * succeeded. A failure is recorded in infos as incomplete, together with its throwable, and
 * onContentsLoaded checks for it.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Infos;

class ContentsLoader extends AsyncTaskLoader<Boolean> {
    final ContentsLoaderCallbacks callbacks;
    final Context context;
    final Bundle bundle;

    ContentsLoader(ContentsLoaderCallbacks callbacks, Context superContext,
            Context context, Bundle bundle) {
        super(superContext);

        this.callbacks = callbacks;
        this.context = context;
        this.bundle = bundle;

    }

    public Boolean loadContents() {
        try {
            callbacks.loadContents(context);
        } catch (Throwable t) {
            Logger.error("ContentsLoaderCallbacks", t);

            if (callbacks.fragment.infos == null) {
                callbacks.fragment.infos = new Infos();
            }

            callbacks.fragment.infos.setCompleted(false, t);
        }

        // Requires a non-null bundle, because getBoolean is called on it directly.
        return bundle.getBoolean("resetScrollPosition", true);
    }

    @Override
    public Boolean loadInBackground() {
        return loadContents();
    }
}
