/*
 * Runs on the UI thread once the icon fade has finished and removes the tint from the fading
 * icon's drawable; any failure is only logged.
 */
package jp.co.evbelio.android.launcher.search;

import jp.co.evbelio.android.launcher.search.util.Logger;

class ClearColorFilterRunnable implements Runnable {
  final IconFadeTask task;

  ClearColorFilterRunnable(final IconFadeTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    try {
      task.drawable.clearColorFilter();
    } catch (final Throwable e) {
      Logger.error("MainActivity", e);
    }
  }
}
