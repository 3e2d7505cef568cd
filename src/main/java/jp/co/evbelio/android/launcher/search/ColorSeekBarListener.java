/*
 * Reacts to one color bar of ColorPickerFragment: each progress change replaces that bar's channel
 * in the fragment's shared color field, mirrors the number in the text view and redraws the
 * matching preview. fromUser is not checked, so it also runs for programmatic changes such as
 * palette taps.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.evbelio.android.launcher.search.util.Toaster;

class ColorSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set after the first transparency toast, so the warning appears at most once per bar.
     */
    private boolean warned;

    final ColorPickerFragment fragment;
    final TextView text;
    final int barId;
    final View view;
    final Context context;
    final ImageView sample;
    final View sampleCard;

    ColorSeekBarListener(
            final ColorPickerFragment fragment,
            final TextView text,
            final int barId,
            final View view,
            final ImageView sample,
            final Context context,
            final View sampleCard) {
        this.fragment = fragment;
        this.text = text;
        this.barId = barId;
        this.view = view;
        this.sample = sample;
        this.context = context;
        this.sampleCard = sampleCard;

        this.warned = false;
    }

    /** {@inheritDoc} */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        this.text.setText(String.valueOf(progress));

        // The alpha bar keeps the current red, green and blue and swaps only the alpha.
        if(this.barId == R.id.bar_alpha) {
            this.fragment.color = Color.argb(progress, Color.red(this.fragment.color), Color.green(this.fragment.color), Color.blue(this.fragment.color));
        }
        else {
            final int alpha = Color.alpha(this.fragment.color);
            // With alpha 0, a red, green or blue change cannot be seen in the preview, hence the
            // one-time hint.
            if((alpha == 0) && !this.warned) {
                this.warned = true;
                Toaster.showToast(this.view.getContext().getApplicationContext(), R.string.change_the_transparency);
            }

            // Each RGB bar rebuilds the color from the current alpha, its own progress and the
            // other two stored channels: a red progress of 128 over 0x80102030 gives 0x80802030.
            if(this.barId == R.id.bar_red) {
                this.fragment.color = Color.argb(alpha, progress, Color.green(this.fragment.color), Color.blue(this.fragment.color));
            }
            else if(this.barId == R.id.bar_green) {
                this.fragment.color = Color.argb(alpha, Color.red(this.fragment.color), progress, Color.blue(this.fragment.color));
            }
            else if(this.barId == R.id.bar_blue) {
                this.fragment.color = Color.argb(alpha, Color.red(this.fragment.color), Color.green(this.fragment.color), progress);
            }
        }

        // The background key recolors the sample's ColorDrawable in place, and only when the
        // sample still holds one. The card key rebuilds the gradient. Other keys leave the preview
        // unchanged.
        if(this.fragment.key == R.string.key_manual_background_color) {
            final Drawable drawable = this.sample.getDrawable();
            if(drawable instanceof ColorDrawable) {
                ((ColorDrawable) drawable).setColor(this.fragment.color);
            }
        }
        else if(this.fragment.key == R.string.key_manual_card_background_begin_color) {
            this.fragment.applyCardGradient(this.context, this.sampleCard, this.fragment.color);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        //do nothing
    }

    /** {@inheritDoc} */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        //do nothing
    }
}
