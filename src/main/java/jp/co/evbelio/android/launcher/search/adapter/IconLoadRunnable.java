/*
 * Carries everything an asynchronous icon load needs from bindIcon to a new thread, where run
 * hands it to ContentsAdapter.loadIconAsync. That static synchronized method loads the icon,
 * caches bitmap results and posts an IconApplyRunnable to the view, so the work itself happens
 * there.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.TextView;

import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * アイコンロードランナブル
 */
class IconLoadRunnable implements Runnable {
    final ContentsAdapter adapter;
    final Context context;
    final Contentable contentable;
    final LruCache cache;
    /**
     * The placeholder icon, which loadIconAsync posts when loading returns null.
     */
    final Drawable drawable;
    final TextView view;
    final int layoutId;
    final int iconSize;

    /**
     * コンストラクター。
     *
     * @param adapter アダプター
     * @param context コンテキスト
     * @param contentable コンテントアブル
     * @param cache キャッシュ
     * @param drawable ドローアブル
     * @param view ビュー
     * @param layoutId レイアウトID
     * @param iconSize アイコンサイズ
     */
    IconLoadRunnable(
            final ContentsAdapter adapter,
            final Context context,
            final Contentable contentable,
            final LruCache cache,
            final Drawable drawable,
            final TextView view,
            final int layoutId,
            final int iconSize) {

        this.adapter = adapter;
        this.context = context;
        this.contentable = contentable;
        this.cache = cache;
        this.drawable = drawable;
        this.view = view;
        this.layoutId = layoutId;
        this.iconSize = iconSize;
    }

    /**
     * 実行。
     *
     * アイコン非同期ロード
     */
    @Override
    public void run() {
        // Waits on the ContentsAdapter class lock until earlier loads finish, then loads at
        // background priority.
        ContentsAdapter.loadIconAsync(
                this.context,
                this.contentable,
                this.cache,
                this.drawable,
                this.view,
                this.layoutId,
                this.iconSize);
    }
}
