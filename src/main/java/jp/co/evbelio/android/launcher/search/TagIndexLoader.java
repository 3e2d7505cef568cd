/*
 * Loads every tag index entry from the database on a worker thread and shows them in the history
 * grid. queryTagIndexes reads all rows, sorts them with a Collator, and marks each one disabled if
 * the item already has that tag. showTagIndexes hides progress and either shows a load-failure
 * toast or builds an adapter over the fragment's grid. It then attaches the column layout
 * listener, the tap listener and the long-press remove listener, each of which reads the loader's
 * fields.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;

import java.text.Collator;
import java.util.Collections;
import java.util.List;

import jp.co.evbelio.android.launcher.search.adapter.TagHistoriesAdapter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.TagIndex;
import jp.co.evbelio.android.launcher.search.model.Taggable;
import jp.co.evbelio.android.launcher.search.model.Tags;

/**
 * Raw-typed loader: the List result is passed as Object and cast back in deliverResult.
 */
class TagIndexLoader extends AsyncTaskLoader {

    /**
     * タグ画面.
     */
    final TagFragment fragment;

    /**
     * Context.
     */
    final Context context;

    /**
     * 既にあるタグ.
     */
    final Tags tags;

    /**
     * 進捗表示.
     */
    final ImageView progressView;

    /**
     * タグ付けする対象(アプリやショートカット).
     */
    final Taggable taggable;

    /**
     * コンストラクタ.
     * @param fragment タグ画面.
     * @param appContext ローダーのContext.
     * @param context Context.
     * @param tags 既にあるタグ.
     * @param progressView 進捗表示.
     * @param taggable タグ付けする対象(アプリやショートカット)
     */
    TagIndexLoader(final TagFragment fragment, final Context appContext, final Context context,
            final Tags tags, final ImageView progressView, final Taggable taggable) {
        super(appContext);
        this.fragment = fragment;
        this.context = context;
        this.tags = tags;
        this.progressView = progressView;
        this.taggable = taggable;
    } // constructor


    /**
     * タグ一覧をDBから取得する.
     */
    @SuppressWarnings("unchecked")
    public List queryTagIndexes() {
        Logger.debug("TagFragment");
        // Uses the shared database helper; getDao and the query can throw, so they sit inside the
        // catch below.
        final DatabaseHelper helper = DatabaseHelper.getInstance(context);
        final List<TagIndex> result;
        try {
            result = helper.getDao(TagIndex.class).queryForAll();
            final Collator collator = Collator.getInstance();
            // Sorting happens here, on the worker thread, before any flag is set.
            Collections.sort(result, new TagIndexComparator(this, collator));
            final List<String> tagTexts = tags.getValues();
            for (final TagIndex index : result) {
                // enabled is the opposite of "already tagged". If the item has ["game"], the entry
                // "game" becomes disabled and "music" stays enabled.
                index.enabled = !tagTexts.contains(index.value);
            }
        } catch (Throwable e) {
            Logger.error("TagFragment", e);
            // Any failure returns null, which showTagIndexes turns into a load-failure toast.
            return null;
        }
        return result;
    }


    /**
     * Runs with the query result. Progress is hidden first, whatever the outcome.
     */
    public void showTagIndexes(final List result) {
        Logger.debug("TagFragment");
        final Context context = this.context;
        // 進捗表示を消す
        ViewAnimations.setFrameAnimationVisibility(progressView, View.GONE);
        if (result == null) {
            // エラー表示
            Toaster.showToastWithId(context, R.string.failed, R.string.load);
        } else {
            // getView is null when the fragment has no view, in which case nothing is shown and no
            // error is reported.
            final ViewGroup rootView = (ViewGroup) fragment.getView();
            if (rootView != null) {
                final GridView gv = (GridView) rootView.findViewById(R.id.histories);
                if (gv != null) {
                    gv.setVerticalFadingEdgeEnabled(true);
                    // A ColorDrawable with no color is transparent, so tapping a cell shows no
                    // selection highlight.
                    gv.setSelector(new ColorDrawable());
                    // A new adapter is built on each call, replacing any adapter the grid already
                    // had.
                    final TagHistoriesAdapter adapter = new TagHistoriesAdapter(context, R.layout.fragment_tags);
                    adapter.addAll(result);
                    gv.setAdapter(adapter);
                    final ViewTreeObserver vto = gv.getViewTreeObserver();
                    // All three listeners are attached only when the observer is present, so
                    // without it the grid shows entries but does not react to taps.
                    if (vto != null) {
                        vto.addOnGlobalLayoutListener(new GridColumnLayoutListener(this, gv));
                        gv.setOnItemClickListener(new HistoryItemClickListener(this));
                        gv.setOnItemLongClickListener(new TagRemoveConfirmListener(this, adapter));
                    }
                }
            }
        }
    }

    @Override
    public void deliverResult(final Object data) {
        this.showTagIndexes((List) data);
    }

    /**
     * Runs off the main thread, which keeps the database read away from the UI.
     */
    @Override
    public Object loadInBackground() {
        return this.queryTagIndexes();
    }
}
