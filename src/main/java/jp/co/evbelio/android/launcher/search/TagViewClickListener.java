/*
 * Forwards a click on a tag view to the fragment's remove confirmation, passing the context, text
 * view, activity, taggable and root view fixed at construction.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Taggable;

class TagViewClickListener implements View.OnClickListener {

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
    TagViewClickListener(final TagFragment fragment, final Context context, final TextView textView,
            final Activity activity, final Taggable taggable, final ViewGroup rootView) {
        this.fragment = fragment;
        this.context = context;
        this.textView = textView;
        this.activity = activity;
        this.taggable = taggable;
        this.rootView = rootView;
    } // constructor

    @Override
    public void onClick(final View view) {
        Logger.debug("TagFragment");
        // Only the confirmation is requested here; the clicked view itself is not used.
        fragment.confirmRemoveTag(context, textView, activity, taggable, rootView);
    }

}
