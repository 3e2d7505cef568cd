/*
 * Dialog button listener that starts the purchase flow for the "item_full" product from the
 * settings screen. The outcome goes to a PurchaseResultListener, which reads this object's
 * fragment, activity and context fields.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.billing.BillingClient;
import jp.co.evbelio.android.launcher.search.util.Logger;

class PurchaseClickListener implements DialogInterface.OnClickListener {

    final SettingFragment fragment;

    final BillingClient billing;

    final Activity activity;

    final Context context;

    PurchaseClickListener(SettingFragment settingfragment, BillingClient billingclient, Activity activity1, Context context1) {
        fragment = settingfragment;
        billing = billingclient;
        activity = activity1;
        context = context1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        Logger.debug("SettingFragment");
        try {
            billing.launchPurchaseFlow(activity, "item_full", 10001, new PurchaseResultListener(this), "");
        }
        catch (Throwable throwable) {
            // Any error raised while starting the flow is only logged; the user gets no message.
            Logger.error("SettingFragment", throwable);
        }
    }
}
