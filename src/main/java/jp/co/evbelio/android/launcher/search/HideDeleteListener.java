/*
 * Dialog button handler that deletes one Hide row, raises two change flags and reloads the
 * hidden-items list through SettingActivity.loadHiddenItems. A failed delete is logged and shown
 * as a toast.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Hide;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Toaster;

final class HideDeleteListener implements DialogInterface.OnClickListener {
  final Context context;
  final Hide hide;
  final Activity activity;

  HideDeleteListener(final Context context, final Hide hide, final Activity activity) {
    this.context = context;
    this.hide = hide;
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    Logger.debug("SettingActivity");
    try {
      final DatabaseHelper helper = DatabaseHelper.getInstance(context);
      helper.getDao(Hide.class).delete(hide);
    } catch (final Throwable e) {
      Logger.error("SettingActivity", e);
      Toaster.showToastWithId(context, R.string.failed, R.string.remove);
    }

    // The catch block does not return, so both flags are set and the list is reloaded even when
    // the delete threw.
    Prefs.putBoolean(context, R.string.key_is_something_up, true);
    Prefs.putBoolean(context, R.string.key_was_changed_display, true);
    SettingActivity.loadHiddenItems(context, activity);
  }
}
