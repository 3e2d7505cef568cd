/*
 * ArrayAdapter of strings that shows the drawable resource icons[position] at the left of each
 * row's text1 view, at its intrinsic size, with the given padding.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DrawableIdArrayAdapter extends ArrayAdapter<String>
{
	final ContentsFragment fragment;
	/**
	 * Resource ids parallel to the strings; there must be one id per row, or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	final int[] icons;
	final int padding;
	
	DrawableIdArrayAdapter(ContentsFragment fragment, Context context, int resource, String[] objs, int[] icons, int padding)
	{
		super(context, resource, objs);
		
		this.fragment = fragment;
		this.icons = icons;
		this.padding = padding;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		if(view == null) {
			return view;
		}

		final TextView text = (TextView) view.findViewById(android.R.id.text1);
		
		// The intrinsic-bounds variant sizes the icon itself, and 0 for the other three sides
		// places no drawable there.
		text.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
		text.setCompoundDrawablePadding(padding);

		return view;
	}

}
