/*
 * Watches the tag input and rebuilds the fragment's options menu only when the text switches
 * between empty and non-empty. Edits that keep it on the same side of that line do nothing, and if
 * the fragment is no longer attached to an activity the change is recorded without touching any
 * menu.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import jp.co.evbelio.android.launcher.search.util.Logger;

class EmptyStateTextWatcher implements TextWatcher {

    /**
     * タグ一覧フラグメント.
     */
    final TagFragment fragment;

    /**
     * Remembers the emptiness seen on the previous change. It starts true because the input is
     * taken to begin empty.
     */
    private boolean wasEmpty;

    /**
     * コンストラクタ.
     * @param fragment タグ一覧フラグメント.
     */
    EmptyStateTextWatcher(final TagFragment fragment) {
        this.fragment = fragment;
        this.wasEmpty = true;
    } // constructor

    @Override
    public void afterTextChanged(final Editable s) {
        // empty
    }

    @Override
    public void beforeTextChanged(final CharSequence cs, final int start, final int count, final int after) {
        // empty
    }

    @Override
    public void onTextChanged(final CharSequence cs, final int start, final int before, final int count) {
        Logger.debug("TagFragment");
        final boolean isNowEmpty = TextUtils.isEmpty(cs);
        // Typing "a" flips the state and rebuilds the menu, while typing "ab" next finds no change
        // and skips it. Deleting back to "" flips it again.
        if (wasEmpty != isNowEmpty) {
            wasEmpty = isNowEmpty;
            final Activity activity = fragment.getActivity();
            // getActivity can be null once the fragment is detached. The state is still updated so
            // the next transition is judged correctly.
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

}
