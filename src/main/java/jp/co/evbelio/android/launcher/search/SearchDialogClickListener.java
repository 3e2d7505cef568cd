/*
 * Dialog click listener that sends the stored query to a web search for row 0 or to a map search
 * for row 1; any other row does nothing.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Thumbnail.Place;
import jp.co.evbelio.android.launcher.search.model.Thumbnail.Web;

class SearchDialogClickListener implements DialogInterface.OnClickListener
{
	final ContentsFragment fragment;
	final Context context;
	final Activity activity;
	final String query;
	
	SearchDialogClickListener(ContentsFragment fragment, Context context, Activity activity, String query)
	{
		this.fragment = fragment;
		this.context = context;
		this.activity = activity;
		this.query = query;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		Logger.debug("ContentsFragment");

		// The dialog's rows must list web search first and map search second for these indices to
		// match.
		if(which == 0) {
			Web.searchOnBrowser(context, activity, query);
		} else if(which == 1) {
			Place.searchOnMap(context, activity, query);
		}
	}
}
