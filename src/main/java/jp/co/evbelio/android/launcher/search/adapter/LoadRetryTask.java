/*
 * Timer task that load schedules every 50 ms while the list's tag, its column count, is still
 * unset. Once the tag appears it cancels itself and posts a LoadRunnable to the activity's main
 * thread, which calls startLoad with the arguments kept here; after 80 polls it gives up and no
 * load starts.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.app.Activity;
import android.content.Context;

import java.util.TimerTask;

import jp.co.evbelio.android.launcher.search.model.Infos;

/**
 * ロードリトライタスク
 */
class LoadRetryTask extends TimerTask {
    final ContentsAdapter owner;
    final Context context;
    final Infos infos;
    final String query;
    /**
     * Polls made so far; only the timer thread changes it.
     */
    int attempts;

    /**
     * コンストラクター。
     *
     * @param owner 所有アダプター
     * @param context コンテキスト
     * @param infos 情報
     * @param query 検索クエリー
     */
    LoadRetryTask(final ContentsAdapter owner, final Context context,
            final Infos infos, final String query) {
        super();

        this.attempts = 0;
        this.owner = owner;
        this.context = context;
        this.infos = infos;
        this.query = query;
    }

    /**
     * 実行。
     */
    @Override
    public void run() {
        Activity activity;

        // 80 polls at 50 ms each is about 4 seconds.
        if (this.attempts >= 80) { /* 最大4秒待機 */
            this.cancel();
            return;
        }

        if (this.owner.listView.getTag() != null) {
            this.cancel();

            /* メインスレッドにおいてロード処理を開始 */
            activity = (Activity) this.owner.activityRef.get();
            // If the activity is already gone, the deferred load is dropped.
            if (activity != null) {
                activity.runOnUiThread(
                        new LoadRunnable(this)
                );
            }
        } else {
            this.attempts++;
        }
    }
}
