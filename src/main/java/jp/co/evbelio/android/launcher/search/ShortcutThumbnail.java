package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import jp.co.evbelio.android.launcher.search.adapter.ShortcutAdapter;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;

import org.json.JSONObject;

/**
 * Thumbnail for the shortcut card. It keeps what updateTabContent needs to show that card when
 * tapped.
 */
final class ShortcutThumbnail extends Thumbnail {

    final ViewGroup parentGroup;

    final ViewGroup contentGroup;

    final List thumbnails;

    final LayoutInflater inflater;

    final JSONObject config;

    ShortcutThumbnail(String s, int i, String s1, ViewGroup viewgroup, ViewGroup viewgroup1, List list, LayoutInflater layoutinflater, JSONObject jsonobject) {
        super(s, i, s1);
        parentGroup = viewgroup;
        contentGroup = viewgroup1;
        thumbnails = list;
        inflater = layoutinflater;
        config = jsonobject;
    }

    @Override
    public String getType() {
        return "Shortcut";
    }

    /**
     * The tab content is replaced first, and only then is the shortcut card type made visible.
     */
    @Override
    public void onClick(Context context, Activity activity) {
        TabManager.updateTabContent(context, activity, parentGroup, contentGroup, thumbnails, inflater, config);
        CardManager.setCardTypeVisible(activity, ShortcutAdapter.class);
    }
}
