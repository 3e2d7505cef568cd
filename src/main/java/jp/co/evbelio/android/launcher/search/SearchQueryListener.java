/*
 * Feeds search text into the activity and the contents fragment. Non-empty text always becomes the
 * new query and reloads the contents. Empty text does so only while contents are not ready and no
 * saved query is being restored. A submit is forwarded to the fragment's search-button handling.
 */
package jp.co.evbelio.android.launcher.search;

import android.text.TextUtils;
import android.widget.SearchView;

import jp.co.evbelio.android.launcher.search.util.Logger;

class SearchQueryListener implements SearchView.OnQueryTextListener {
  final MainActivity activity;

  SearchQueryListener(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onQueryTextChange(final String text) {
    Logger.debug("MainActivity", "text:" + text + ":" + activity.contentsReady + ":" + activity.started + ":" + activity.query);
    // Example: "" with contentsReady true is ignored, and so is "" while started is true; "" with
    // both false clears query and reloads.
    if (!TextUtils.isEmpty(text) || !activity.contentsReady && !activity.started) {
      activity.query = text;
      final ContentsFragment contentsFragment = activity.getContentsFragment();
      if (contentsFragment != null) {
        contentsFragment.reloadContents(true);
      }
    }
    // Returning false leaves SearchView's default handling in place.
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(final String text) {
    Logger.debug("MainActivity", "text:" + text);
    final ContentsFragment contentsFragment = activity.getContentsFragment();
    if (contentsFragment != null) {
      contentsFragment.onSearchButtonClicked();
    }
    return false;
  }
}
