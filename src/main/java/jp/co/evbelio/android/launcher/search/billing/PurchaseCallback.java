package jp.co.evbelio.android.launcher.search.billing;

/**
 * Receives the end of a purchase flow; purchase is null when the result is a failure.
 */
public interface PurchaseCallback {

	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
