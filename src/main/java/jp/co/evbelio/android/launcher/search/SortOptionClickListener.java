/*
 * Handles the choice in the sort dialog by storing the chosen sort key and reloading the contents
 * list.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

final class SortOptionClickListener implements DialogInterface.OnClickListener {
  final Context context;
  final String[] sortKeys;
  final MainActivity activity;

  SortOptionClickListener(final Context context, final String[] sortKeys, final MainActivity activity) {
    this.context = context;
    this.sortKeys = sortKeys;
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    Logger.debug("ActionMenuManager");
    // which indexes sortKeys, so the array must follow the order of the dialog items.
    Prefs.putString(context, R.string.key_contents_sort, sortKeys[which]);
    final ContentsFragment contentsFragment = activity.getContentsFragment();
    // The preference is already written, so the choice is kept even with no contents fragment, but
    // in that case the dialog stays open.
    if (contentsFragment == null) {
      return;
    }
    contentsFragment.reloadAdapterData();
    dialog.dismiss();
  }
}
