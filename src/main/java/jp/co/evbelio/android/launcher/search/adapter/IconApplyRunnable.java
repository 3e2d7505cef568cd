/*
 * Main-thread step of an asynchronous icon load, posted by loadIconAsync through view.post: it
 * applies the loaded drawable only if the view's tag still equals the item's key, so a reused view
 * keeps the icon of the item it now shows.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * アイコン適用ランナブル
 */
final class IconApplyRunnable implements Runnable {
    final Contentable contentable;
    final TextView view;
    final Drawable drawable;
    final int layoutId;
    final int iconSize;

    /**
     * コンストラクター。
     *
     * @param contentable コンテントアブル
     * @param view ビュー
     * @param drawable ドローアブル
     * @param layoutId レイアウトID
     * @param iconSize アイコンサイズ
     */
    IconApplyRunnable(
            final Contentable contentable,
            final TextView view,
            final Drawable drawable,
            final int layoutId,
            final int iconSize) {

        this.contentable = contentable;
        this.view = view;
        this.drawable = drawable;
        this.layoutId = layoutId;
        this.iconSize = iconSize;
    }

    /**
     * 実行。
     *
     * ビューが同じコンテンツを表示中ならアイコンを適用
     */
    @Override
    public void run() {
        // A view with no tag never matches, since equals with a null argument returns false.
        if (this.contentable.getKey().equals(this.view.getTag())) {
            ContentsAdapter.applyIcon(this.view, this.drawable,
                    this.layoutId, this.iconSize);
        }
    }
}
