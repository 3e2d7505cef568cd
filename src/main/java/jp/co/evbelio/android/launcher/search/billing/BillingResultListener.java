package jp.co.evbelio.android.launcher.search.billing;

/**
 * Receives the result of the billing setup.
 */
public interface BillingResultListener {

	void onResult(BillingResult result);
}
