/*
 * Renders a palette of color integers as square image cells. A new cell is inflated only when no
 * view is recycled, and it is sized to the palette dimension. On every bind the cell gets a
 * freshly loaded palette drawable tinted with its color, and the color is also stored as the
 * view's tag.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.Logger;

public class ColorAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    /**
     * Pixel size read from dimens, used both for the cell's layout width and height and for the
     * drawable bounds.
     */
    private int colorSize;
    private Context context;

    public ColorAdapter(Context context, int resourceId) {
        super(context, resourceId);
        Logger.debug("ColorsAdapter");
        this.context = context;
        colorSize = context.getResources().getDimensionPixelSize(R.dimen.colors_palette_item_size);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View viewItem, ViewGroup parentViewGroup) {
        if (viewItem == null) {
            viewItem = (ImageView) inflater.inflate(R.layout.item_color, parentViewGroup, false);
            if (viewItem == null) {
                return null;
            }
            ViewGroup.LayoutParams lparams = viewItem.getLayoutParams();
            if (lparams != null) {
                lparams.width = colorSize;
                lparams.height = colorSize;
            }
        }
        // Items are read as Integer colors; a null item leaves the cell as it was inflated or
        // recycled.
        Integer color = (Integer) getItem(position);
        if (color != null) {
            Drawable dr = context.getResources().getDrawable(R.drawable.ic_colors_palette_item);
            // Only a GradientDrawable can take the color here; any other drawable type leaves the
            // cell unchanged.
            if (dr instanceof GradientDrawable) {
                ((GradientDrawable) dr).setColor(color);
                dr.setBounds(0, 0, colorSize, colorSize);
                ((ImageView) viewItem).setImageDrawable(dr);
                viewItem.setTag(color);
            }
        }
        return viewItem;
    }
}
