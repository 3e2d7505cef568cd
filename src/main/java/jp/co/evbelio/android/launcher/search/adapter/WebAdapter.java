/*
 * Builds the Web section of the search list. With an empty query it shows a browser-search action
 * followed by trend words. With a query it shows a web-search row for that query followed by
 * online suggestions. Trend words are fetched from a feed, saved to Prefs as a comma-joined string
 * with a timestamp, and reused from memory or Prefs for up to an hour. Suggestions are fetched per
 * query and cached in suggestCache. Both are loaded through SuggestionLoader or TrendLoader, which
 * call back into addResults to append texts that do not duplicate a title already in the list.
 * collectItems separately gathers locally stored Web texts that match the query.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.AbsListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dictionary.core.data.store.TextSplitter;
import jp.co.evbelio.android.launcher.search.MainActivity;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.model.Text;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Web adapter.
 */
public class WebAdapter extends ContentsAdapter {
    
    /**
     * Maps each query to its suggestions and is read by SuggestionLoader. It is written only by
     * fetchSuggestions after a successful response, so a query that failed is requested again next
     * time.
     */
    final HashMap<String, List<Text>> suggestCache;
    
    /**
     * A null value means no usable trends are held in memory. The field is volatile because
     * fetchTrends assigns it from a loader's background work, while addTopItems reads it.
     */
    private volatile ArrayList<Text> trendTexts;

    /**
     * Constructor.
     * 
     * @param context the context.
     * @param activity a main activity.
     * @param resourceId the resource id.
     * @param listView a {@link AbsListView}.
     */
    public WebAdapter(Context context,
            MainActivity activity, int resourceId, AbsListView listView) {
        super(context, activity, resourceId, listView, null, false);
        this.suggestCache = new HashMap<String, List<Text>>();
        // Stored words are restored only when they are under an hour old. For example, a stored
        // "a,b,,c" gives three Trend texts because empty pieces are skipped, and a stored "a,b,"
        // gives two because split drops trailing empty strings.
        if (!isTrendExpired(context)) {
            String words = Prefs.getString(context, R.string.key_trend_words);
            if (!TextUtils.isEmpty(words)) {
                String[] array = words.split(",");
                if (array.length != 0) {
                        this.trendTexts = new ArrayList<Text>(array.length);
                        for (String s : array) {
                            if (!TextUtils.isEmpty(s)) {
                                Text item = new Text("Web", "Trend", s, null);
                                this.trendTexts.add(item);
                            }
                        }
                }
            }
        }
    }

