/*
 * Defines the search screen's fixed category cards, each a Thumbnail subclass that supplies a key,
 * an icon resource and card text, and reacts to a tap by opening another screen. Web and Place
 * taps read the current query from the MainActivity search view, record it in search history
 * through countUp, then open a browser search or a map search. Search URLs come from string
 * resource templates filled with the UTF-8 encoded query, with the Yahoo host picked from the
 * default locale's country. App and Contact open system screens, and Shortcut only logs its tap.
 */
package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.SearchView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import jp.co.evbelio.android.launcher.search.ContentsFragment;
import jp.co.evbelio.android.launcher.search.MainActivity;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.AnalyticsTracker;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

/**
 * サムネイル。
 */
public abstract class Thumbnail implements Contentable {

    /**
     * Tag for debug logging; nested classes declare their own TAG, which hides this one inside
     * them.
     */
    private static final String TAG = "Thumbnail";

    /**
     * Key returned by getKey; each subclass passes its own fixed name, such as "App" or "Web".
     */
    private String mKey;
    private String mCardInfo;
    /**
     * Drawable resource id that loadIcon resolves again on every call.
     */
    private int mIconResource;

    /**
     * Constructor.
     */
    public Thumbnail(final String key, final int iconResource, final String cardInfo) {
        Logger.debug(TAG);
        // The fields are set only here and have no setters, so a card's key, text and icon stay
        // fixed.
        mKey = key;
        mCardInfo = cardInfo;
        mIconResource = iconResource;
    }

    /**
     * 検索履歴の回数のカウントアップをする。
     */
    static void countUp(
            final Context context, final MainActivity activity, final String searchWord, final String domain) {
        // Null or empty words are not counted, so a blank query leaves history untouched even when
        // the caller still goes on to launch a search.
        if (TextUtils.isEmpty(searchWord)) {
            return;
        }

        // Also returns silently when the fragment or its Infos is not available, so a missing view
        // skips the count without throwing.
        final ContentsFragment fragment = activity.getContentsFragment();
        if (fragment == null) {
            return;
        }

        final Infos infos = fragment.getInfos();
        if (infos == null) {
            return;
        }

        // The current wall-clock time in milliseconds is passed to countUpHistory along with the
        // entry.
        final long now = System.currentTimeMillis();
        // The word is passed as both the third and the fourth Text argument, and domain names the
        // card that asked for the count, for example "Web" or "Place".
        final Text text = new Text(domain, "History", searchWord, searchWord);
        infos.countUpHistory(context, text, now, searchWord);
    }

    /**
     * Yahoo!検索のドメインを取得する。
     *
     * @return ドメイン
     */
    static String getYahooDomain() {
        // The country comes from the default locale at call time, so a locale change applies to
        // the next search. For example, JP gives search.yahoo.co.jp and GB gives
        // uk.search.yahoo.com, while AU and any unlisted code such as US get the generic host.
        final String countryCode = Locale.getDefault().getCountry();
        if ("AU".equals(countryCode)) {
            return "search.yahoo.com";
        } else if ("CA".equals(countryCode)) {
            return "ca.search.yahoo.com";
        } else if ("HK".equals(countryCode)) {
            return "hk.search.yahoo.com";
        } else if ("IN".equals(countryCode)) {
            return "in.search.yahoo.com";
        } else if ("ID".equals(countryCode)) {
            return "id.search.yahoo.com";
        } else if ("JP".equals(countryCode)) {
            return "search.yahoo.co.jp";
        } else if ("SG".equals(countryCode)) {
            return "sg.search.yahoo.com";
        } else if ("TW".equals(countryCode)) {
            return "tw.search.yahoo.com";
        } else if ("GB".equals(countryCode)) {
            return "uk.search.yahoo.com";
        }

        return "search.yahoo.com";
    }

    /**
     * Text shown on the card, exactly as given to the constructor.
     */
    public String getCardInfo() {
        return mCardInfo;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getTitle() {
        // These cards have no title, so callers of getTitle must handle null.
        return null;
    }

    @Override
    public String getType() {
        return "Thumbnail";
    }

    @Override
    public double getPriority() {
        // Priority is fixed at 0 and setPriority ignores its argument, so sorting by priority
        // cannot move these cards.
        return 0;
    }

    @Override
    public void setPriority(double priority) {
        // do nothing.
    }

    @Override
    public Drawable loadIcon(final Context context) {
        return context.getResources().getDrawable(mIconResource);
    }

    /**
     * アプリのサムネイル。
     */
    public static class App extends Thumbnail {

        private static final String TAG = "App";

        public App(final String cardInfo) {
            super("App", R.drawable.ic_card_app, cardInfo);

            Logger.debug(TAG);
        }

        @Override
        public void onClick(final Context context, final Activity activity) {
            Logger.debug(TAG);

            // アプリ設定画面を呼び出す。
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);

            // Opens the system list of application settings, not the page of any particular app.
            ActivityStarter.start(activity, intent);
        }
    }

    /**
     * 連絡先のサムネイル。
     */
    public static class Contact extends Thumbnail {

        private static final String TAG = "Contact";

