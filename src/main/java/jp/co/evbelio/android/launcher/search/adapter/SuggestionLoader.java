package jp.co.evbelio.android.launcher.search.adapter;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Text;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * Background load of web suggestions for one query. Results are filtered against the list given at
 * construction and appended to the adapter.
 */
class SuggestionLoader extends AsyncTaskLoader<List<Text>> {
    
    final WebAdapter adapter;
    final String query;
    final Context context;
    final List<Contentable> results;

    /**
     * 
     * @param adapter the a {@link WebAdapter}.
     * @param loaderContext the context.
     * @param query a string.
     * @param context a context.
     * @param results an array list.
     */
    SuggestionLoader(WebAdapter adapter, Context loaderContext, String query, Context context, List<Contentable> results) {
        // loaderContext backs the loader, while context is the one used for the request.
        super(loaderContext);
        this.adapter = adapter;
        this.query = query;
        this.context = context;
        this.results = results;
    }

    @Override
    public List<Text> loadInBackground() {
        return fetch();
    }
    
    /**
     * Return the cached suggestions, or fetch them.
     */
    public List<Text> fetch() {
        Logger.debug("WebAdapter", query);
        // A cache hit skips the network. A failed fetch returns null, which addResults treats as
        // no results.
        List<Text> ret = adapter.suggestCache.get(this.query);
        if (ret == null) {
            ret = WebAdapter.fetchSuggestions(this.context, "Web", this.query, adapter.suggestCache);
        }
        return ret;
    }
    
    @Override
    public void deliverResult(List<Text> data) {
        // super is not called, so results go straight to the adapter and no registered listener is
        // notified. AsyncTaskLoader calls this on the main thread.
        deliverList(data);
    }

    /**
     * Add the delivered suggestions to the adapter.
     */
    public void deliverList(List<Text> data) {
        Logger.debug("WebAdapter", data);
        adapter.addResults(data, results);
    }

}
