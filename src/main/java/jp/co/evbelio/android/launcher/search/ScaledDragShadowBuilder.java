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

    private Point shadowSize;

    ScaledDragShadowBuilder(final View aView, final BitmapDrawable aDrawable) {
        super(aView);
        drawable = aDrawable;
    }

    @Override
    public void onDrawShadow(final Canvas aCanvas) {
        // shadowSize is set by onProvideShadowMetrics, which runs before drawing. Example: shadow
        // 150 px, icon 40 px gives (150 − 120) / 2 = 15 px to centre it.
        aCanvas.translate(
                (shadowSize.x - drawable.getIntrinsicWidth() * 3.0F) / 2,
                (shadowSize.y - drawable.getIntrinsicHeight() * 3.0F) / 2);
        aCanvas.scale(3.0F, 3.0F);
        drawable.draw(aCanvas);
    }

    @Override
    public void onProvideShadowMetrics(final Point aShadowSize, final Point aShadowTouchPoint) {
        super.onProvideShadowMetrics(aShadowSize, aShadowTouchPoint);
        aShadowSize.x *= 3f;
        aShadowSize.y *= 3f;
        shadowSize = aShadowSize;
        // The touch point is tripled with the size so the finger stays at the same relative spot
        // on the shadow.
        aShadowTouchPoint.x *= 3f;
        aShadowTouchPoint.y *= 3f;
    }
}
