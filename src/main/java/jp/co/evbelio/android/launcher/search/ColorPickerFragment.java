/*
 * Lets the user edit one ARGB color for the preference key passed in the arguments, using four
 * 0–255 seek bars, a palette grid and a live preview. onActivityCreated restores or resolves the
 * key and the starting color, draws the preview and binds the bars and the palette. After that,
 * ColorSeekBarListener writes each bar change into the shared color field and refreshes the
 * preview, and palette taps move the red, green and blue bars. The value saved for recreation is
 * read back from the bars.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.evbelio.android.launcher.search.adapter.ColorAdapter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.ViewUtils;

public class ColorPickerFragment extends Fragment {

    /**
     * Preference key as a string resource id; the preview reacts only to
     * key_manual_background_color and key_manual_card_background_begin_color.
     */
    int key;
    /**
     * Working ARGB value, rewritten by ColorSeekBarListener on every bar change.
     */
    int color;

    /**
     * The preview pairs the edited color with the other stored setting. For the background key,
     * the sample image shows the edited color behind the resolved card gradient. For the card key,
     * the card gradient uses the edited color over the resolved background. Any other key only
     * starts the wallpaper loader.
     */
    private void updateSample(final Context context) {
        final View view = getView();
        if(view != null) {
            final ImageView sample = (ImageView) view.findViewById(R.id.sample);

            if(this.key == R.string.key_manual_background_color) {
                sample.setImageDrawable(new ColorDrawable(this.color));
                applySampleCardBackground(
                        context,
                        view,
                        ColorCoordinator.resolveBackgroundColor(
                                context,
                                R.string.key_manual_card_background_begin_color, R.string.key_card_background_begin_color,
                                R.color.main_card_background_begin));
            }
            else if(this.key == R.string.key_manual_card_background_begin_color) {
                sample.setImageDrawable(
                        new ColorDrawable(
                                ColorCoordinator.resolveBackgroundColor(
                                        context,
                                        R.string.key_manual_background_color, R.string.key_background_color,
                                        R.color.main_background)));
                applySampleCardBackground(context, view, this.color);
            }

            new WallpaperThumbnailLoader(this, context, context, sample).forceLoad();
        }
    }

    private void applySampleCardBackground(final Context context, final View view, final int begin_color) {
        final View sampleCard = view.findViewById(R.id.sample_card);
        applyCardGradient(context, sampleCard, begin_color);
    }

    private void bindColorBar(
            final View view,
            final int barId,
            final int textId,
            final int initialProgress) {
        Logger.debug("TagFragment", "progress:" + initialProgress);
        final SeekBar bar = (SeekBar) view.findViewById(barId);
        // 0xff (255) is the full range of one 8-bit color channel.
        bar.setMax(0xff);

        final TextView text = (TextView) view.findViewById(textId);
        final ImageView sample = (ImageView) view.findViewById(R.id.sample);
        final View sampleCard = view.findViewById(R.id.sample_card);

        final Context context = view.getContext().getApplicationContext();

        // The progress is set before the listener is attached, so the initial value neither
        // rewrites color nor raises the transparency toast. For the same reason, the text is
        // filled in by hand.
        bar.setProgress(initialProgress);
        bar.setOnSeekBarChangeListener(
                new ColorSeekBarListener(this, text, barId, view, sample, context, sampleCard));

        text.setText(String.valueOf(initialProgress));
    }

    /**
     * Builds a left-to-right gradient from begin_color to the fixed main_card_background_end
     * color; the preview here and ColorSeekBarListener both use it.
     */
    final void applyCardGradient(final Context context, final View target, final int begin_color) {
        final Resources resources = context.getResources();

        final int colors[] = new int[] {
            begin_color,
            resources.getColor(R.color.main_card_background_end)
        };

        ViewUtils.setBackground(target, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
    }

    /**
     * Built from the four bar positions, not from the color field, so it returns what the bars
     * currently show.
     */
    public int getCurrentColor() {
        final View view = getView();
        return (view == null) ? -1 : 
            Color.argb(
                    ((SeekBar) view.findViewById(R.id.bar_alpha)).getProgress(),
                    ((SeekBar) view.findViewById(R.id.bar_red)).getProgress(),
                    ((SeekBar) view.findViewById(R.id.bar_green)).getProgress(),
                    ((SeekBar) view.findViewById(R.id.bar_blue)).getProgress());
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Logger.debug("TagFragment");

        super.onActivityCreated(savedInstanceState);

        final Activity parentActivity = getActivity();
        if(parentActivity != null) {
            final Context context = parentActivity.getApplicationContext();
            if(context != null) {
                // A saved color is there only when the picker had its view, so opaque white
                // (0xFFFFFFFF, the same int as -1) is restored too.
                if((savedInstanceState != null) && savedInstanceState.containsKey("color")) {
                    this.key = savedInstanceState.getInt("key");
                    this.color = savedInstanceState.getInt("color");
                }
                else {
                    // Without saved state, the fragment depends on a "key" argument.
                    this.key = getArguments().getInt("key");
                    // The background key falls back on key_background_color and main_background;
                    // every other key is resolved against the card begin color settings.
                    if(this.key == R.string.key_manual_background_color) {
                        this.color =
                                ColorCoordinator.resolveBackgroundColor(context, this.key, R.string.key_background_color, R.color.main_background);
                    }
                    else {
                        this.color =
                                ColorCoordinator.resolveBackgroundColor(context, this.key,
                                        R.string.key_card_background_begin_color, R.color.main_card_background_begin);
                    }
                }

                final View view = getView();
                if(view != null) {
                    updateSample(context);

                    // The bars are bound only after color is final, and each starts at that
                    // channel's value.
                    bindColorBar(view, R.id.bar_red, R.id.bar_red_sample, Color.red(this.color));
                    bindColorBar(view, R.id.bar_green, R.id.bar_green_sample, Color.green(this.color));
                    bindColorBar(view, R.id.bar_blue, R.id.bar_blue_sample, Color.blue(this.color));
                    bindColorBar(view, R.id.bar_alpha, R.id.bar_alpha_sample, Color.alpha(this.color));

                    final String palette[] = context.getResources().getStringArray(R.array.palette_colors);

                    final List colors = new ArrayList();

                    Logger.debug("TagFragment", "palette:" + Arrays.asList(palette));

                    for(final String c : palette) {
                        // Color.parseColor throws IllegalArgumentException on an entry it cannot
                        // parse.
                        colors.add(Integer.valueOf(Color.parseColor(c)));
                    }

                    final ColorAdapter adapter = new ColorAdapter(context, R.layout.fragment_colors);
                    adapter.addAll(colors);

                    final GridView palette_view = (GridView) view.findViewById(R.id.grid);
                    palette_view.setAdapter(adapter);
                    palette_view.setOnItemClickListener(new PaletteItemClickListener(this, adapter, view));

                    final ViewTreeObserver observer = palette_view.getViewTreeObserver();
                    if(observer != null) {
                        // The listener is never removed, so the column count is recomputed on
                        // every layout pass.
                        observer.addOnGlobalLayoutListener(
                                new PaletteColumnsLayoutListener(this, context, palette_view));
                    }
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.debug("TagFragment");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_colors, container, false);
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The key is always saved, but onActivityCreated reads it back only when a color was saved
        // too.
        outState.putInt("key", this.key);
        // Stores the bar values, and nothing when there is no view.
        if (getView() != null) {
            outState.putInt("color", getCurrentColor());
        }
        super.onSaveInstanceState(outState);
    }
}
