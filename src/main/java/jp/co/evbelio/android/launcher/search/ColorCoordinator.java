/*
 * Derives card and background colors from the current wallpaper and resolves which stored color to
 * show. computeWallpaperColors gets a downscaled bitmap from loadWallpaperBitmap and finds its
 * most common coarse RGB bin with computeDominantColor. It darkens that bin and stores it as the
 * card background begin color in Prefs. resolveBackgroundColor reads an automatic color or its
 * manual override, and saveDefaultColors seeds the manual keys from the automatic ones.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

public final class ColorCoordinator {

    private static final String LOG_TAG = "ColorCoordinator";

    /**
     * Starts from the automatic color under autoKey, or the resource color resId when none is
     * stored. When key_auto_colors is false, the manual color under manualKey replaces it, falling
     * back to that automatic value. An unset key_auto_colors counts as true, so automatic colors
     * win by default.
     */
    public static int resolveBackgroundColor(Context applicationContext,
                                             int manualKey, int autoKey, int resId) {
        final Resources resources = applicationContext.getResources();
        final int color = resources.getColor(resId);
        int backgroundColor = Prefs.getInt(applicationContext, autoKey, color);
        if (!Prefs.getBoolean(applicationContext, R.string.key_auto_colors, true)) {
            backgroundColor = Prefs.getInt(applicationContext, manualKey, backgroundColor);
        }
        return backgroundColor;
    }

    /**
     * A null getWallpaperInfo means a static wallpaper, whose full drawable is read; a live
     * wallpaper supplies its thumbnail instead. Anything that is not a BitmapDrawable yields null.
     * A bitmap wider or taller than size is center-cropped and scaled to exactly size by size;
     * smaller bitmaps keep their own dimensions.
     */
    public static Bitmap loadWallpaperBitmap(Context applicationContext, int size) {
        Logger.debug(LOG_TAG);
        final WallpaperManager wallpaperManager =
                WallpaperManager.getInstance(applicationContext);
        final Drawable drawable;
        if (wallpaperManager.getWallpaperInfo() == null) {
            System.gc();
            drawable = wallpaperManager.getDrawable();
            System.gc();
        } else {
            final PackageManager packageManager = applicationContext.getPackageManager();
            drawable = wallpaperManager.getWallpaperInfo().loadThumbnail(packageManager);
        }
        Bitmap bitmap;
        if (!(drawable instanceof BitmapDrawable)) {
            bitmap = null;
        } else {
            bitmap = (((BitmapDrawable) drawable).getBitmap());
            if (bitmap.getWidth() > size || bitmap.getHeight() > size) {
                System.gc();
                final Bitmap scaledBitmap =
                        ThumbnailUtils.extractThumbnail(bitmap, size, size);
                System.gc();
                // the full-size static wallpaper bitmap is no longer needed
                if (wallpaperManager.getWallpaperInfo() == null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        System.gc();
                    }
                }
                bitmap = scaledBitmap;
            }
            // Drops the WallpaperManager's cached copy once a bitmap has been taken from the
            // drawable.
            wallpaperManager.forgetLoadedWallpaper();
        }
        return bitmap;
    }

    /**
     * Being static synchronized, concurrent callers run one at a time. Any failure is logged and
     * leaves the stored color unchanged, including a null bitmap from loadWallpaperBitmap that
     * reaches computeDominantColor. The average HSV is computed but only logged.
     */
    public static synchronized void computeWallpaperColors(Context applicationContext) {
        try {
            final int size = applicationContext.getResources()
                    .getDimensionPixelSize(R.dimen.colors_coordinate_sample_size);
            final Bitmap bitmap = loadWallpaperBitmap(applicationContext, size);
            final float[] averageHsv = new float[3];
            final int[] dominant = new int[3];
            computeDominantColor(bitmap, averageHsv, dominant);
            Logger.debug(LOG_TAG, "averageHsv:" + averageHsv[0] + ":" + averageHsv[1] + ":" + averageHsv[2]);
            Logger.debug(LOG_TAG, "main:" + dominant[0] + ":" + dominant[1] + ":" + dominant[2]);
            final Resources resources = applicationContext.getResources();
            final int mainAlpha = Color.alpha(resources.getColor(R.color.main_card_background_begin));
            // Each dominant channel is divided by 1.65 and rounded, and the alpha of
            // main_card_background_begin is kept. For example, a dominant (192, 128, 64) becomes
            // (116, 78, 39).
            final float ratio = 1.65f;
            final int beginColor = Color.argb(mainAlpha,
                    Math.round(dominant[0] / ratio),
                    Math.round(dominant[1] / ratio),
                    Math.round(dominant[2] / ratio));
            Logger.debug(LOG_TAG, "beginColor:"
                    + Color.alpha(beginColor) + ":" + Color.red(beginColor) + ":"
                    + Color.green(beginColor) + ":" + Color.blue(beginColor));
            Prefs.putInt(applicationContext, R.string.key_card_background_begin_color, beginColor);
        } catch (Throwable throwable) {
            Logger.error(LOG_TAG, throwable);
        }
    }

    /**
     * Writes the mean hue, saturation and value over all pixels into averageHsv. Writes into
     * dominant the RGB of the fullest cell in a 16x16x16 histogram, where each channel keeps only
     * its top four bits and alpha is ignored. The bitmap must be non-null and have pixels; with
     * zero pixels the averages divide by zero and become NaN.
     */
    private static void computeDominantColor(Bitmap bitmap, float[] averageHsv, int[] dominant) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int size = width * height;
        final int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] hsv = new float[3];
        float[] hsvSum = new float[3];
        final int RES_BITS = 4;
        final int RES = (int) Math.round(Math.pow(2, RES_BITS));
        final int[][][] rgbTable = new int[RES][RES][RES];

        // tally rgb and hsv values
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int offset = y * width + x;
                final int pixel = pixels[offset];
                final int red = Color.red(pixel);
                final int green = Color.green(pixel);
                final int blue = Color.blue(pixel);

                // accumulate hsv values
                Color.RGBToHSV(red, green, blue, hsv);
                hsvSum[0] += hsv[0];
                hsvSum[1] += hsv[1];
                hsvSum[2] += hsv[2];

                // increment rgb table
                final int rgbIndexR = red >> RES_BITS;
                final int rgbIndexG = green >> RES_BITS;
                final int rgbIndexB = blue >> RES_BITS;
                rgbTable[rgbIndexR][rgbIndexG][rgbIndexB]++;
            }
        }
        // save average hsv
        averageHsv[0] = hsvSum[0] / size;
        averageHsv[1] = hsvSum[1] / size;
        averageHsv[2] = hsvSum[2] / size;
        // find dominant rgb
        int dominantTally = 0;
        for (int r = 0; r < RES; r++) {
            for (int g = 0; g < RES; g++) {
                for (int b = 0; b < RES; b++) {
                    final int tally = rgbTable[r][g][b];
                    // Strict greater-than keeps the first bin met in r, g, b order when counts
                    // tie.
                    if (tally > dominantTally) {
                        dominant[0] = r;
                        dominant[1] = g;
                        dominant[2] = b;
                        dominantTally = tally;
                    }
                }
            }
        }
        // expand range
        dominant[0] <<= RES_BITS;
        dominant[1] <<= RES_BITS;
        dominant[2] <<= RES_BITS;
    }

    /**
     * Copies the stored automatic background and card begin colors, or the resource defaults when
     * none are stored, into the manual keys. Manual editing therefore starts from the current
     * automatic colors.
     */
    public static void saveDefaultColors(Context applicationContext) {
        int backgroundDefaultColor = applicationContext.getResources().getColor(R.color.main_background);
        int linearBegin = applicationContext.getResources().getColor(R.color.main_card_background_begin);
        backgroundDefaultColor = Prefs.getInt(applicationContext, R.string.key_background_color, backgroundDefaultColor);
        linearBegin = Prefs.getInt(applicationContext, R.string.key_card_background_begin_color, linearBegin);

        Prefs.putInt(applicationContext, R.string.key_manual_background_color, backgroundDefaultColor);
        Prefs.putInt(applicationContext, R.string.key_manual_card_background_begin_color, linearBegin);
    }
}
