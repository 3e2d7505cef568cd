/*
 * Removes one tag from a taggable item on a loader worker thread, then refreshes the tag screen on
 * the result. loadInBackground calls removeTag, which passes the tag text as a String to
 * taggable.removeTag. deliverResult sends the Boolean straight to onRemoveFinished, which hides
 * the progress animation and then either shows a failure toast or reloads the item's tags and sets
 * two change flags. Unlike the add loader, it leaves no input field to clear.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;
import jp.co.evbelio.android.launcher.search.model.Taggable;

/**
 * The loader is raw-typed, so the Boolean result travels as Object until deliverResult casts it.
 */
class RemoveTagLoader extends AsyncTaskLoader {

    /**
     * タグ画面.
     */
    final TagFragment fragment;

    /**
     * タグ付けする対象(アプリやショートカット).
     */
    final Taggable taggable;

    /**
     * Context.
     */
    final Context context;

    /**
     * タグ文字列.
     */
    final CharSequence tagText;

    /**
     * 進捗表示.
     */
    final ImageView progressView;

    /**
     * アクティビティ.
     */
    final Activity activity;

    /**
     * コンテナ.
     */
    final ViewGroup container;

    /**
     * コンストラクタ.
     * @param fragment タグ画面.
     * @param appContext ローダーのContext.
     * @param taggable タグ付けする対象(アプリやショートカット)
     * @param context Context.
     * @param tagText タグ.
     * @param progressView 進捗表示.
     * @param activity アクティビティ.
     * @param container コンテナ.
     */
    RemoveTagLoader(final TagFragment fragment, final Context appContext,
            final Taggable taggable, final Context context, final CharSequence tagText,
            final ImageView progressView, final Activity activity, final ViewGroup container) {
        // appContext backs the loader; the context field is used for the removal, toasts and
        // preferences.
        super(appContext);
        this.fragment = fragment;
        this.taggable = taggable;
        this.context = context;
        this.tagText = tagText;
        this.progressView = progressView;
        this.activity = activity;
        this.container = container;
    } // constructor

    /**
     * タグを削除する.
     * メインスレッドでは行わないようにすること.
     */
    public Boolean removeTag() {
        Logger.debug("TagFragment");
        // The text is read as a String on the worker thread when the load runs.
        return taggable.removeTag(context, tagText.toString());
    }

    public void onRemoveFinished(final Boolean succeeded) {
        ViewAnimations.setFrameAnimationVisibility(progressView, View.GONE);
        // The result is unboxed, so removeTag is expected to return true or false, never null.
        // Progress is hidden first on both paths.
        if (!succeeded) {
            Toaster.showToastWithId(context, R.string.failed, R.string.remove);
        } else {
            // アイテムのタグ一覧を更新する
            fragment.loadItemTags(context, activity, taggable, container);
            // The change flags are set only when the removal succeeded.
            Prefs.putBoolean(context, R.string.key_is_something_up, true);
            Prefs.putBoolean(context, R.string.key_was_changed_tag, true);
        }
    }

    /**
     * Replaces the Loader default, so the result reaches onRemoveFinished directly.
     */
    @Override
    public void deliverResult(final Object data) {
        this.onRemoveFinished((Boolean) data);
    }

    @Override
    public Object loadInBackground() {
        return this.removeTag();
    }

}
