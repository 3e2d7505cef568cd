package jp.co.evbelio.android.launcher.search.billing;

/**
 * Receives the result of an inventory query and, unless it failed, the inventory.
 */
public interface InventoryCallback {

	void onQueryFinished(BillingResult result, Inventory inventory);
}
