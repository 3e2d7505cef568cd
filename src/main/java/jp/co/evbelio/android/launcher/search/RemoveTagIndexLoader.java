package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Toaster;
import jp.co.evbelio.android.launcher.search.model.TagAccessor;
import jp.co.evbelio.android.launcher.search.model.TagIndex;
import jp.co.evbelio.android.launcher.search.model.Taggable;

/**
 * Removes a TagIndex through TagAccessor on a background thread, then reloads the item's tags.
 */
class RemoveTagIndexLoader extends AsyncTaskLoader {

    /**
     * タグ画面.
     */
    final TagFragment fragment;

    /**
     * Context.
     */
    final Context context;

    /**
     * 削除するタグ.
     */
    final TagIndex tagIndex;

    /**
     * タグ付けする対象(アプリやショートカット).
     */
    final Taggable taggable;

    /**
     * コンストラクタ.
     * @param fragment タグ画面.
     * @param appContext ローダーのContext.
     * @param context Context.
     * @param tagIndex 削除するタグ.
     * @param taggable タグ付けする対象(アプリやショートカット)
     */
    RemoveTagIndexLoader(final TagFragment fragment, final Context appContext, final Context context,
            final TagIndex tagIndex, final Taggable taggable) {
        super(appContext);
        this.fragment = fragment;
        this.context = context;
        this.tagIndex = tagIndex;
        this.taggable = taggable;
    } // constructor

    /**
     * タグの一括削除をする.
     * メインスレッドでは行わないようにすること.
     */
    public Boolean removeTagIndex() {
        Logger.debug("TagFragment");
        try {
            // Any Throwable from removal becomes false.
            TagAccessor.removeTags(context, tagIndex);
            return true;
        } catch (Throwable e) {
            Logger.error("TagFragment", e);
            return false;
        }
    }

    /**
     * Uses the fragment's current root view instead of a stored container. All but the failure
     * toast is skipped if the fragment is detached; the change flags are set only on success.
     */
    public void onRemoveFinished(final Boolean result) {
        Logger.debug("TagFragment");
        final Activity activity = fragment.getActivity();
        final View rootView = fragment.getView();
        // instanceof is also false for a null view.
        if ((activity != null) && (rootView instanceof ViewGroup)) {
            final ViewGroup rootViewGroup = (ViewGroup) rootView;
            // アイテムのタグ一覧を更新する
            fragment.loadItemTags(context, activity, taggable, rootViewGroup);
            if (result) {
                Prefs.putBoolean(context, R.string.key_is_something_up, true);
                Prefs.putBoolean(context, R.string.key_was_changed_tag, true);
            }
        }
        if (!result) {
            Toaster.showToastWithId(context, R.string.failed, R.string.remove);
        }
    }

    @Override
    public void deliverResult(final Object data) {
        this.onRemoveFinished((Boolean) data);
    }

    @Override
    public Object loadInBackground() {
        return this.removeTagIndex();
    }

}
