package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.SearchView;

import jp.co.evbelio.android.launcher.search.MainActivity;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * 場所のサムネイル。
 */
public class Thumbnail$Place extends Thumbnail {

    public static final String TAG = "Place";

    public Thumbnail$Place(final String cardInfo) {
        super("Place", R.drawable.ic_card_place, cardInfo);

        Logger.debug(TAG);
    }

    /**
     * マップWebの検索用URLを返す。
     *
     * @param context コンテキスト
     * @param query 検索文字列
     * @return 検索URL
     */
    public static String createSearchUrl(final Context context, final String query) {
        // This uses the same UTF-8 encoding as web search, so a null or empty query leaves the
        // query part of the URL empty.
        String encoded = Thumbnail$Web.encode(query);
        return context.getString(R.string.url_search_map_on_web, encoded);
    }

    /**
     * マップを使って{@code query}を検索する。
     *
     * @param context コンテキスト
     * @param activity アクティビティ
     * @param query 検索ワード
     */
    public static void searchOnMap(final Context context, final Activity activity, final String query) {
        String encoded = Thumbnail$Web.encode(query);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(context.getString(R.string.url_search_map_on_app, encoded)));
        // start returns false when no activity can handle the map URI. Only in that case is the
        // web map URL opened in the browser.
        boolean hasActivity = ActivityStarter.start(activity, intent);
        if (!hasActivity) {
            String url = createSearchUrl(context, query);
            ActivityStarter.startWebUrl(activity, url);
        }
    }

    @Override
    public void onClick(Context context, final Activity activity) {
        Logger.debug(TAG);

        // The query is read from MainActivity's search view, so any other activity makes the click
        // a no-op.
        if (!(activity instanceof MainActivity)) {
            return;
        }

        final MainActivity home = (MainActivity) activity;
        final SearchView searchView = home.getSearchView();
        if (searchView == null) {
            return;
        }

        final CharSequence searchWord = searchView.getQuery();
        if (searchWord == null) {
            return;
        }

        final String search = searchWord.toString();
        // History is counted before the map search is launched. countUp itself skips an empty
        // word.
        countUp(context, home, search, "Place");
        searchOnMap(context, activity, search);
    }
}
