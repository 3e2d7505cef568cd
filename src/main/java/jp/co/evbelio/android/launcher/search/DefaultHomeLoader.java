/*
 * Loader that reads the preferred home packages on a background thread through
 * DefaultLauncherChecker. On delivery it shows the default-home dialog for the first package not
 * related by prefix to this app's package.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

import jp.co.evbelio.android.launcher.search.util.Logger;

final class DefaultHomeLoader extends AsyncTaskLoader<List>
{
	final Context context;
	final Activity activity;
	
	DefaultHomeLoader(Context superContext, Context context, Activity activity)
	{
		super(superContext);
		
		this.context = context;
		this.activity = activity;
	}

	public List loadDefaultHomePackages()
	{
		return DefaultLauncherChecker.getDefaultHomePackages(context);
	}

	public void handleDefaultHomePackages(List packageNames)
	{
		// A null or empty list means no preferred home is set, so no dialog is shown.
		if(packageNames == null || packageNames.size() == 0) {
			return;
		}

		Logger.debug("DefaultLauncherChecker",
				new StringBuilder(13).append("packageNames:")
					.append(packageNames).toString());

		String targetPackage = null;

		// 自分以外のアプリが、デフォルトホームアプリに設定されていれば、表示する
		for(Object packageName : packageNames) {
			// Skips a package when either name starts with the other; for example, if this app is
			// a.b.c, a listed a.b is skipped because a.b.c starts with it.
			if(!context.getPackageName().startsWith((String) packageName)
				&& !((String) packageName).startsWith(context.getPackageName())) {
				targetPackage = (String) packageName;
				break;
			}
		}

		if(targetPackage != null) {
			DefaultLauncherChecker.showDefaultHomeDialog(targetPackage, activity, context);
		}		
	}

	@Override
	public void deliverResult(List data)
	{
		// Handled directly without calling super, so the list is not passed on to any registered
		// listener.
		handleDefaultHomePackages(data);
	}

	@Override
	public List loadInBackground()
	{
		return loadDefaultHomePackages();
	}
}
