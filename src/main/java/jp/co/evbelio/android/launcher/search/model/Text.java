/*
 * A plain-text search result typed Web or Place and grouped by source, such as history,
 * suggestions or trends. Its key concatenates type, group and value, its icon is picked from type
 * and group, and a click hands the value to a web, trend or map search. Priority is only stored
 * and returned.
 */
package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.evbelio.android.launcher.search.util.Logger;

public class Text implements Contentable {

    private static final String TAG = "Text";
    public static final String TYPE_WEB = "Web";
    public static final String TYPE_PLACE = "Place";
    public static final String GROUP_HISTORY = "History";
    public static final String GROUP_WEB_SEARCH = "WebSearch";
    public static final String GROUP_PLACE_SEARCH = "PlaceSearch";
    public static final String GROUP_SUGGEST = "Suggest";
    public static final String GROUP_TREND = "Trend";
    public String key;
    public String value;
    public String index;
    public String group;
    public String type;
    private double mPriority;

    public Text(String type, String group, String value, String index) {
        // The key is built from the raw arguments before the null defaults below are applied; e.g.
        // ("Web", "History", "cat") gives "WebHistorycat".
        this.key = createKey(type, group, value);
        this.type = type;
        this.group = group;
        // A null value or index becomes an empty string, so getTitle and index never yield null.
        this.value = value != null ? value : "";
        this.index = index != null ? index : "";
    }

    public static String createKey(String type, String group, String value) {
        return (new StringBuilder()).append(type).append(group).append(value).toString();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public double getPriority() {
        return mPriority;
    }

    public String getTitle() {
        return value;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Drawable loadIcon(Context context) {
        // For Web, any group other than History, Suggest or Trend, WebSearch included, gets the
        // web-search icon. For Place, any group other than History or Suggest gets the place icon.
        // Other types have no icon and return null.
        if ("Web".equals(type)) {
            if ("History".equals(group)) {
                return context.getResources().getDrawable(jp.co.evbelio.android.launcher.search.R.drawable.ic_item_history);
            } else if ("Suggest".equals(group)) {
                return context.getResources().getDrawable(jp.co.evbelio.android.launcher.search.R.drawable.ic_item_suggest);
            } else if ("Trend".equals(group)) {
                return context.getResources().getDrawable(jp.co.evbelio.android.launcher.search.R.drawable.ic_item_trend);
            } else {
                return context.getResources().getDrawable(jp.co.evbelio.android.launcher.search.R.drawable.ic_item_web_search);
            }
        } else if ("Place".equals(type)) {
            if ("History".equals(group)) {
                return context.getResources().getDrawable(jp.co.evbelio.android.launcher.search.R.drawable.ic_item_history);
            } else if ("Suggest".equals(group)) {
                return context.getResources().getDrawable(jp.co.evbelio.android.launcher.search.R.drawable.ic_item_suggest);
            } else {
                return context.getResources().getDrawable(jp.co.evbelio.android.launcher.search.R.drawable.ic_item_place);
            }
        } else {
            return null;
        }
    }

    @Override
    public void onClick(Context context, Activity activity) {
        Logger.debug(TAG);
        // Web items in the Trend group search by trend, and other Web items open in the browser.
        // Place items search on the map, and any other type does nothing.
        if ("Web".equals(type)) {
            if ("Trend".equals(group)) {
                Thumbnail.Web.searchByTrend(context, activity, value);
            } else {
                Thumbnail.Web.searchOnBrowser(context, activity, value);
            }
        } else if ("Place".equals(type)) {
            Thumbnail.Place.searchOnMap(context, activity, value);
        }
    }

    @Override
    public void setPriority(double priority) {
        mPriority = priority;
    }

    public String toString() {
        return (new StringBuilder()).append("Text{ type:").append(type).append(" group:").append(group).append(" key:").append(key).append(" value:").append(value).append(" index:").append(index).append(" }").toString();
    }
}
