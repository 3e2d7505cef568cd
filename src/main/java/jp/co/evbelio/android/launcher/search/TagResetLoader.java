/*
 * Resets the stored tags in a background loader. loadInBackground returns the result of
 * TagAccessor.reset, and deliverResult passes it to onTagsReset. That method shows a failure toast
 * or restarts the loader of the activity's contents fragment, if one exists.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.AsyncTaskLoader;
import android.content.Context;

import jp.co.evbelio.android.launcher.search.model.TagAccessor;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

final class TagResetLoader extends AsyncTaskLoader<Boolean>
{
    final Context context;
    final MainActivity activity;
    
    TagResetLoader(Context loaderContext, Context context, MainActivity activity)
    {
        super(loaderContext);
        this.context = context;
        this.activity = activity;
    }

    public Boolean resetTags()
    {
        Logger.debug("ActionMenuManager");
        return TagAccessor.reset(context);
    }
    
    public void onTagsReset(Boolean result)
    {
        Logger.debug("ActionMenuManager");
        // Unboxing requires TagAccessor.reset to return a non-null Boolean.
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
        // super.deliverResult is not called, so the result reaches only onTagsReset.
        onTagsReset(result);
    }

    @Override
    public Boolean loadInBackground()
    {
        return resetTags();
    }
}
