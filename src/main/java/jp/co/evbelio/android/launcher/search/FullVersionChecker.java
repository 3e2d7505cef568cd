/*
 * Handles the result of a billing inventory query for the settings screen and updates the
 * full-version preference from it. The result is used only when the activity still has a billing
 * helper and the query did not fail. If there is no "item_full" purchase, the preference stays
 * enabled with an upgrade prompt. If the purchase is found, the preference is disabled, the
 * upgraded flag is stored and the fragment refreshes its upgrade-dependent items.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.preference.Preference;

import jp.co.evbelio.android.launcher.search.billing.BillingResult;
import jp.co.evbelio.android.launcher.search.billing.Inventory;
import jp.co.evbelio.android.launcher.search.billing.InventoryCallback;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

class FullVersionChecker implements InventoryCallback {

    final SettingFragment fragment;

    final SettingActivity activity;

    final Context context;

    FullVersionChecker(SettingFragment settingfragment, SettingActivity settingactivity, Context context1) {
        fragment = settingfragment;
        activity = settingactivity;
        context = context1;
    }

    @Override
    public void onQueryFinished(BillingResult billingresult, Inventory inventory) {
        Logger.debug("SettingFragment", billingresult);
        if (activity.getBillingHelper() != null && !billingresult.isFailure() && !"free".equals("pro")) {
            Preference preference = fragment.findPreference(context.getString(R.string.key_full_version));
            // True when the inventory holds no "item_full" purchase, so the full version has not
            // been bought.
            boolean flag = inventory.getPurchase("item_full") == null;
            if (flag) {
                preference.setEnabled(true);
                preference.setSummary(context.getString(R.string.can, new Object[] {
                    context.getString(R.string.upgrade)
                }));
            } else {
                preference.setEnabled(false);
                preference.setSummary(R.string.upgraded);
                // Stored before updateUpgradeItems runs; SettingPreferenceListener reads this same
                // flag when deciding whether the shortcut card switch may stay on.
                Prefs.putBoolean(context, R.string.key_upgraded_full, true);
                fragment.updateUpgradeItems(context);
            }
        }
    }
}
