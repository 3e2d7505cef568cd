/*
 * Draws a bitmap drawable at three times its intrinsic size, centred in a shadow three times the
 * size of the source view.
 */
package jp.co.evbelio.android.launcher.search;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 画像を3倍に拡大してドラッグのシャドウを描画します。
 */
final class ScaledDragShadowBuilder extends View.DragShadowBuilder {

    final BitmapDrawable drawable;

    /**
     * Set by onProvideShadowMetrics, which the framework calls before onDrawShadow; it is null
     * until then.
     */
    private Point shadowSize;

    ScaledDragShadowBuilder(final View view, final BitmapDrawable drawable) {
        super(view);
        this.drawable = drawable;
    }

    @Override
    public void onDrawShadow(final Canvas canvas) {
        canvas.translate(
                (shadowSize.x - drawable.getIntrinsicWidth() * 3.0F) / 2,
                (shadowSize.y - drawable.getIntrinsicHeight() * 3.0F) / 2);
        canvas.scale(3.0F, 3.0F);
        drawable.draw(canvas);
    }

    @Override
    public void onProvideShadowMetrics(final Point outShadowSize, final Point outShadowTouchPoint) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
        // Scaling the touch point together with the size keeps it at the same relative spot. E.g.
        // a 48×48 view gives a 144×144 shadow, and a 32×32 drawable is drawn at 96×96, offset by
        // 24.
        outShadowSize.x *= 3f;
        outShadowSize.y *= 3f;
        shadowSize = outShadowSize;
        outShadowTouchPoint.x *= 3f;
        outShadowTouchPoint.y *= 3f;
    }
}
