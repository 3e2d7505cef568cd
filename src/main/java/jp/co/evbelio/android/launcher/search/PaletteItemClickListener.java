/*
 * Applies a tapped palette color by moving the picker's red, green and blue bars to its channels;
 * the bar listeners then update the fragment's color and preview. The alpha bar is left alone, so
 * the current transparency is kept.
 */
package jp.co.evbelio.android.launcher.search;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import jp.co.evbelio.android.launcher.search.adapter.ColorAdapter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

class PaletteItemClickListener implements AdapterView.OnItemClickListener {

    final ColorPickerFragment fragment;
    final ColorAdapter adapter;
    final View view;

    PaletteItemClickListener(
            final ColorPickerFragment fragment,
            final ColorAdapter adapter,
            final View view) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Logger.debug("TagFragment");

        // The items are the Integer colors the fragment added to ColorAdapter.
        final Integer argb = (Integer) this.adapter.getItem(position);
        if(argb != null) {
            if(Color.alpha(argb.intValue()) == 0) {
                // The field view is the picker's root; the parameter of the same name is only the
                // tapped cell. A palette color with alpha 0 triggers the transparency hint.
                Toaster.showToast(this.view.getContext().getApplicationContext(), R.string.change_the_transparency);
            }

            ((SeekBar) this.view.findViewById(R.id.bar_red)).setProgress(Color.red(argb.intValue()));
            ((SeekBar) this.view.findViewById(R.id.bar_green)).setProgress(Color.green(argb.intValue()));
            ((SeekBar) this.view.findViewById(R.id.bar_blue)).setProgress(Color.blue(argb.intValue()));
        }
    }
}
