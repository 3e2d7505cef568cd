package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per tutorial page, the current page's dot highlighted.
 */
public class TutorialViewIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int currentPage;

	public TutorialViewIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float radius = getHeight() / 4f;
		float spacing = radius * 4;
		float left = (getWidth() - spacing * (TutorialPageFragment.PAGE_COUNT - 1)) / 2f;
		for (int i = 0; i < TutorialPageFragment.PAGE_COUNT; i++) {
			paint.setColor(i == currentPage ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(left + spacing * i, getHeight() / 2f, radius, paint);
		}
	}

}
