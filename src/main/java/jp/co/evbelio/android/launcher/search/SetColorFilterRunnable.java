/*
 * Applies one tint value computed by IconFadeTask to the icon on the UI thread, logging any
 * failure.
 */
package jp.co.evbelio.android.launcher.search;

import android.graphics.PorterDuff;

import jp.co.evbelio.android.launcher.search.util.Logger;

class SetColorFilterRunnable implements Runnable {
  final IconFadeTask task;
  final int color;

  SetColorFilterRunnable(final IconFadeTask task, final int color) {
    this.task = task;
    this.color = color;
  }

  @Override
  public void run() {
    try {
      // SRC_IN keeps the icon's shape but paints it in color, so the alpha chosen by the fade sets
      // how strongly the tint shows.
      task.drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    } catch (final Throwable e) {
      Logger.error("MainActivity", e);
    }
  }
}
