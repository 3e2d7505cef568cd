/*
 * Reloads the item's tags through the fragment whenever the dialog it is attached to is clicked.
 * It passes along the context, activity, text view, taggable and root view it was built with.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Taggable;

/**
 * Holds everything loadTags needs, so the dialog can start a reload without reaching back into the
 * fragment's state.
 */
class TagDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * タグ画面.
     */
    final TagFragment fragment;

    /**
     * Context.
     */
    final Context context;

    /**
     * Activity.
     */
    final Activity activity;

    final TextView textView;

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
    TagDialogClickListener(final TagFragment fragment, final Context context, final Activity activity,
            final TextView textView,
            final Taggable taggable, final ViewGroup rootView) {
        this.fragment = fragment;
        this.context = context;
        this.activity = activity;
        this.textView = textView;
        this.taggable = taggable;
        this.rootView = rootView;
    } // constructor

    @Override
    public void onClick(final DialogInterface dialog, final int index) {
        Logger.debug("TagFragment");
        fragment.loadTags(context, activity, textView, taggable, rootView);
    }
}
