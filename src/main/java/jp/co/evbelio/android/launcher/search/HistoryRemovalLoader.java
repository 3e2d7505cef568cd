/*
 * Removes the histories stored under one key in a background loader through Infos.removeHistories.
 * On delivery it reloads the given fragment's contents and shows a completed or failed toast.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.AsyncTaskLoader;
import android.content.Context;

import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.util.Toaster;

final class HistoryRemovalLoader extends AsyncTaskLoader<Boolean>
{
    final Infos infos;
    final Context context;
    final String key;
    final ContentsFragment fragment;
    HistoryRemovalLoader(
            Context loaderContext,
            Infos infos,
            Context context,
            String key,
            ContentsFragment fragment
    ) {
        super(loaderContext);
        this.infos = infos;
        this.context = context;
        this.key = key;
        this.fragment = fragment;
    }

    public Boolean removeHistory()
    {
        return infos.removeHistories(context, key);
    }
    
    public void onHistoryRemoved(Boolean result)
    {
        // Passes the result on to the standard Loader delivery first, so registered listeners
        // still receive it. The fragment is then reloaded whether or not the removal succeeded.
        super.deliverResult(result);
        fragment.reloadContents(true);
        if (result) {
            Toaster.showToastWithId(
                    context, R.string.completed, R.string.reset_history);
        } else {
            Toaster.showToastWithId(
                    context, R.string.failed, R.string.reset_history);
        }
    }
    
    @Override
    public void deliverResult(Boolean result)
    {
        onHistoryRemoved(result);
    }

    @Override
    public Boolean loadInBackground()
    {
        return removeHistory();
    }
}
