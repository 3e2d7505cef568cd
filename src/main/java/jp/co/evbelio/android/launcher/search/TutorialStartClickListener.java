/*
 * Starts the app from the tutorial screen. The path depends on whether the stored initialization
 * time is zero.
 */
package jp.co.evbelio.android.launcher.search;

import android.view.View;

import jp.co.evbelio.android.launcher.search.util.Prefs;

class TutorialStartClickListener implements View.OnClickListener {

    final TutorialActivity activity;

    TutorialStartClickListener(final TutorialActivity activity) {
        this.activity = activity;
    } // constructor

    @Override
    public void onClick(final View view) {
        // When key_initialized_at reads 0, the first branch runs. It shows progress and schedules
        // the activity's delayed task.
        final boolean isTask = Prefs.getLong(activity.getApplicationContext(), R.string.key_initialized_at) == 0L;
        if (isTask) {
            // 進捗を表示
            activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            // The views are hidden after the progress indicator is shown, so progress stays on
            // screen while the rest disappears.
            activity.hideViews(view);
            activity.scheduleDelayedTask();
        } else {
            // On the other path, no task is scheduled; the background fades out over 1800 ms.
            activity.hideViews(view);
            final View background = activity.findViewById(R.id.background);
            activity.fadeOutView(background, 1800L);
        }
    }
}
