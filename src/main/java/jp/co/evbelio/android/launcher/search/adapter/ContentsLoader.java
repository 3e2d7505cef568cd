/*
 * Background loader for one search: loadInBackground calls the adapter's collectItems on a worker
 * thread, and deliverResult hands the list back for publication. Each run records its thread id in
 * the adapter's shared loaderThreadIds, which this class always locks on the list itself. Only the
 * run whose id is last in that list publishes, which keeps results from older searches off the
 * screen. Every run, published or not, hides the indicator that startLoad showed.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Sleeper;

class ContentsLoader extends AsyncTaskLoader {
    final ContentsAdapter adapter;
    final Context context;
    final Infos infos;
    final String query;
    /**
     * Id of the thread that ran loadItems, used in deliverItems to find this run in
     * loaderThreadIds.
     */
    private long threadId;

    /**
     * コンストラクター。
     *
     * @param adapter アダプター
     * @param loaderContext コンテキスト
     * @param loadContext ロードコンテキスト
     * @param infos 情報
     * @param query 検索クエリ
     */
    ContentsLoader(
            final ContentsAdapter adapter,
            final Context loaderContext,
            final Context loadContext,
            final Infos infos,
            final String query) {
        // The loader is built on one context while collectItems uses the other; startLoad passes
        // the same context for both.
        super(loaderContext);

        this.adapter = adapter;
        this.context = loadContext;
        this.infos = infos;
        this.query = query;
    }

    /**
     * アイテムを読み込み。
     *
     * @return ソート順アイテム一覧
     */
    public ArrayList loadItems() {
        ArrayList items;
        long start;
        long msec;

        Logger.debug("ContentsAdapter");

        /* 優先度を上げる */
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        // Ids are appended under the list's lock, so their order is the order in which runs got
        // here, and that order decides which run counts as newest.
        synchronized (this.adapter.loaderThreadIds) {
            this.threadId = Thread.currentThread().getId();
            this.adapter.loaderThreadIds.add(this.threadId);
        }

        start = System.nanoTime();

        items = new ArrayList();
        this.adapter.collectItems(
                this.context,
                this.infos,
                this.query,
                items
        );

        /* 最低 80 ミリ秒かかるよう残り時間を待機 */
        msec = (80000000 - (System.nanoTime() - start)) / 1000000L;
        // Example: collecting took 30 ms, so msec = (80,000,000 - 30,000,000) / 1,000,000 = 50 and
        // the thread sleeps 50 ms; runs over 80 ms give a negative value and do not sleep.
        if (msec > 0) {
            Sleeper.sleep(msec);
        }

        return items;
    }

    /**
     * 読み込み済みアイテムをリストビューに設定
     *
     * @param items ロード済みアイテム一覧
     */
    public void deliverItems(final ArrayList items) {
        int index;

        Logger.debug("ContentsAdapter");

        synchronized (this.adapter.loaderThreadIds) {
            /* 最終ロードタスク ID と一致する場合、結果を公開する */
            if (!this.adapter.loaderThreadIds.isEmpty()
                    && ((Long) this.adapter.loaderThreadIds.get(
                            this.adapter.loaderThreadIds.size() - 1)).longValue() == this.threadId) {
                // Only the newest load publishes its items, and the older ones listed before it
                // leave the list, so their later results are dropped. The indicator is hidden
                // after every delivery, stale or not.
                this.adapter.addTopItems(
                        this.context,
                        this.query,
                        items
                );
                // After this clear, this run's id sits at index 0 and is removed below, leaving
                // only runs that started later.
                this.adapter.loaderThreadIds.subList(0, this.adapter.loaderThreadIds.indexOf(this.threadId)).clear();
            }

            // Looks up this run's own id; a newer run may already have cleared it, in which case
            // index stays -1 and nothing is removed. Example: ids [A, B, C]; C publishes and
            // empties the list, and a later delivery from A finds nothing.
            index = -1;
            for (int i = 0; i < this.adapter.loaderThreadIds.size(); i++) {
                if (((Long) this.adapter.loaderThreadIds.get(i)).longValue() == this.threadId) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                this.adapter.loaderThreadIds.remove(index);
            }
        }

        /* インジケータ非表示 */
        ContentsAdapter.animateImage(this.adapter.getContentType(), View.GONE);
    }

    /**
     * 結果を公開。
     *
     * @param data ロード済みアイテム一覧
     */
    @Override
    public void deliverResult(final Object data) {
        // Receives the value loadInBackground returned, once the background work ends.
        this.deliverItems((ArrayList) data);
    }

    /**
     * バックグラウンドで読み込み。
     */
    @Override
    public Object loadInBackground() {
        return this.loadItems();
    }
}
