/*
 * Lists TagIndex history entries as single text rows. Each row shows the entry's value, and its
 * enabled state follows the entry's enabled flag, so disabled tags get the TextView's disabled
 * look.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.TagIndex;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * Tag histories adapter.
 */
public class TagHistoriesAdapter extends ArrayAdapter<TagIndex> {
    
    private LayoutInflater inflater;

    /**
     * Constructor.
     * 
     * @param context the context.
     * @param resourceId the resource id.
     */
    public TagHistoriesAdapter(Context context, int resourceId) {
        super(context, resourceId);
        Logger.debug("TagHistoriesAdapter");
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of item_tag_history must itself be a TextView, because the row is cast directly
        // without a findViewById lookup.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_tag_history, parent, false);
        }
        if (convertView == null) {
            return null;
        }
        TextView contentView = (TextView) convertView;
        TagIndex item = this.getItem(position);
        // A null item leaves a recycled row's previous text and enabled state in place.
        if (item != null) {
            contentView.setText(item.value);
            contentView.setEnabled(item.enabled);
        }
        return contentView;
    }
}
