/*
 * Adapter for place results, drawn from the Text entries of type "Place" in the shared infos. An
 * empty query takes every place and sorts it by history alone; otherwise two variants of the query
 * are matched against each place's index string, and the match position sets the base priority
 * before history adjusts it. Icons load on the calling thread. When a load is published,
 * addTopItems clears the adapter, puts a map action or a query search entry first and hands the
 * list to addAll for paging.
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
import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.model.Text;
import dictionary.core.data.store.TextSplitter;

/**
 * 場所アダプター
 */
public class PlaceAdapter extends ContentsAdapter {

    /**
     * コンストラクター。
     *
     * @param context コンテキスト
     * @param activity アクティビティー
     * @param layoutId レイアウト種別
     * @param listView リスト
     */
    public PlaceAdapter(final Context context,
            final MainActivity activity, final int layoutId, final AbsListView listView) {
        // The place drawable is the placeholder, so items without an icon show it; false keeps
        // icon loading on the calling thread.
        super(context,
                activity,
                layoutId,
                listView,
                context.getResources().getDrawable(R.drawable.ic_item_place), false);
    }

    /**
     * 場所を収集。
     *
     * @param context コンテキスト
     * @param queryText 検索文字列
     * @param queryRead 検索文字列 (2)
     * @param infos 情報
     * @param items 結果
     */
    private void collectPlaces(final Context context,
            final String queryText, final String queryRead, final Infos infos, final ArrayList items) {
        long now;
        Map histories;
        String index;
        int start;

        /* 場所 */
        now = System.currentTimeMillis();
        histories = infos.getHistories();
        for (final Object text : infos.getTexts()) {
            if (!"Place".equals(((Text) text).type)) {
                continue;
            }

            index = ((Text) text).index;
            // The first variant is tried first and the second only when the first is absent; the
            // start index becomes the base priority. Example: index "abcdef" and variant "cd" give
            // 2, before history adjustment.
            if ((start = index.indexOf(queryText)) > -1) {
                addItem(items, (Text) text, start, now, histories);
            } else if ((start = index.indexOf(queryRead)) > -1) {
                addItem(items, (Text) text, start, now, histories);
            }
        }
        // Sorted here in the background run, so addTopItems only has to prepend.
        sortItems(items);
    }

    /**
     * 動作オブジェクトを作成
     *
     * @param context コンテキスト
     * @return 動作オブジェクト
     */
    private Contentable createActionItem(final Context context) {
        return new PlaceActionItem(this, context);
    }

    /**
     * コンテンツ種別を返す。
     *
     * @return コンテンツ種別
     */
    @Override
    protected String getContentType() {
        return "Place";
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
        // Clears the adapter before adding, so each published load replaces the previous result.
        this.clear();

        if (TextUtils.isEmpty(query)) {
            // Inserted at index 0 after sorting, so the entry stays first.
            items.add(0, this.createActionItem(context));
        } else {
            items.add(0, new Text("Place", "PlaceSearch", query, query));
        }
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
    protected synchronized void collectItems(final Context context,
            final Infos infos, final String query, final ArrayList items) {
        String[] queryTexts;

        // Runs on the loader's thread, synchronized on this adapter so overlapping loads collect
        // one at a time; an empty query lists every place and orders it by history alone.
        if (TextUtils.isEmpty(query)) {
            infos.getTexts("Place", items);
            this.applyHistory(items, infos.getHistories());
        } else {
            // Elements 0 and 1 of the result are the two alternatives collectPlaces matches, so
            // the result must hold at least two strings.
            queryTexts = TextSplitter.getInstance().getVariants(query);
            this.collectPlaces(context, queryTexts[0], queryTexts[1], infos, items);
        }
    }
}
