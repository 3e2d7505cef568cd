// Stand-in for the app store's billing service, which is not part of this build.
package jp.co.evbelio.android.launcher.search.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Answers as the store answers a user who has bought nothing: setup succeeds, the inventory holds
 * no purchase and every purchase flow ends in a failure. Only setOwnedForTest, which no app code
 * calls, makes it report an owned item. Every answer is posted to the main thread, as the
 * store's answers arrive.
 */
public class BillingClient {

	private static String ownedSku;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private int purchaseRequestCode;

	private String purchaseSku;

	private PurchaseCallback purchaseCallback;

	/**
	 * For tests only: makes the store report sku as owned, or nothing owned again when sku is null.
	 */
	public static void setOwnedForTest(String sku) {
		ownedSku = sku;
	}

	/**
	 * Starts the setup and reports its result to listener.
	 */
	public void registerListener(final BillingResultListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(new BillingResult(true, "setup finished"));
			}
		});
	}

	/**
	 * Queries the owned items and reports them to callback.
	 */
	public void registerListener(final InventoryCallback callback) {
		final Inventory inventory = new Inventory();
		if (ownedSku != null) {
			inventory.addPurchase(new Purchase(ownedSku));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onQueryFinished(new BillingResult(true, "inventory loaded"), inventory);
			}
		});
	}

	/**
	 * The store's purchase screen does not exist here, so the result it would send to the activity
	 * is posted straight to handleActivityResult: OK only for an owned sku, canceled otherwise.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
			PurchaseCallback callback, String payload) {
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		purchaseCallback = callback;
		final int resultCode = sku.equals(ownedSku) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleActivityResult(requestCode, resultCode, null);
			}
		});
	}

	/**
	 * Ends the purchase flow started with requestCode. Returns false when no flow waits for it, so
	 * the activity handles the result itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseCallback == null || requestCode != purchaseRequestCode) {
			return false;
		}
		final PurchaseCallback callback = purchaseCallback;
		purchaseCallback = null;
		if (resultCode == Activity.RESULT_OK && purchaseSku.equals(ownedSku)) {
			callback.onPurchaseFinished(new BillingResult(true, "purchased"), new Purchase(purchaseSku));
		} else {
			callback.onPurchaseFinished(new BillingResult(false, "purchase not completed"), null);
		}
		return true;
	}
}
