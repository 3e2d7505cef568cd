/*
 * Guesses whether the soft keyboard is shown by comparing the height offered in each onMeasure
 * with the layout's current height. A shrink larger than keyboard_height_min marks the keyboard
 * shown. A growth larger than that marks it hidden and, when the layout sits in MainActivity,
 * posts a KeyboardLayoutRunnable. MainActivity also sets the flag directly when it toggles the
 * search view.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * {@link LinearLayout} でキーボードの表示・非表示判別を行うクラスです.
 */
public class DetectableKeyboardLayout extends LinearLayout {

	private boolean shownKeyboard;
	private int keyboardHeightMin;

	public DetectableKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		keyboardHeightMin = context.getResources().getDimensionPixelSize(R.dimen.keyboard_height_min);
	}

	public boolean isShownKeyboard() {
		return shownKeyboard;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// For example, with a current height of 1800 px and a new height of 1000 px, diff is 800;
		// if the minimum is 300 px the keyboard counts as shown. Going back gives -800 and counts
		// as hidden. A change within ±300 px changes nothing.
		final int diff = getHeight() - height;
		if (diff == 0) {
			return;
		} else if (diff > keyboardHeightMin) {
			if (!shownKeyboard) {
				Logger.debug("DetectableKeyboardEventLayout", "show");
				shownKeyboard = true;
			}
		} else if (diff < -keyboardHeightMin) {
			if (shownKeyboard) {
				Logger.debug("DetectableKeyboardEventLayout", "hide");
				shownKeyboard = false;
				// The runnable is posted rather than run at once, so it runs after this measure
				// pass has finished.
				if (getContext() instanceof MainActivity) {
					MainActivity activity = (MainActivity)getContext();
					post(new KeyboardLayoutRunnable(this, activity));
				}
			}
		}
	}

	public void setShownKeyboard(boolean shownKeyboard) {
		this.shownKeyboard = shownKeyboard;
	}

}
