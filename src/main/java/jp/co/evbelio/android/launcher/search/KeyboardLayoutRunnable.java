/*
 * Runnable that asks the activity to hide the soft keyboard when it runs.
 */
package jp.co.evbelio.android.launcher.search;

class KeyboardLayoutRunnable implements Runnable
{
	final DetectableKeyboardLayout layout;
	final MainActivity activity;

	KeyboardLayoutRunnable(DetectableKeyboardLayout layout, MainActivity activity)
	{
		this.layout = layout;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.hideKeyboard();
	}
}
