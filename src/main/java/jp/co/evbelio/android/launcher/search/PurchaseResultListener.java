/*
 * Handles the end of the full-version purchase flow started by PurchaseClickListener. A failed
 * result shows a failure toast, and a successful one asks the settings fragment to mark the app as
 * upgraded.
 */
package jp.co.evbelio.android.launcher.search;

import jp.co.evbelio.android.launcher.search.billing.BillingResult;
import jp.co.evbelio.android.launcher.search.billing.PurchaseCallback;
import jp.co.evbelio.android.launcher.search.billing.Purchase;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

class PurchaseResultListener implements PurchaseCallback {

    final PurchaseClickListener parent;

    PurchaseResultListener(PurchaseClickListener purchaseclicklistener) {
        parent = purchaseclicklistener;
    }

    @Override
    public void onPurchaseFinished(BillingResult billingresult, Purchase purchase) {
        Logger.debug("SettingFragment", (Object) (new StringBuilder()).append("result:").append(billingresult).append(", purchase:").append(purchase).toString());
        // The parent's activity must be a SettingActivity, or this cast throws. When that activity
        // has no billing helper, the result is dropped without any feedback.
        if (((SettingActivity)parent.activity).getBillingHelper() != null) {
            if (billingresult.isFailure()) {
                Toaster.showToastWithId(parent.context, R.string.failed, R.string.upgrade);
            } else {
                parent.fragment.markUpgraded(parent.context, parent.activity);
            }
        }
    }
}
