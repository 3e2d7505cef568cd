/*
 * Keeps a grid's column count matched to its measured width. The count is recalculated on every
 * layout pass while the listener stays registered.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.res.Resources;
import android.view.ViewTreeObserver;
import android.widget.GridView;

final class GridColumnsListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Resources resources;

    final GridView gridView;

    GridColumnsListener(final Resources resources, final GridView gridView) {
        this.resources = resources;
        this.gridView = gridView;
    }

    @Override
    public void onGlobalLayout() {
        if (resources != null) {
            final int width = gridView.getMeasuredWidth();
            // A width of 0 means the grid is not measured yet, so nothing changes. E.g. 1000 px
            // over a 240 px item gives 4 columns, while a grid narrower than one item gives 0,
            // which is shown as 1 column.
            if (width != 0) {
                final int numColumns = width
                        / resources.getDimensionPixelSize(R.dimen.card_item_grid_width);
                gridView.setNumColumns(numColumns == 0 ? 1 : numColumns);
                // タグには計算した列数をそのまま保存します。
                gridView.setTag(Integer.valueOf(numColumns));
            }
        }
    }
}
