/*
 * Runnable that expands the activity's search menu item action view when run, and does nothing if
 * that item is not yet set.
 */
package jp.co.evbelio.android.launcher.search;

import jp.co.evbelio.android.launcher.search.util.Logger;

class ExpandActionViewRunnable implements Runnable
{
	final MainActivity activity;
	
	ExpandActionViewRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Logger.debug("MainActivity", "expandActionView");

		if(activity.searchMenuItem != null) {
			activity.searchMenuItem.expandActionView();
		}
	}
}
