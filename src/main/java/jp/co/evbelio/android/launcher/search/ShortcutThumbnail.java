/*
 * Card thumbnail for the shortcut card type. It holds the views, shared adapter list, inflater and
 * card JSON given by TabManager.createThumbnail. A click first swaps the tab's content to this
 * card via TabManager.updateTabContent, then passes ShortcutAdapter.class to
 * CardManager.setCardTypeVisible.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import jp.co.evbelio.android.launcher.search.adapter.ShortcutAdapter;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;

import org.json.JSONObject;

final class ShortcutThumbnail extends Thumbnail {

    final ViewGroup parentGroup;

    final ViewGroup contentGroup;

    /**
     * Shared with the caller and not copied; updateTabContent removes the adapter of the card
     * being replaced from this list.
     */
    final List adapters;

    final LayoutInflater inflater;

    final JSONObject config;

    ShortcutThumbnail(String key, int iconResource, String cardInfo, ViewGroup parentGroup, ViewGroup contentGroup, List adapters, LayoutInflater inflater, JSONObject config) {
        super(key, iconResource, cardInfo);
        this.parentGroup = parentGroup;
        this.contentGroup = contentGroup;
        this.adapters = adapters;
        this.inflater = inflater;
        this.config = config;
    }

    @Override
    public String getType() {
        return "Shortcut";
    }

    @Override
    public void onClick(Context context, Activity activity) {
        TabManager.updateTabContent(context, activity, parentGroup, contentGroup, adapters, inflater, config);
        CardManager.setCardTypeVisible(activity, ShortcutAdapter.class);
    }
}
