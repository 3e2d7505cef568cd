/*
 * Sets the column count of the tag history grid once its width is known. On each global layout it
 * divides the measured width by a minimum column width from resources and applies the result a
 * single time, never fewer than two columns.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.res.Resources;
import android.view.ViewTreeObserver;
import android.widget.GridView;

class GridColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TagIndexLoader loader;
    final GridView gridView;

    /**
     * Becomes true after the first count is applied, so later layout passes leave the grid
     * unchanged.
     */
    boolean columnsSet;

    GridColumnLayoutListener(final TagIndexLoader loader, final GridView gridView) {
        this.loader = loader;
        this.gridView = gridView;
        this.columnsSet = false;
    } // constructor

    /**
     * Viewの幅が決まったときにグリッドビューの列数を設定する.
     */
    @Override
    public void onGlobalLayout() {
        final Resources res = loader.context.getResources();
        if (res != null) {
            final int width = gridView.getMeasuredWidth();
            final int minColumnWidth = res.getDimensionPixelSize(R.dimen.tags_history_item_column_width);
            // Integer division gives the number of whole columns that fit. A width of 700 px with
            // a 200 px minimum gives 3.
            final int columnCount = width / minColumnWidth;
            // Before measuring, the width is 0, so the count is 0 and the listener waits for a
            // later pass.
            if ((columnCount > 0) && !columnsSet) {
                columnsSet = true;
                // A count of 1 is raised to 2. A 350 px width with a 200 px minimum therefore
                // still gets 2 columns.
                gridView.setNumColumns(columnCount >= 2 ? columnCount : 2);
            }
        }
    }

}
