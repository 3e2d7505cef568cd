package jp.co.evbelio.android.launcher.search.adapter;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Text;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * Background trend-word fetch. Results are filtered against the list given at construction and
 * appended to the adapter.
 */
class TrendLoader extends AsyncTaskLoader<List<Text>> {
    
    final WebAdapter adapter;
    final Context context;
    final List<Contentable> results;

    /**
     * 
     * @param adapter the a {@link WebAdapter}.
     * @param ctx the context.
     * @param context a context.
     * @param results an array list.
     */
    TrendLoader(WebAdapter adapter, Context ctx, Context context, List<Contentable> results) {
        super(ctx);
        this.adapter = adapter;
        this.context = context;
        this.results = results;
    }

    @Override
    public List<Text> loadInBackground() {
        return fetch();
    }
    
    /**
     * Fetch the trend words.
     */
    public List<Text> fetch() {
        Logger.debug("WebAdapter");
        // On success, fetchTrends also stores the words and refresh time in Prefs.
        return adapter.fetchTrends(this.context);
    }
    
    @Override
    public void deliverResult(List<Text> data) {
        // super is not called, so delivery only reaches the adapter. A null list hides the Web
        // image without adding rows.
        deliverList(data);
    }

    /**
     * Add the delivered trend words to the adapter.
     */
    public void deliverList(List<Text> data) {
        Logger.debug("WebAdapter", data);
        adapter.addResults(data, results);
    }

}
