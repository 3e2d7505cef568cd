/*
 * Loads the tag list for one taggable item from the database on a worker thread and builds the tag
 * screen from it. loadTags looks up the first Tags row whose key matches the item's tag key, falls
 * back to an empty Tags, and sorts its values. showTags hides progress and then either shows a
 * load-failure toast or adds the tag views and starts the history load with the same Tags. Both
 * steps on the main thread use the views and activity fixed at construction.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Taggable;
import jp.co.evbelio.android.launcher.search.model.Tags;

/**
 * Raw-typed loader: the Tags result travels as Object and is cast back in deliverResult.
 */
class TagsLoader extends AsyncTaskLoader {

    /**
     * タグ画面.
     */
    final TagFragment fragment;

    /**
     * Context.
     */
    final Context context;

    /**
     * タグ付けする対象（アプリやショートカット）.
     */
    final Taggable taggable;

    /**
     * 進捗表示.
     */
    final ImageView progressView;

    /**
     * コンテナ.
     */
    final ViewGroup container;

    /**
     * アクティビティ.
     */
    final Activity activity;

    /**
     * ルートビュー.
     */
    final ViewGroup rootView;

    /**
     * コンストラクタ.
     * @param fragment タグ画面.
     * @param appContext ローダーのContext.
     * @param context Context.
     * @param taggable タグ付けする対象（アプリやショートカット）.
     * @param progressView 進捗表示.
     * @param container コンテナ.
     * @param activity アクティビティ.
     * @param rootView ルートビュー.
     */
    TagsLoader(final TagFragment fragment, final Context appContext,
            final Context context, final Taggable taggable, final ImageView progressView,
            final ViewGroup container, final Activity activity, final ViewGroup rootView) {
        super(appContext);
        this.fragment = fragment;
        this.context = context;
        this.taggable = taggable;
        this.progressView = progressView;
        this.container = container;
        this.activity = activity;
        this.rootView = rootView;
    } // constructor

    /**
     * タグの一覧をDBから取得する.
     */
    @SuppressWarnings("unchecked")
    public Tags loadTags() {
        Logger.debug("TagFragment");
        final DatabaseHelper helper = DatabaseHelper.getInstance(context);
        Tags result;
        try {
            // Only the first matching row is used, so the item is treated as having one Tags
            // record.
            result = (Tags) helper.getDao(Tags.class).queryBuilder().where().eq("key", taggable.getTagKey())
                    .queryForFirst();
            // An item with no stored row gets an empty Tags, so "no tags" and "load failed" stay
            // distinct.
            if (result == null) {
                result = new Tags();
            }
            // The values are sorted in place in plain String order, not by Collator as the index
            // grid is.
            Collections.sort(result.getValues());
        } catch (Throwable e) {
            Logger.error("TagFragment", e);
            // Any database failure returns null, which showTags turns into a failure toast.
            return null;
        }
        return result;
    }


    /**
     * Runs with the loaded Tags. Progress is hidden before either branch.
     */
    public void showTags(final Tags result) {
        Logger.debug("TagFragment");
        // 進捗表示を消す
        ViewAnimations.setFrameAnimationVisibility(progressView, View.GONE);
        // A null result hides progress and shows a failure toast.
        if (result != null) {
            // The tag views are built first, and only then is the history load started with the
            // same Tags, which it uses to disable already-added entries.
            fragment.addTagViews(result, context, container, activity, taggable, rootView);
            // タグ一覧読み込み
            fragment.loadHistories(context, rootView, result, taggable);
        } else {
            Toaster.showToastWithId(context, R.string.failed, R.string.load);
        }
    }

    @Override
    public void deliverResult(final Object data) {
        this.showTags((Tags) data);
    }

    /**
     * Runs off the main thread, keeping the database query away from the UI.
     */
    @Override
    public Object loadInBackground() {
        return this.loadTags();
    }

}
