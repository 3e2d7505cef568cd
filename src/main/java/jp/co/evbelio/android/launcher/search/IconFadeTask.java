/*
 * Timer task that blinks a menu icon by moving its tint alpha between 96 and 255 in steps of 8,
 * and stops after 14 reversals. Each tick computes the next alpha on the timer thread and posts
 * SetColorFilterRunnable to the UI thread. The last tick cancels the task, posts
 * ClearColorFilterRunnable and clears activity.blinkTimer, the same field SearchExpandListener
 * cancels when search opens.
 */
package jp.co.evbelio.android.launcher.search;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.TimerTask;

import jp.co.evbelio.android.launcher.search.util.Logger;

class IconFadeTask extends TimerTask {
  final MainActivity activity;
  final Drawable drawable;
  final int color;

  /**
   * Starts at -1, so the first tick, which fades out, drops to -9, is clamped to 96 and turns
   * toward fading in, counting as step 1.
   */
  private int alpha = -1;
  private int step = 0;
  private boolean fadingIn = false;

  IconFadeTask(final MainActivity activity, final Drawable drawable, final int color) {
    this.activity = activity;
    this.drawable = drawable;
    this.color = color;
  }

  @Override
  public void run() {
    try {
      // step counts direction changes, and 14 of them end the blink.
      if (step >= 14) {
        cancel();
        activity.runOnUiThread(new ClearColorFilterRunnable(this));
        activity.blinkTimer = null;
      } else {
        if (fadingIn) {
          alpha += 8;
        } else {
          alpha -= 8;
        }

        // Reverse direction when alpha leaves the 96..255 range
        if (alpha < 96 || alpha > 255) {
          // Example: rising from 248, alpha becomes 256, so step grows, the direction flips and
          // alpha is clamped to 255; no tint is posted on this tick.
          ++step;
          fadingIn = !fadingIn;
          if (alpha < 96) {
            alpha = 96;
          } else if (alpha > 255) {
            alpha = 255;
          }
        } else {
          final int newColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
          activity.runOnUiThread(new SetColorFilterRunnable(this, newColor));
        }
      }
    } catch (final Throwable e) {
      Logger.error("MainActivity", e);
    }
  }
}
