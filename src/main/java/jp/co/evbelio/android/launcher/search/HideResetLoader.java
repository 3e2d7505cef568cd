/*
 * Deletes every stored Hide record in a background loader. resetHides removes the rows through the
 * shared DatabaseHelper with an unfiltered ORMLite delete builder, and deliverResult passes the
 * Boolean outcome to onResetFinished. Failure shows a toast. Success restarts the contents loader
 * of the activity's fragment, if one exists.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.AsyncTaskLoader;
import android.content.Context;

import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Hide;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

final class HideResetLoader extends AsyncTaskLoader<Boolean>
{
    final Context context;
    final MainActivity activity;
    
    HideResetLoader(
            Context loaderContext,
            Context context,
            MainActivity activity
    ) {
        super(loaderContext);
        this.context = context;
        this.activity = activity;
    }

    public Boolean resetHides()
    {
        Logger.debug("ActionMenuManager");
        // Any Throwable from getting the helper, the DAO or the delete leaves this false. The
        // exception is discarded without being logged.
        Boolean success = false;
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            helper.getDao(Hide.class).deleteBuilder().delete();
            success = true;
        } catch (Throwable x) {}
        return success;
    }
    
    public void onResetFinished(Boolean result)
    {
        Logger.debug("ActionMenuManager");
        // Because resetHides never returns null, unboxing here cannot throw.
        if (!result) {
            Toaster.showToastWithId(
                    context, R.string.failed, R.string.reset);
        } else {
            ContentsFragment fragment = activity.getContentsFragment();
            if (fragment != null)
                fragment.restartContentsLoader(true);
        }
    }
    
    @Override
    public void deliverResult(Boolean result)
    {
        onResetFinished(result);
    }

    @Override
    public Boolean loadInBackground()
    {
        return resetHides();
    }
}
