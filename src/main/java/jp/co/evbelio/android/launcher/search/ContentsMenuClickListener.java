/*
 * Dialog click listener that opens the chosen item: the clicked row index selects an entry from
 * the list given at construction, and that entry is passed with the activity and context to
 * fragment.openContent.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

class ContentsMenuClickListener implements DialogInterface.OnClickListener
{
	final ContentsFragment fragment;
	final Activity activity;
	final ArrayList<Contentable> items;
	final Context context;
	
	ContentsMenuClickListener(ContentsFragment fragment, Activity activity, ArrayList<Contentable> items, Context context)
	{
		this.fragment = fragment;
		this.activity = activity;
		this.items = items;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		Logger.debug("ContentsFragment");
		
		// The dialog rows must follow the order of items; an index past the end throws
		// IndexOutOfBoundsException.
		fragment.openContent(activity, items.get(which), context);
	}
}
