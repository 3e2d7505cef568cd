/*
 * Tag button, shown in a balloon only for Taggable items once the upgraded-full preference is set.
 * A click closes the popup, then opens TagsActivity for the item through BalloonManager.openTags.
 * The item is cast to Parcelable, so it must implement that interface or the click throws.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.PopupWindow;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * タグ選択ボタン
 */
final class TagClickListener implements View.OnClickListener {

    final PopupWindow window;
    final Context context;
    final Contentable contentable;
    final MainActivity activity;

    TagClickListener(
            PopupWindow window,
            Context context,
            Contentable contentable,
            MainActivity activity
    ) {
        super();
        this.window = window;
        this.context = context;
        this.contentable = contentable;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("BalloonManager");

        // ポップアップを閉じる
        BalloonManager.dismissWindow(window);

        // Tagリスト表示
        BalloonManager.openTags(context, (Parcelable) contentable, activity);
    }
}