    /**
     * Fetch the suggestions for a query and cache them.
     * @param context a context.
     * @param type a string.
     * @param query a string.
     * @param cache a map.
     * @return a array list.
     */
    public static synchronized List<Text> fetchSuggestions(Context context,
            String type,
            String query,
            HashMap<String, List<Text>> cache) {
        // The method is static synchronized, so only one suggestion fetch runs at a time across
        // all instances, and the cache put happens under that lock. The URL takes the language tag
        // and the encoded query, and the client uses a 3000 ms connection timeout and a 2000 ms
        // socket timeout.
        String languageTag = computeLanguageTag();
        String url = context.getString(R.string.url_suggest, languageTag, Thumbnail.Web.encode(query));
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android UserAgent");
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 2000);
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = httpClient.execute(get);
            // A non-200 status returns null without caching anything; the finally block still
            // closes the client.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final HttpEntity entity = response.getEntity();
            entity.writeTo(byteArrayOutputStream);
            Logger.debug("WebAdapter", byteArrayOutputStream);
            // ByteArrayOutputStream.toString() decodes the body with the platform default charset.
            String jsonString = byteArrayOutputStream.toString();
            JSONArray jsonArray = new JSONArray(jsonString);
            // The body must be a JSON array whose element at index 1 is an array of strings. For
            // example, ["q",["q1","q2"]] yields two Suggest texts.
            JSONArray resultArray = jsonArray.getJSONArray(1);
            ArrayList<Text> results = new ArrayList<Text>();
            for (int i = 0; i < resultArray.length(); ++i) {
                String resultText = resultArray.getString(i);
                Text result = new Text(type, "Suggest", resultText, null);
                results.add(result);
            }
            cache.put(query, results);
            return results;
        } catch (Throwable e) {
            Logger.error("WebAdapter", e);
        } finally {
            try {
                httpClient.close();
            } catch (Throwable e) {
                Logger.error("WebAdapter", e);
            }
        }
        return null;
    }

    /**
     * Parse the texts inside the a elements.
     */
    private List<String> parseTexts(String data) throws IOException, XmlPullParserException {
        // The content is parsed as its own XML document. Text events are collected only while
        // inside an a element, including text in tags nested within it. Malformed content throws,
        // and the exception reaches the catch in fetchTrends.
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(new StringReader(data));
        List<String> texts = new ArrayList<String>();
        int eventType = xpp.getEventType();
        boolean inA = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "a".equals(xpp.getName())) {
                inA = true;
            } else if (eventType == XmlPullParser.END_TAG && "a".equals(xpp.getName())) {
                inA = false;
            } else if (eventType == XmlPullParser.TEXT && inA) {
                String text = xpp.getText();
                texts.add(text);
            }
            eventType = xpp.next();
        }
        return texts;
    }

    /**
     * Load suggestions.
     */
    private void loadSuggestions(Context context, String query, List<Contentable> contentables) {
        Logger.debug("WebAdapter", query);
        // The same context serves as both the loader's context and the request context. The loader
        // is started directly with forceLoad, not through a LoaderManager, and its result reaches
        // addResults through deliverResult.
        SuggestionLoader loader = new SuggestionLoader(this, context, query, context, contentables);
        loader.forceLoad();
    }

    /**
     * Load trends.
     */
    private void loadTrends(Context context, List<Contentable> contentables) {
        Logger.debug("WebAdapter");
        // When trend words are switched off, nothing is fetched; animateImage is called with GONE
        // and the method returns.
        boolean enabled = Prefs.getBoolean(context, R.string.key_display_trend_words, true);
        if (!enabled) {
            animateImage("Web", View.GONE);
            return;
        }
        TrendLoader loader = new TrendLoader(this, context, context, contentables);
        loader.forceLoad();
    }

    /**
     * Add results.
     */
    void addResults(List<Text> results, List<Contentable> contentables) {
        // Both branches end with the same animateImage call. Non-empty results are first filtered
        // against contentables, which is the list already given to addAll, so a text whose value
        // equals an existing item's title is not added again.
        if (results == null || results.size() == 0) {
            animateImage("Web", View.GONE);
        } else {
            ArrayList<Text> filteredResults = filterDuplicates(results, contentables);
            addAll(filteredResults);
            animateImage("Web", View.GONE);
        }
    }

    /**
     * Only en-GB, zh-CN, zh-TW, pt-BR and pt-PT keep their country in the language tag. Every
     * other language and country pair sends the bare language.
     */
    private static boolean isRegionalLocale(String language, String country) {
        boolean ret = false;
        if ("en".equals(language)) {
            ret = "GB".equals(country);
        } else if ("zh".equals(language)) {
            ret = "CN".equals(country) || "TW".equals(country);
        } else if ("pt".equals(language)) {
            ret = "BR".equals(country) || "PT".equals(country);
        }
        return ret;
    }

    /**
     * Filter duplicates.
     */
    private ArrayList<Text> filterDuplicates(
            List<Text> results, List<Contentable> contentables) {
        // Each text is compared with every contentable using a case-sensitive equals between the
        // contentable's title and the text's value. The original order of the remaining texts is
        // kept.
        ArrayList<Text> filteredResults = new ArrayList<Text>(results.size());
        for (Text text : results) {
            boolean duplicated = false;
            for (Contentable contentable : contentables) {
                if (contentable.getTitle().equals(text.value)) {
                    duplicated = true;
                    break;
                }
            }
            if (!duplicated) {
                filteredResults.add(text);
            }
        }
        return filteredResults;
    }

    /**
     * Determine if the trend is expired.
     */
    private boolean isTrendExpired(Context context) {
        // A missing timestamp defaults to 0, so trends that were never fetched count as expired.
        // Trends expire once at least 3600000 ms have passed. A clock set back before the stored
        // time gives a negative difference, which does not count as expired.
        long updatedAt = Prefs.getLong(context, R.string.key_trend_updated_at, 0L);
        long current = System.currentTimeMillis();
        return (current - updatedAt) >= 3600000L; // 1H
    }

    /**
     * Create a web search browser action.
     */
    private Contentable createWebAction(Context context) {
        return new WebSearchAction(this, context);
    }
    
    final List<Text> fetchTrends(Context context) {
        // The feed URL is built from a country-specific domain.
        String domain = getGoogleDomain();
        String url = context.getString(R.string.url_trend, domain);
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android UserAgent");
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 2000);
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = httpClient.execute(get);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            XmlPullParser xpp = Xml.newPullParser();
            // The feed is read as UTF-8 XML. The scan stops at the first content element whose
            // text holds at least one link text; earlier content elements that yield nothing are
            // overwritten and skipped.
            xpp.setInput(response.getEntity().getContent(), "UTF-8");
            int eventType = xpp.getEventType();
            boolean inEncodedContent = false;
            List<String> texts = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "content".equals(xpp.getName())) {
                    inEncodedContent = true;
                } else if (eventType == XmlPullParser.END_TAG && "content".equals(xpp.getName())) {
                    inEncodedContent = false;
                } else if (eventType == XmlPullParser.TEXT && inEncodedContent) {
                    String content = xpp.getText();
                    if (!TextUtils.isEmpty(content)) {
                        texts = parseTexts(content);
                        if (texts != null && texts.size() > 0) {
                            break;
                        }
                    }
                }
                eventType = xpp.next();
            }
            if (texts == null || texts.size() == 0) {
                return null;
            }
            ArrayList<Text> results = new ArrayList<Text>(texts.size());
            StringBuilder sb = new StringBuilder();
            for (String s : texts) {
                Text result = new Text("Web", "Trend", s, null);
                results.add(result);
                // Each word is followed by a comma, so ["a","b"] is stored as "a,b,", and the
                // constructor's split later drops the trailing empty piece.
                sb.append(s).append(",");
            }
            // The memory field, the stored words and the timestamp are updated only after a
            // non-empty parse. A failed fetch keeps the previous trends but leaves them expired,
            // so the next empty-query load tries again.
            this.trendTexts = results;
            Prefs.putString(context, R.string.key_trend_words, sb.toString());
            Prefs.putLong(context, R.string.key_trend_updated_at, System.currentTimeMillis());
            return results;
        } catch (Throwable e) {
            Logger.error("WebAdapter", e);
        } finally {
            try {
                httpClient.close();
            } catch (Throwable e) {
                Logger.error("WebAdapter", e);
            }
        }
        return null;
    }

    /**
     * For example, an en_GB locale gives "en-GB", while en_US gives "en" and ja_JP gives "ja".
     */
    private static String computeLanguageTag() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        StringBuilder sb = new StringBuilder(language);
        String country = locale.getCountry();
        if (!TextUtils.isEmpty(country) && isRegionalLocale(language, country)) {
            sb.append('-');
            sb.append(country);
        }
        return sb.toString();
    }
    
    /**
     * Ten countries map to a regional domain; any other country, or an empty one, uses google.com.
     */
    private static String getGoogleDomain() {
        String domain = "google.com";
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if ("AU".equals(country)) {
            domain = "google.com.au";
        } else if ("CA".equals(country)) {
            domain = "google.ca";
        } else if ("HK".equals(country)) {
            domain = "google.com.hk";
        } else if ("CN".equals(country)) {
            domain = "google.com.cn";
        } else if ("IN".equals(country)) {
            domain = "google.co.in";
        } else if ("ID".equals(country)) {
            domain = "google.co.id";
        } else if ("JP".equals(country)) {
            domain = "google.co.jp";
        } else if ("SG".equals(country)) {
            domain = "google.com.sg";
        } else if ("TW".equals(country)) {
            domain = "google.com.tw";
        } else if ("GB".equals(country)) {
            domain = "google.co.uk";
        }
        return domain;
    }
    
    /* (non-Javadoc)
     * @see jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter#getContentType()
     */
    @Override
    protected String getContentType() {
        return "Web";
    }

    /**
     * Collect the web texts matching either query, keeping only the first two.
     */
    public void filterTexts(
            Context context,
            String nQuery1,
            String nQuery2,
            Infos infos,
            ArrayList<Contentable> contentables) {
        // One display timestamp, taken before the loop, is shared by every item added in this
        // call.
        long displayed = System.currentTimeMillis();
        List<Text> textList = infos.getTexts();
        Map<String, Integer> histories = infos.getHistories();
        for (Text text : textList) {
            if (!"Web".equals(text.type)) {
                continue;
            }
            int index;
            String textIndex = text.index;
            // The first variant is tried first, and the second only when the first does not occur
            // in text.index. The match position is passed on to addItem.
            index = textIndex.indexOf(nQuery1);
            if (index > -1) {
                addItem(contentables, text, index, displayed, histories);
            } else {
                index = textIndex.indexOf(nQuery2);
                if (index > -1) {
                    addItem(contentables, text, index, displayed, histories);
                }
            }
        }
        sortItems(contentables);
        // After sortItems, every entry past the first two is removed. For example, five matches
        // leave only the two that sortItems placed first.
        if (contentables.size() > 2) {
            ArrayList<Contentable> labels = new ArrayList<Contentable>();
            for (int i = 2; i < contentables.size(); ++i) {
                labels.add(contentables.get(i));
            }
            contentables.removeAll(labels);
        }
    }

    /* (non-Javadoc)
     * @see jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter#addTopItems(
     * android.content.Context, java.lang.String, java.util.ArrayList)
     */
    @Override
    protected void addTopItems(Context context, String query, ArrayList contentables) {
        // clear() empties the adapter first. The caller's collected items then get the top row
        // inserted at index 0 and are added with addAll at the end. Loaders started here append to
        // the adapter later and filter against this same list.
        clear();
        if (TextUtils.isEmpty(query)) {
            // Web search action
            Contentable contentable = createWebAction(context);
            contentables.add(0, contentable);
            // Trend
            if (this.trendTexts == null || isTrendExpired(context)
                    || !Prefs.getBoolean(context, R.string.key_display_trend_words, true)) {
                // Missing or expired trends are fetched in the background and appended when
                // TrendLoader delivers. With trend words switched off, loadTrends shows none.
                loadTrends(context, contentables);
            } else if (contentables.size() == 0) {
                contentables.addAll(this.trendTexts);
            } else {
                // Cached trends whose value equals the title of an item already in the list, such
                // as the action row or a stored Web text, are left out.
                ArrayList<Text> filtered = filterDuplicates(this.trendTexts, contentables);
                contentables.addAll(filtered);
            }
        } else {
            // With a query, the first row is a WebSearch text built from that query, and
            // suggestions load in the background.
            Text textWebSearch = new Text("Web", "WebSearch", query, query);
            contentables.add(0, textWebSearch);
            loadSuggestions(context, query, contentables);
        }
        addAll(contentables);
    }

    /* (non-Javadoc)
     * @see jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter#collectItems(
     * android.content.Context, jp.co.evbelio.android.launcher.search.model.Infos, 
     * java.lang.String, java.util.ArrayList)
     */
    @Override
    synchronized protected void collectItems(
            Context context,
            Infos infos,
            String query,
            ArrayList contentables) {
        // The method is synchronized on the adapter. With an empty query, every stored Web text is
        // added and history is applied. Otherwise the code reads the first two variants returned
        // by TextSplitter, so getVariants must return at least two.
        if (TextUtils.isEmpty(query)) {
            String type = "Web";
            infos.getTexts(type, contentables);
            Map<String, Integer> histories = infos.getHistories();
            applyHistory(contentables, histories);
        } else {
            TextSplitter splitter = TextSplitter.getInstance();
            String[] queries = splitter.getVariants(query);
            String nQuery1 = queries[0];
            String nQuery2 = queries[1];
            filterTexts(context, nQuery1, nQuery2, infos, contentables);
        }
    }
    
}
