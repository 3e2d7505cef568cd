/*
 * Fits the palette grid's column count to its measured width on each layout pass, using the
 * palette item size as the column width.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewTreeObserver;
import android.widget.GridView;

class PaletteColumnsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ColorPickerFragment fragment;
    final Context context;
    final GridView grid;

    PaletteColumnsLayoutListener(
            final ColorPickerFragment fragment,
            final Context context,
            final GridView grid) {
        this.fragment = fragment;
        this.context = context;
        this.grid = grid;
    }

    /** {@inheritDoc} */
    @Override
    public void onGlobalLayout() {
        final Resources resources = this.context.getResources();
        if(resources != null) {
            final int cols =
                    this.grid.getMeasuredWidth() / resources.getDimensionPixelSize(R.dimen.colors_palette_item_size);
            // There are never fewer than 2 columns: 500 px over 96 px items gives 5, while 150 px
            // gives 1, which is raised to 2.
            this.grid.setNumColumns((cols < 2) ? 2 : cols);
        }
    }
}
