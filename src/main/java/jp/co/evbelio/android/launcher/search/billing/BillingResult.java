package jp.co.evbelio.android.launcher.search.billing;

/**
 * The outcome of one billing request, with a message for the log.
 */
public class BillingResult {

	private final boolean success;

	private final String message;

	BillingResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		return "BillingResult{ success:" + success + " message:" + message + " }";
	}
}
