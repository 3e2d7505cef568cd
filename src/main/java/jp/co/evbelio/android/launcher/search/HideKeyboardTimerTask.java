/*
 * A timer task that, when fired, posts a keyboard-hiding runnable to the tutorial activity's UI
 * thread.
 */
package jp.co.evbelio.android.launcher.search;

import java.util.TimerTask;

class HideKeyboardTimerTask extends TimerTask {

    final TutorialActivity activity;

    HideKeyboardTimerTask(final TutorialActivity activity) {
        this.activity = activity;
    } // constructor

    @Override
    public void run() {
        // TimerTask.run executes on the Timer's own thread, so the view and input-method work is
        // handed over to the UI thread.
        activity.runOnUiThread(new HideKeyboardRunnable(this));
    }

}
