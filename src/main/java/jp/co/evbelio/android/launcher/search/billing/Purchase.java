package jp.co.evbelio.android.launcher.search.billing;

/**
 * An owned item, identified by its sku.
 */
public class Purchase {

	final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	@Override
	public String toString() {
		return "Purchase{ sku:" + sku + " }";
	}
}
