/*
 * Resets the stored shortcuts in a background loader. loadInBackground returns the result of
 * ShortcutAccessor.reset, and deliverResult passes it to onShortcutsReset. That method either
 * shows a failure toast or restarts the loader of the activity's contents fragment.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.AsyncTaskLoader;
import android.content.Context;

import jp.co.evbelio.android.launcher.search.model.ShortcutAccessor;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

final class ShortcutResetLoader extends AsyncTaskLoader<Boolean>
{
    final Context context;
    final MainActivity activity;
    ShortcutResetLoader(
            Context loaderContext, Context context, MainActivity activity)
    {
        super(loaderContext);
        this.context = context;
        this.activity = activity;
    }
    public Boolean resetShortcuts()
    {
        Logger.debug("ActionMenuManager");
        return ShortcutAccessor.reset(context);
    }
    public void onShortcutsReset(Boolean result)
    {
        Logger.debug("ActionMenuManager");
        // Unboxing requires ShortcutAccessor.reset to return a non-null Boolean.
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
        // super.deliverResult is not called, so only onShortcutsReset receives the result.
        onShortcutsReset(result);
    }
    @Override
    public Boolean loadInBackground()
    {
        return resetShortcuts();
    }
}