        public Contact(final String cardInfo) {
            super("Contact", R.drawable.ic_card_contact, cardInfo);

            Logger.debug(TAG);
        }

        @Override
        public void onClick(final Context context, final Activity activity) {
            Logger.debug(TAG);

            final Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
            // setFlags replaces the intent's flags instead of adding to them, so NEW_TASK is the
            // only flag left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ActivityStarter.start(activity, intent);
        }
    }

    /**
     * Webのサムネイル。
     */
    public static class Web extends Thumbnail {

        public static final String TAG = "Web";

        public Web(final String cardInfo) {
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
            // Reads the engine chosen in preferences, falling back to the default-search value
            // when none is stored.
            String engine = Prefs.getString(context, R.string.key_tap_action_web,
                    context.getString(R.string.value_default_search));
            return createSearchUrl(context, query, engine);
        }

        private static String createSearchUrl(final Context context, final String query, final String engine) {
            final String googleSearchValue = context.getString(R.string.value_google_search);
            final String yahooSearchValue = context.getString(R.string.value_yahoo_search);

            String encodedQuery = encode(query);
            // The engine is compared with resource strings; any other value, including the
            // default-search value, gets the third template.
            if (googleSearchValue.equals(engine)) {
                return context.getString(R.string.url_search_google, encodedQuery);
            } else if (yahooSearchValue.equals(engine)) {
                final String domain = getYahooDomain();
                // The Yahoo template takes the host as its first argument and the encoded query as
                // its second.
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
            // Uses form encoding, so "a b&c" becomes "a+b%26c", while null or "" gives "".
            if (TextUtils.isEmpty(str)) {
                encoded = "";
            } else {
                try {
                    encoded = URLEncoder.encode(str, "UTF-8");
                } catch (final UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run; if it did, the raw string would go into the URL unencoded.
                    Logger.error(TAG, e);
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
            // searchWord must not be null, because replaceAll is called on it.
            final String modSearchWord = searchWord.replaceAll("^[\\s　]*", "");
            final String googleSearch = context.getString(R.string.value_google_search);

            String defaultEngine = context.getString(R.string.value_default_search);
            String engine = Prefs.getString(context, R.string.key_tap_action_web,
                    context.getString(R.string.value_default_search));
            // Trend searches never use the default-search engine: when no preference is stored, or
            // it holds the default value, Google is used instead, while an explicit Yahoo choice
            // is kept.
            if (defaultEngine.equals(engine)) {
                engine = googleSearch;
            }

            String url = createSearchUrl(context, modSearchWord, engine);
            ActivityStarter.startWebUrl(activity, url);
            // Sent after the browser is started, under a screen name that differs from
            // searchOnBrowser, so the two paths show up separately.
            AnalyticsTracker.sendScreenView(context, "searchByBrowser");
        }

        public static void searchOnBrowser(final Context context, final Activity activity, final String searchWord) {
            // Trims leading spaces the same way as searchByTrend, but takes the engine straight
            // from preferences, so the default value reaches the third template.
            final String modSearchWord = searchWord.replaceAll("^[\\s　]*", "");
            final String url = createSearchUrl(context, modSearchWord);
            ActivityStarter.startWebUrl(activity, url);
            AnalyticsTracker.sendScreenView(context, "searchOnBrowser");
        }

        @Override
        public void onClick(final Context context, final Activity activity) {
            Logger.debug(TAG);

            // Taps outside MainActivity do nothing, since the query can only be read from its
            // search view.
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

            // History receives the untrimmed query while the browser gets it with leading spaces
            // removed; an empty query is not counted but still opens a search URL with an empty
            // query.
            countUp(context, home, searchWord.toString(), "Web");
            searchOnBrowser(context, activity, searchWord.toString());
        }
    }

    /**
     * 場所のサムネイル。
     */
    public static class Place extends Thumbnail {

        public static final String TAG = "Place";

        public Place(final String cardInfo) {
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
            // Encodes on its own, because searchOnMap passes the raw query here for its fallback.
            String encoded = Web.encode(query);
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
            String encoded = Web.encode(query);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context.getString(R.string.url_search_map_on_app, encoded)));
            // If ActivityStarter.start reports false, the same query is opened as a web map URL
            // instead, so a device with no app for the map URI still shows a result.
            boolean hasActivity = ActivityStarter.start(activity, intent);
            if (!hasActivity) {
                String url = createSearchUrl(context, query);
                ActivityStarter.startWebUrl(activity, url);
            }
        }

        @Override
        public void onClick(Context context, final Activity activity) {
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

            final String search = searchWord.toString();
            // Unlike Web, the query is passed on without removing leading spaces.
            countUp(context, home, search, "Place");
            searchOnMap(context, activity, search);
        }
    }

    /**
     * ショートカットのサムネイル。
     */
    public static class Shortcut extends Thumbnail {

        private static final String TAG = "Shortcut";

        public Shortcut(final String cardInfo) {
            super("Shortcut", R.drawable.ic_card_shortcut, cardInfo);
            Logger.debug(TAG);
        }

        @Override
        public void onClick(final Context context, final Activity activity) {
            // Only logs; tapping this card opens nothing.
            Logger.debug(TAG);
        }
    }
}
