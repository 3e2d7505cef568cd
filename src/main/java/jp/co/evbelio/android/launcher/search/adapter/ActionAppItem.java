/*
 * A fixed search result that offers a store search for the typed query. Its title embeds the
 * query, and a click opens the store's app-search URL, falling back to the web-search URL when the
 * first start returns false. Key, type and priority are constants, so every instance ranks the
 * same.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;

final class ActionAppItem implements Contentable {
    /**
     * Used only for the title; the icon and the click use the context passed in at call time.
     */
    final Context context;
    final String query;

    ActionAppItem(Context context, String query) {
        this.context = context;
        this.query = query;
    }

    @Override
    public String getKey() {
        return "ActionApp";
    }

    @Override
    public String getType() {
        return "Action";
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.store_search, query);
    }

    @Override
    public Drawable loadIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_item_store);
    }

    @Override
    public void onClick(Context context, Activity activity) {
        Logger.debug("ActionsAdapter");
        // The query is encoded once, and that form goes into both URL format strings.
        String value = Thumbnail.Web.encode(query);
        // fall back to the web store search when the app search cannot be opened
        if (!ActivityStarter.startWebUrl(context,
                context.getResources().getString(R.string.url_market_app_search, value))) {
            ActivityStarter.startWebUrl(context,
                    context.getResources().getString(R.string.url_market_web_search, value));
        }
    }

    @Override
    public double getPriority() {
        return 0;
    }

    /**
     * The value is ignored, so getPriority keeps returning 0.
     */
    @Override
    public void setPriority(double priority) {
    }
}
