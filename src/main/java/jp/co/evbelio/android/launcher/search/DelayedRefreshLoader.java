/*
 * Waits 1.5 seconds on the loader's background thread and recomputes the wallpaper colors through
 * ColorCoordinator. On delivery it then calls fragment.updateView.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.AsyncTaskLoader;
import android.content.Context;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Sleeper;

class DelayedRefreshLoader extends AsyncTaskLoader<Void>
{
	final ContentsFragment fragment;
	final Context context;

	DelayedRefreshLoader(ContentsFragment fragment, Context superContext, Context context)
	{
		super(superContext);
		
		this.fragment = fragment;
		this.context = context;
	}
	
	public Void loadWallpaper()
	{
		// The pause blocks only the loader's background thread, never the UI thread.
		Sleeper.sleep(1500L);
		ColorCoordinator.computeWallpaperColors(context);
		return null;
	}
	
	public void onLoaded(Void param)
	{
		Logger.debug("ContentsFragment");

		fragment.updateView();
	}

	@Override
	public void deliverResult(Void data)
	{
		// Replaces the default delivery without calling super, so the result goes straight to
		// onLoaded.
		onLoaded(data);
	}

	@Override
	public Void loadInBackground()
	{
		return loadWallpaper();
	}
}
