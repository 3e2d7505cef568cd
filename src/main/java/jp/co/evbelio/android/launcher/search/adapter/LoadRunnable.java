/*
 * Main-thread step of a deferred load: run starts the load with the adapter, context, infos and
 * query saved in the LoadRetryTask that posted it.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * ロードランナブル
 */
class LoadRunnable implements Runnable {
    final LoadRetryTask task;

    /**
     * コンストラクター。
     *
     * @param task タスク
     */
    LoadRunnable(final LoadRetryTask task) {
        this.task = task;
    }

    /**
     * 実行。
     */
    @Override
    public void run() {
        Logger.debug("ContentsAdapter");

        this.task.owner.startLoad(this.task.context, this.task.infos, this.task.query);
    }
}
