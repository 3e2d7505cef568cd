/*
 * ArrayAdapter of strings that shows drawables[position] at the left of each row's text1 view,
 * separated from the text by the given padding.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DrawableArrayAdapter extends ArrayAdapter<String>
{
	final ContentsFragment fragment;
	/**
	 * Parallel to the string array; it needs at least one drawable per row, or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	final Drawable[] drawables;
	final int padding;
	
	DrawableArrayAdapter(ContentsFragment fragment, Context context, int resource, String[] objects, Drawable[] drawables, int padding)
	{
		super(context, resource, objects);
		
		this.fragment = fragment;
		this.drawables = drawables;
		this.padding = padding;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		if(view == null) {
			return view;
		}

		// The row layout must contain a TextView with id android.R.id.text1.
		final TextView text = (TextView) view.findViewById(android.R.id.text1);
	
		// setCompoundDrawables uses each drawable's existing bounds, so the drawables must already
		// have bounds set.
		text.setCompoundDrawables(drawables[position], null, null, null);
		text.setCompoundDrawablePadding(padding);

		return view;
	}

}
