/*
 * OK-button handler that opens the system app-details settings screen for the given package and
 * then shows a toast telling the user to clear its defaults; the clicked button index is not read.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

final class DefaultLauncherClearListener implements DialogInterface.OnClickListener
{
	final Context context;
	final String packageName;
	
	DefaultLauncherClearListener(Context context, String packageName)
	{
		this.context = context;
		this.packageName = packageName;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		Logger.debug("DefaultLauncherChecker");
		
		// Passes the app-details settings action to ActivityStarter for the stored package; the
		// toast follows whether or not that screen is shown.
		ActivityStarter.startPackageIntent(context, packageName,
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		
		Toaster.showToast(context, R.string.tap_to_clear_defaults);
	}
}
