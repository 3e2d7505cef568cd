package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.SearchView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.evbelio.android.launcher.search.MainActivity;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.AnalyticsTracker;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

/**
 * Webのサムネイル。
 */
public class Thumbnail$Web extends Thumbnail {

    public static final String TAG = "Web";

    public Thumbnail$Web(final String cardInfo) {
        super("Web", R.drawable.ic_card_web, cardInfo);

        Logger.debug(TAG);
    }

    /**
     * 検索用URLを返す。
     *
     * @param context コンテキスト
     * @param query 検索文字列
     * @return 検索URL
     */
    public static String createSearchUrl(final Context context, final String query) {
        // The engine comes from the tap-action preference, which falls back to the default-search
        // value when unset.
        String engine = Prefs.getString(context, R.string.key_tap_action_web,
                context.getString(R.string.value_default_search));
        return createSearchUrl(context, query, engine);
    }

    private static String createSearchUrl(final Context context, final String query, final String engine) {
        final String googleSearchValue = context.getString(R.string.value_google_search);
        final String yahooSearchValue = context.getString(R.string.value_yahoo_search);

        String encodedQuery = encode(query);
        // Any engine value other than the Google or Yahoo value falls through to the voyage URL.
        if (googleSearchValue.equals(engine)) {
            return context.getString(R.string.url_search_google, encodedQuery);
        } else if (yahooSearchValue.equals(engine)) {
            // The Yahoo host follows the device country. For example, JP gives search.yahoo.co.jp.
            final String domain = getYahooDomain();
            return context.getString(R.string.url_search_yahoo, domain, encodedQuery);
        } else {
            return context.getString(R.string.url_search_voyage, encodedQuery);
        }
    }

    /**
     * UTF-8で文字列をエンコードする。 {@code str}が{@code null}または空だった場合は、空文字を返す。
     *
     * @param str 文字列。
     * @return エンコードした文字列
     */
    public static String encode(final String str) {
        String encoded;
        if (TextUtils.isEmpty(str)) {
            encoded = "";
        } else {
            try {
                // URLEncoder uses form encoding, so spaces become '+'. For example, "a b&c"
                // becomes "a+b%26c".
                encoded = URLEncoder.encode(str, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                Logger.error(TAG, e);
                // If encoding fails, the raw text is used as is, and the error is logged.
                encoded = str;
            }
        }
        return encoded;
    }

    /**
     * デフォルトのブラウザを使って{@code searchWord}を検索する。
     *
     * @param context コンテキスト
     * @param activity アクティビティ
     * @param searchWord 検索ワード
     */
    public static void searchByTrend(final Context context, final Activity activity, final String searchWord) {
        // searchWord must not be null, because replace is called on it.
        final String modSearchWord = searchWord.replace("^[\\s　]*", "");
        final String googleSearch = context.getString(R.string.value_google_search);

        String defaultEngine = context.getString(R.string.value_default_search);
        String engine = Prefs.getString(context, R.string.key_tap_action_web,
                context.getString(R.string.value_default_search));
        // Unlike searchOnBrowser, a preference still at the default value is sent to Google here.
        // Only an explicit choice of engine is kept.
        if (defaultEngine.equals(engine)) {
            engine = googleSearch;
        }

        String url = createSearchUrl(context, modSearchWord, engine);
        ActivityStarter.startWebUrl(activity, url);
        // The screen name "searchByBrowser" keeps trend searches apart from "searchOnBrowser" in
        // analytics.
        AnalyticsTracker.sendScreenView(context, "searchByBrowser");
    }

    public static void searchOnBrowser(final Context context, final Activity activity, final String searchWord) {
        // searchWord must not be null. The preferred engine is used as stored, default included.
        final String modSearchWord = searchWord.replace("^[\\s　]*", "");
        final String url = createSearchUrl(context, modSearchWord);
        ActivityStarter.startWebUrl(activity, url);
        AnalyticsTracker.sendScreenView(context, "searchOnBrowser");
    }

    @Override
    public void onClick(final Context context, final Activity activity) {
        Logger.debug(TAG);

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

        // History is counted under the "Web" domain before the browser opens.
        countUp(context, home, searchWord.toString(), "Web");
        searchOnBrowser(context, activity, searchWord.toString());
    }
}
