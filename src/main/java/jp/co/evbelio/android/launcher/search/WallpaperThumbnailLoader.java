/*
 * Loads a wallpaper bitmap scaled to colors_sample_size off the main thread and shows it in the
 * given ImageView when delivered.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.ViewUtils;

class WallpaperThumbnailLoader extends AsyncTaskLoader {

    final ImageView imageView;
    final Context context;
    final ColorPickerFragment owner;

    WallpaperThumbnailLoader(ColorPickerFragment owner, Context loaderContext,
                             Context applicationContext, ImageView imageView) {
        super(loaderContext);
        this.owner = owner;
        // context holds the application context used for resources and the wallpaper, while the
        // loader context goes to the superclass.
        this.context = applicationContext;
        this.imageView = imageView;
    }

    public Bitmap loadBitmap() {
        Logger.debug("TagFragment");
        final Resources resources = context.getResources();
        final int size = resources.getDimensionPixelSize(R.dimen.colors_sample_size);
        return ColorCoordinator.loadWallpaperBitmap(context, size);
    }

    public void showBitmap(Bitmap bitmap) {
        Logger.debug("TagFragment");
        if (bitmap == null) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            final Resources resources = context.getResources();
            ViewUtils.setDrawable(imageView, new BitmapDrawable(resources, bitmap));
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void deliverResult(Object data) {
        showBitmap((Bitmap) data);
    }

    @Override
    public Object loadInBackground() {
        return loadBitmap();
    }
}
