/*
 * Hides the soft keyboard for the window that holds the tutorial activity's container view, using
 * the activity held by the timer task.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardRunnable implements Runnable {

    final HideKeyboardTimerTask task;

    HideKeyboardRunnable(final HideKeyboardTimerTask task) {
        this.task = task;
    } // constructor

    /**
     * Must run on the UI thread, which is why the timer task posts it rather than calling it
     * directly.
     */
    @Override
    public void run() {
        ((InputMethodManager) task.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(task.activity.findViewById(R.id.container).getWindowToken(), 0);
    }

}
