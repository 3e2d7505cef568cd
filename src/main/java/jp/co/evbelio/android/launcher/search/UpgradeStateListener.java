/*
 * Billing callback registered by SettingFragment.onActivityCreated. On a successful result, it has
 * the fragment attach a FullVersionChecker; other results are only logged.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;

import jp.co.evbelio.android.launcher.search.billing.BillingResult;
import jp.co.evbelio.android.launcher.search.billing.BillingResultListener;
import jp.co.evbelio.android.launcher.search.util.Logger;

class UpgradeStateListener implements BillingResultListener {
  final SettingFragment fragment;
  final Context context;
  final Activity activity;

  UpgradeStateListener(final SettingFragment fragment, final Context context, final Activity activity) {
    this.fragment = fragment;
    this.context = context;
    this.activity = activity;
  }

  @Override
  public void onResult(final BillingResult result) {
    Logger.debug("SettingFragment", result.toString());
    if (result.isSuccess()) {
      try {
        // The cast holds because SettingFragment creates this listener only when its host is a
        // SettingActivity; any thrown error is logged.
        fragment.registerUpgradeListener(context, (SettingActivity) activity);
      } catch (final Throwable e) {
        Logger.error("SettingFragment", e);
      }
    }
  }
}
