/*
 * Item handler for the hidden-items dialog; it passes the clicked index, together with the list
 * the dialog was built from, to SettingActivity.confirmRelease.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.DialogInterface;

import java.util.List;

import jp.co.evbelio.android.launcher.search.util.Logger;

class HiddenItemClickListener implements DialogInterface.OnClickListener {
  final HiddenItemsLoader loader;
  final List hides;

  HiddenItemClickListener(final HiddenItemsLoader loader, final List hides) {
    this.loader = loader;
    this.hides = hides;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    Logger.debug("SettingActivity");
    SettingActivity.confirmRelease(loader.context, loader.activity, hides, which);
  }
}
