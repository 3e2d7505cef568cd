package jp.co.evbelio.android.launcher.search.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public final class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Puts the drawable behind the image, so a translucent image drawable (the colour sample)
     * stays in front of it and keeps its own drawable.
     */
    public static void setDrawable(ImageView imageView, Drawable drawable) {
        imageView.setBackground(drawable);
    }

    /**
     * A null animation detaches any animation left on the view.
     */
    public static void setAnimation(View view, Animation animation) {
        view.setAnimation(animation);
    }
}
