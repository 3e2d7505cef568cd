/*
 * Checks whether another app is the preferred home and offers to clear that setting.
 * checkDefaultHome starts a DefaultHomeLoader, which calls getDefaultHomePackages off the main
 * thread and then showDefaultHomeDialog. The dialog's OK button opens the other app's settings
 * through DefaultLauncherClearListener. Its neutral button stores a preference through
 * DefaultLauncherNeverShowListener.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.evbelio.android.launcher.search.util.Logger;

public class DefaultLauncherChecker
{
	public static void checkDefaultHome(Activity activity)
	{
		Context context = activity.getApplicationContext();

		// The application context serves as both loader context and lookup context; the activity
		// is kept only to build the dialog.
		new DefaultHomeLoader(context, context, activity).forceLoad();
	}

	// デフォルトのホームアプリを取得する
	static List<String> getDefaultHomePackages(Context context)
	{
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		List<ComponentName> activities = new ArrayList<ComponentName>(); 
		// Fills filters and activities as parallel lists, so entry i of one belongs to entry i of
		// the other; the null package argument asks for all packages.
		context.getPackageManager().getPreferredActivities(filters, activities, null); 

		List<String> list = new ArrayList<String>();

		// デフォルトホームリストから、ビューアプリのパッケージ参照を取得
		for(int i = 0; i < filters.size(); i++) { 
			try {
				// Only the first category of each filter is checked; any exception while handling
				// an entry is caught below and skips just that entry.
				String category = filters.get(i).getCategory(0);
				if(category == null) {
					continue;
				}

				String packageName = activities.get(i).getPackageName();

				if(!category.equals(Intent.CATEGORY_HOME)) {
					continue;
				}

				//パッケージマネージャからパッケージの検索をかけて
				//見つからなかった場合はPackageManager.NameNotFoundExceptionが投げられる
				context.getPackageManager().getApplicationInfo(packageName, 0);

				// Reached only when the package lookup succeeded, so packages that are not
				// installed never enter the list.
				list.add(packageName);

			} catch (Throwable t) {
				Logger.error("DefaultLauncherChecker", t);
			}
		}
		
		return list;
	}

	static void showDefaultHomeDialog(String packageName, Activity activity, Context context)
	{
		// The dialog is built on the activity, while the button listeners receive the application
		// context.
		new AlertDialog.Builder(activity)
		.setMessage(R.string.set_to_default)
		.setPositiveButton(android.R.string.ok,
			new DefaultLauncherClearListener(context, packageName))
		.setNegativeButton(android.R.string.cancel, null)
		.setNeutralButton(R.string.dont_show_again,
			new DefaultLauncherNeverShowListener(context))
		.create().show();
	}
}
