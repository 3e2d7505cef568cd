/*
 * Lists launchable entries for the search screen. With no text it lists every indexed entry,
 * shortcuts only when pre is set, and applies history. With text it keeps the entries whose index
 * string contains either of two query variants and sorts them. When nothing is collected, a single
 * store-search action for the text is shown instead.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.evbelio.android.launcher.search.MainActivity;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Indexed;
import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.model.Shortcut;
import dictionary.core.data.store.TextSplitter;

public class AppAdapter extends ContentsAdapter {

    public AppAdapter(Context context, MainActivity activity,
                      int layout, AbsListView view) {
        super(context, activity, layout, view, context.getResources().getDrawable(R.drawable.ic_item_app_empty), true);
    }

    @Override
    protected String getContentType() {
        return "App";
    }

    @Override
    protected void addTopItems(Context context, String text, ArrayList items) {
        clear();
        // An empty result still shows one row: the action that searches the store for the text.
        if (items.size() == 0) {
            items.add(newActionItem(context, text));
        }
        addAll(items);
    }

    private static Contentable newActionItem(Context context, String query) {
        return new ActionAppItem(context, query);
    }

    @Override
    protected synchronized void collectItems(Context context, Infos infos, String text, ArrayList items) {
        if (TextUtils.isEmpty(text)) {
            addIndexeds(infos, items);
            applyHistory(items, infos.getHistories());
        } else {
            // getVariants must return at least two strings; the second is matched against the
            // index only when the first is not found.
            String[] texts = TextSplitter.getInstance().getVariants(text);
            matchIndexeds(texts[0], texts[1], infos, items);
        }
    }

    private void addIndexeds(Infos infos, ArrayList items) {
        for (Indexed item : infos.getIndexeds()) {
            // shortcuts are only listed when marked as pre
            if (!(item instanceof Shortcut) || ((Shortcut) item).pre) {
                items.add(item);
            }
        }
    }

    /**
     * Each entry is added at most once, at the position of its first hit, and the plain text is
     * tried before the read variant. For index camera and text cam, indexOfText is 0 and addItem
     * receives 0; the read variant is then not checked.
     */
    public void matchIndexeds(String text, String textRead, Infos infos, ArrayList items) {
        // One timestamp is shared by every addItem call in this pass.
        long now = System.currentTimeMillis();
        List<Indexed> indexeds = infos.getIndexeds();
        Map histories = infos.getHistories();
        String index;
        for (Indexed indexed : indexeds) {
            if (!(indexed instanceof Shortcut) || ((Shortcut) indexed).pre) {
                index = indexed.getIndex();
                int indexOfText = index.indexOf(text);
                if (indexOfText > -1) {
                    addItem(items, indexed, indexOfText, now, histories);
                } else {
                    int indexOfRead = index.indexOf(textRead);
                    if (indexOfRead > -1) {
                        addItem(items, indexed, indexOfRead, now, histories);
                    }
                }
            }
        }
        sortItems(items);
    }
}
