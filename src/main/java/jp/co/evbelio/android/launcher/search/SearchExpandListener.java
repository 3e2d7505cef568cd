/*
 * Handles the search action view opening and closing. Collapse sets contentsReady and restores the
 * title. Expand clears contentsReady and stops any running icon blink. When a query is saved,
 * expand also sets started and posts ExpandQueryRunnable. SearchQueryListener reads started and
 * contentsReady to decide which text changes replace the query.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

class SearchExpandListener implements MenuItem.OnActionExpandListener {
  final MainActivity activity;
  final Context context;

  SearchExpandListener(final MainActivity activity, final Context context) {
    this.activity = activity;
    this.context = context;
  }

  @Override
  public boolean onMenuItemActionCollapse(final MenuItem item) {
    Logger.debug("MainActivity");
    activity.contentsReady = true;
    activity.updateTitle();
    return true;
  }

  @Override
  public boolean onMenuItemActionExpand(final MenuItem item) {
    Logger.debug("MainActivity");
    activity.contentsReady = false;

    if (activity.searchMenuItem != null && activity.searchView != null) {
      // Once the timer is cancelled, the task never reaches its final step, so the tint is cleared
      // here rather than by ClearColorFilterRunnable.
      if (activity.blinkTimer != null) {
        Toaster.showToast(context, R.string.search_from_here);
        activity.blinkTimer.cancel();
        activity.blinkTimer = null;
        final Drawable drawable = activity.searchMenuItem.getIcon();
        if (drawable != null) {
          drawable.clearColorFilter();
        }
      }

      if (!TextUtils.isEmpty(activity.query)) {
        activity.started = true;
        // Until the runnable runs, started stays true, so SearchQueryListener ignores empty text
        // changes and the saved query is not overwritten.
        activity.searchView.postDelayed(new ExpandQueryRunnable(SearchExpandListener.this), 100L);
        activity.clearTitle();
      }
    }
    // Returning true lets the item expand, as the true in the collapse handler lets it collapse.
    return true;
  }
}
