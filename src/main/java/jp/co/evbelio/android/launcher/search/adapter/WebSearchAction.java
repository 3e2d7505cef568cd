/*
 * Implements Contentable for the browser-search row. It has a constant key and type, a priority
 * fixed at zero, an icon from a drawable resource, and a title from a string resource read through
 * the constructor's context.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * A fixed first row of the empty-query Web list that hands off to Thumbnail.Web.searchOnBrowser.
 */
class WebSearchAction implements Contentable {
    
    final WebAdapter adapter;
    final Context context;

    
    WebSearchAction(WebAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }
    
    @Override
    public String getKey() {
        return "ActionWeb";
    }
    
    @Override
    public String getType() {
        return "Action";
    }
    
    @Override
    public double getPriority() {
        // The priority is constant, and setPriority discards its argument, so sorting can never
        // move this row by priority.
        return 0;
    }
    
    @Override
    public void setPriority(double priority) {
    }
    
    @Override
    public Drawable loadIcon(Context context) {
        Resources res = context.getResources();
        return res.getDrawable(R.drawable.ic_item_web_search);
    }
    
    @Override
    public String getTitle() {
        // The title uses the context given at construction, while loadIcon uses the context passed
        // to it.
        return this.context.getString(R.string.search_browser);
    }
    
    @Override
    public void onClick(Context context, Activity activity) {
        Logger.debug("WebAdapter");
        // An empty query is always passed to searchOnBrowser, whatever text is in the search
        // field.
        String query = "";
        Thumbnail.Web.searchOnBrowser(context, activity, query);
    }
    
}
