package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Taggable;

/**
 * A long press on a tag view asks the fragment to confirm removing it, the same as a tap.
 */
class TagViewLongClickListener implements View.OnLongClickListener {

    /**
     * タグ画面のフラグメント.
     */
    final TagFragment fragment;

    /**
     * Context.
     */
    final Context context;

    final TextView textView;

    final Activity activity;

    final Taggable taggable;

    final ViewGroup rootView;

    /**
     * コンストラクタ.
     * @param fragment タグ画面.
     * @param context Context.
     * @param activity Activity.
     * @param taggable 対象.
     * @param rootView ルートビュー.
     */
    TagViewLongClickListener(final TagFragment fragment, final Context context, final TextView textView,
            final Activity activity, final Taggable taggable, final ViewGroup rootView) {
        this.fragment = fragment;
        this.context = context;
        this.textView = textView;
        this.activity = activity;
        this.taggable = taggable;
        this.rootView = rootView;
    } // constructor

    @Override
    public boolean onLongClick(final View view) {
        Logger.debug("TagFragment");
        fragment.confirmRemoveTag(context, textView, activity, taggable, rootView);
        // Returns true, so the release after a long press does not also click and ask again.
        return true;
    }

}
