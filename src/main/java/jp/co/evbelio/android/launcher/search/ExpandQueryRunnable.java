/*
 * Posted by SearchExpandListener 100 ms after the search view expands, it writes the saved query
 * back into the view without submitting it, then clears started.
 */
package jp.co.evbelio.android.launcher.search;

import jp.co.evbelio.android.launcher.search.util.Logger;

class ExpandQueryRunnable implements Runnable {
  final SearchExpandListener listener;

  ExpandQueryRunnable(final SearchExpandListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    Logger.debug("MainActivity", "expanding:" + listener.activity.query);
    listener.activity.searchView.setQuery(listener.activity.query, false);
    listener.activity.started = false;
  }
}
