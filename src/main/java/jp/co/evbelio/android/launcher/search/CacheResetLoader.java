/*
 * Runs the wallpaper image cache reset in a background loader. loadInBackground calls resetCache,
 * which turns the outcome into a Boolean, and deliverResult hands that value to
 * onCacheResetFinished. On failure a toast names the failed reset. On success the activity's
 * contents fragment, if one exists, reloads its contents.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.AsyncTaskLoader;
import android.content.Context;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

final class CacheResetLoader extends AsyncTaskLoader<Boolean>
{
    final Context context;
    final MainActivity activity;
    
    /**
     * コンストラクタ
     * 
     * @param loaderContext Loader 内部で使用するコンテキスト
     * @param context コンテキスト
     * @param activity アクティビティ
     */
    CacheResetLoader(
            Context loaderContext,
            Context context,
            MainActivity activity
    ) {
        super(loaderContext);
        this.context = context;
        this.activity = activity;
    }

    /**
     * 壁紙の画像キャッシュをリセットします。
     * 
     * @return 成否
     */
    public Boolean resetCache()
    {
        Logger.debug("ActionMenuManager");
        // Stays false when resetWallpaper throws. Any Throwable is logged and swallowed, so the
        // loader still delivers a plain true or false.
        Boolean success = false;
        try {
            InitializeTask.resetWallpaper(context);
            success = true;
        } catch (Throwable x) {
            Logger.error("ActionMenuManager", x);
        }
        return success;
    }
    
    /**
     * 壁紙の画像キャッシュリセット処理完了後の処理です。
     * 
     * @param result 成否
     */
    public void onCacheResetFinished(Boolean result)
    {
        Logger.debug("ActionMenuManager");
        // resetCache returns only true or false, never null, so unboxing result here does not
        // throw.
        if (!result) {
            Toaster.showToastWithId(
                    context, R.string.failed, R.string.reset);
        } else {
            ContentsFragment fragment = activity.getContentsFragment();
            if (fragment != null)
                fragment.loadContents();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void deliverResult(Boolean result)
    {
        // super.deliverResult is not called, unlike in HistoryRemovalLoader, so the result is
        // handled only by onCacheResetFinished.
        onCacheResetFinished(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean loadInBackground()
    {
        return resetCache();
    }
}
