package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * Handles enter from the tag input and starts a tag search with its text.
 */
class TagEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * タグ画面.
     */
    final TagFragment fragment;

    /**
     * Context.
     */
    final Context context;

    /**
     * アクティビティ.
     */
    final Activity activity;

    /**
     * コンテナ.
     */
    final ViewGroup rootView;

    /**
     * コンストラクタ.
     * @param fragment タグ画面.
     * @param context Context.
     * @param activity Activity.
     * @param rootView ルートビュー.
     */
    TagEditorActionListener(final TagFragment fragment, final Context context, final Activity activity,
            final ViewGroup rootView) {
        this.fragment = fragment;
        this.context = context;
        this.activity = activity;
        this.rootView = rootView;
    } // constructor

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
        Logger.debug("TagFragment", event);
        boolean enter = false;
        // Soft keyboards report IME_ACTION_DONE with a null event; hardware keys arrive as a
        // KeyEvent with KEYCODE_ENTER, once on key down and once on key up, and only down counts.
        if ((event == null) && (actionId == EditorInfo.IME_ACTION_DONE)) {
            enter = true;
        } else if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            enter = true;
        }
        if (enter) {
            Logger.debug("TagFragment", "add");
            final CharSequence text = textView.getText();
            // Null or empty text starts no search.
            if ((text != null) && (text.length() != 0)) {
                fragment.searchTags(context, activity, textView, text, fragment.taggable, rootView);
            }
        }
        // Always returns true, so every editor action is consumed, including ones that are not
        // enter.
        return true;
    }

}
