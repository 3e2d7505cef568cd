/*
 * Fixed first entry of the place list when the query is empty: a "show map" item with the place
 * icon that opens a map search with an empty query when clicked. Its key is constant, its priority
 * is always 0 and setPriority does nothing, so history ranking never changes it.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;
import jp.co.evbelio.android.launcher.search.util.Logger;

class PlaceActionItem implements Contentable {
    final PlaceAdapter owner;
    final Context context;

    /**
     * コンストラクター。
     *
     * @param owner 所有オブジェクト
     * @param context コンテキスト
     */
    PlaceActionItem(final PlaceAdapter owner, final Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public String getKey() {
        // A constant key, so the hidden-key filter, the icon tag and the animation set all treat
        // it as one item.
        return "ActionPlace";
    }

    @Override
    public double getPriority() {
        return 0.0;
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.show_map);
    }

    @Override
    public String getType() {
        return "Action";
    }

    @Override
    public Drawable loadIcon(final Context context) {
        return context.getResources().getDrawable(R.drawable.ic_item_place);
    }

    @Override
    public void onClick(final Context context, final Activity activity) {
        Logger.debug("PlaceAdapter");

        Thumbnail.Place.searchOnMap(context, activity, "");
    }

    @Override
    public void setPriority(final double priority) {
    }
}
