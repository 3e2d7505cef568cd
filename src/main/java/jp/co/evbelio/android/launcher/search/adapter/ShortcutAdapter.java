/*
 * Adapter for shortcut results: it reads the indexed entries in the shared infos and keeps
 * Shortcut entries whose pre flag is false. With an empty query every such shortcut is ordered by
 * history alone; otherwise two query variants are matched against each entry's index string, the
 * match position becomes the base priority and history adjusts it. Icons load on background
 * threads, with a placeholder shown meanwhile. When a load is published, addTopItems clears the
 * adapter, appends the add action after the sorted shortcuts and passes everything to addAll for
 * paging.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Map;

import jp.co.evbelio.android.launcher.search.MainActivity;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Indexed;
import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.model.Shortcut;
import dictionary.core.data.store.TextSplitter;

/**
 * ショートカットアダプター
 */
public class ShortcutAdapter extends ContentsAdapter {

    /**
     * コンストラクター。
     *
     * @param context コンテキスト
     * @param activity アクティビティー
     * @param layoutId レイアウト種別
     * @param listView リスト
     */
    public ShortcutAdapter(final Context context,
            final MainActivity activity, final int layoutId, final AbsListView listView) {
        // The empty-shortcut drawable is the placeholder while an icon loads or when none exists;
        // true turns on background icon loading.
        super(context,
                activity,
                layoutId,
                listView,
                context.getResources().getDrawable(R.drawable.ic_item_shortcut_empty),
                true);
    }

    /**
     * ショートカットを収集。
     *
     * @param queryText 検索文字列
     * @param queryRead 検索文字列 (2)
     * @param infos 情報
     * @param items 結果
     */
    private void collectShortcuts(
            final String queryText, final String queryRead, final Infos infos, final ArrayList items) {
        long now;
        String index;
        int start;
        Map histories;

        /* ショートカット */
        now = System.currentTimeMillis();
        histories = infos.getHistories();
        for (final Object indexed : infos.getIndexeds()) {
            // Entries that are not Shortcut instances, and shortcuts with pre set, are left out of
            // results.
            if (!(indexed instanceof Shortcut) || ((Shortcut) indexed).pre) {
                continue;
            }

            index = ((Indexed) indexed).getIndex();
            // The second variant is tried only when the first is absent; the start index of the
            // hit is passed on as the base priority, capped at 48 in addItem.
            if ((start = index.indexOf(queryText)) > -1) {
                this.addItem(items, (Indexed) indexed, start, now, histories);
            } else if ((start = index.indexOf(queryRead)) > -1) {
                this.addItem(items, (Indexed) indexed, start, now, histories);
            }
        }
        // Sorted before publication; addTopItems appends the action item later, after this order.
        this.sortItems(items);
    }

    /**
     * すべてのショートカットを収集。
     *
     * @param infos 情報
     * @param items 結果
     */
    private void collectAllShortcuts(final Infos infos, final ArrayList items) {
        /* ショートカット */
        for (final Object indexed : infos.getIndexeds()) {
            if (!(indexed instanceof Shortcut) || ((Shortcut) indexed).pre) {
                continue;
            }

            // Added unsorted; collectItems then calls applyHistory, which resets their priorities
            // and sorts them.
            items.add(indexed);
        }
    }

    /**
     * 動作オブジェクトを作成
     *
     * @param context コンテキスト
     * @return 動作オブジェクト
     */
    private Contentable createActionItem(final Context context) {
        return new ShortcutActionItem(this, context);
    }

    /**
     * コンテンツ種別を返す。
     *
     * @return コンテンツ種別
     */
    @Override
    protected String getContentType() {
        return "Shortcut";
    }

    /**
     * 先頭アイテムを追加
     *
     * @param context コンテキスト
     * @param query 検索クエリ
     * @param items アイテム一覧
     */
    @Override
    protected void addTopItems(final Context context, final String query, final ArrayList items) {
        this.clear();

        // Appended at the end, so the add entry follows every shortcut; with many results addAll
        // may park it in pendingItems until later pages are shown.
        items.add(this.createActionItem(context));
        this.addAll(items);
    }

    /**
     * アイテムを収集。
     *
     * @param context コンテキスト
     * @param infos 情報
     * @param query 検索クエリ
     * @param items アイテム一覧
     */
    @Override
    protected void collectItems(final Context context,
            final Infos infos, final String query, final ArrayList items) {
        String[] queryTexts;

        // Each loader run passes its own fresh items list, so runs do not share results.
        if (TextUtils.isEmpty(query)) {
            this.collectAllShortcuts(infos, items);
            this.applyHistory(items, infos.getHistories());
        } else {
            queryTexts = TextSplitter.getInstance().getVariants(query);
            this.collectShortcuts(queryTexts[0], queryTexts[1], infos, items);
        }
    }
}
