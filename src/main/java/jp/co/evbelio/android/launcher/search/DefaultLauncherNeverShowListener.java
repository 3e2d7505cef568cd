/*
 * Neutral-button handler that stores true under the key_no_check_default_home preference.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

final class DefaultLauncherNeverShowListener implements DialogInterface.OnClickListener
{
	final Context context;
	
	DefaultLauncherNeverShowListener(Context context)
	{
		this.context = context;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		Logger.debug("DefaultLauncherChecker");
		
		Prefs.putBoolean(context, R.string.key_no_check_default_home, true);
	}
}
