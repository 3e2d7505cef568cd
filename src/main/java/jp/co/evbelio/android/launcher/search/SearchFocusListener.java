/*
 * Reports search-field focus to the activity as the keyboard state. Losing focus also collapses an
 * expanded search item, which runs the collapse handling in SearchExpandListener.
 */
package jp.co.evbelio.android.launcher.search;

import android.view.View;

import jp.co.evbelio.android.launcher.search.util.Logger;

class SearchFocusListener implements View.OnFocusChangeListener {
  final MainActivity activity;

  SearchFocusListener(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onFocusChange(final View v, final boolean hasFocus) {
    Logger.debug("MainActivity", "shownkeyboard:" + hasFocus);
    if (hasFocus) {
      activity.setShownKeyboard(true);
    } else {
      // Collapse is requested only while expanded, so a focus loss after collapsing does not
      // collapse again.
      if (activity.searchMenuItem.isActionViewExpanded()) {
        activity.searchMenuItem.collapseActionView();
      }
      activity.setShownKeyboard(false);
    }
  }
}
