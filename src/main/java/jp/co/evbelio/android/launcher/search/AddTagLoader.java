/*
 * Adds one tag to a taggable item on a loader worker thread and then updates the tag screen on the
 * result. loadInBackground calls addTag, which hands the tag text as a String to taggable.addTag
 * with the stored context. deliverResult passes the Boolean straight to onAddFinished, which hides
 * the progress animation and then either shows a failure toast or clears the input, reloads the
 * item's tags and sets two preference flags. The fragment, views, activity and container are all
 * fixed at construction and used as given when the result arrives.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Toaster;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;
import jp.co.evbelio.android.launcher.search.model.Taggable;

/**
 * The loader is raw-typed, so results travel as Object and are cast back to Boolean in
 * deliverResult.
 */
class AddTagLoader extends AsyncTaskLoader {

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
     * タグ入力用テキストビュー.
     */
    final TextView textView;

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
     * @param textView タグ入力用テキストビュー.
     * @param activity アクティビティ.
     * @param container コンテナ.
     */
    AddTagLoader(final TagFragment fragment, final Context appContext,
            final Taggable taggable, final Context context, final CharSequence tagText,
            final ImageView progressView, final TextView textView,
            final Activity activity, final ViewGroup container) {
        // appContext only backs the loader itself; the separate context field is what the tag
        // write, toasts and preferences use.
        super(appContext);
        this.fragment = fragment;
        this.taggable = taggable;
        this.context = context;
        this.tagText = tagText;
        this.progressView = progressView;
        this.textView = textView;
        this.activity = activity;
        this.container = container;
    } // constructor

    /**
     * タグを登録する.
     * メインスレッドでは行わないようにすること.
     */
    public Boolean addTag() {
        Logger.debug("TagFragment");
        // tagText is turned into a String here, on the worker thread, so the text saved is
        // whatever it holds at that moment.
        return taggable.addTag(context, tagText.toString());
    }

    /**
     * Runs with the result of addTag. Success and failure both hide the progress animation first.
     */
    public void onAddFinished(final Boolean succeeded) {
        Logger.debug("TagFragment");
        ViewAnimations.setFrameAnimationVisibility(progressView, View.GONE);
        // The Boolean is unboxed here, so addTag is expected to return true or false and never
        // null.
        if (!succeeded) {
            Toaster.showToastWithId(context, R.string.failed, R.string.add);
        } else {
            // テキストビューをクリアする
            textView.setText("");
            // アイテムのタグ一覧を更新する
            fragment.loadItemTags(context, activity, taggable, container);
            // Both change flags are written only on success, so a failed add leaves any earlier
            // flag values untouched.
            Prefs.putBoolean(context, R.string.key_is_something_up, true);
            Prefs.putBoolean(context, R.string.key_was_changed_tag, true);
        }
    }

    /**
     * This override takes the place of the Loader default, so the result goes straight to
     * onAddFinished.
     */
    @Override
    public void deliverResult(final Object data) {
        this.onAddFinished((Boolean) data);
    }

    @Override
    public Object loadInBackground() {
        // Runs on the loader's worker thread, which keeps the tag write off the main thread as
        // addTag requires.
        return this.addTag();
    }

}
