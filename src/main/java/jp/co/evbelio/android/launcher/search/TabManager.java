/*
 * Builds card thumbnails from card JSON, swaps the card shown in a tab's content area, and tracks
 * which tab background is highlighted. createThumbnail maps a card's "key" to a thumbnail subclass
 * whose click calls updateTabContent. That static method drops the shown card's adapter from the
 * shared list, empties the content view and adds the new card as a grid or a list. Each instance
 * keeps its own highlighted background and animation direction for selectTab.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

import jp.co.evbelio.android.launcher.search.adapter.AppAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContactAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.PlaceAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ShortcutAdapter;
import jp.co.evbelio.android.launcher.search.adapter.WebAdapter;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;

import org.json.JSONException;
import org.json.JSONObject;

public class TabManager {

    private boolean animateRight;

    /**
     * Background view of the highlighted tab. It is null until the first selectTab call, so the
     * first selection plays no scale-out.
     */
    private View selectedView;

    public TabManager(boolean animateRight) {
        selectedView = null;
        Logger.debug("TabManager");
        this.animateRight = animateRight;
    }

    /**
     * Picks the thumbnail type from the card's "key" and gives it the whole JSON both as a string
     * and as the object. For example, {"key":"web",...} yields a WebThumbnail with ic_card_web.
     * Any key other than app, contact, web, place or shortcut yields null, and a missing "key"
     * throws JSONException.
     */
    public static Thumbnail createThumbnail(ViewGroup parentGroup, ViewGroup contentGroup, LayoutInflater layoutinflater, List list, JSONObject jsonobject) throws JSONException {
        String key = jsonobject.getString("key");
        String cardInfo = jsonobject.toString();
        Thumbnail thumbnail;
        if ("app".equals(key)) {
            thumbnail = new AppThumbnail(key, R.drawable.ic_card_app, cardInfo, parentGroup, contentGroup, list, layoutinflater, jsonobject);
        } else
        if ("contact".equals(key)) {
            thumbnail = new ContactThumbnail(key, R.drawable.ic_card_contact, cardInfo, parentGroup, contentGroup, list, layoutinflater, jsonobject);
        } else
        if ("web".equals(key)) {
            thumbnail = new WebThumbnail(key, R.drawable.ic_card_web, cardInfo, parentGroup, contentGroup, list, layoutinflater, jsonobject);
        } else
        if ("place".equals(key)) {
            thumbnail = new PlaceThumbnail(key, R.drawable.ic_card_place, cardInfo, parentGroup, contentGroup, list, layoutinflater, jsonobject);
        } else
        if ("shortcut".equals(key)) {
            thumbnail = new ShortcutThumbnail(key, R.drawable.ic_card_shortcut, cardInfo, parentGroup, contentGroup, list, layoutinflater, jsonobject);
        } else {
            thumbnail = null;
        }
        return thumbnail;
    }

    public static void updateTabContent(Context context, Activity activity, ViewGroup parentGroup, ViewGroup contentGroup, List list, LayoutInflater layoutinflater, JSONObject jsonobject) {
        Logger.debug("TabManager");
        try {
            // Each shown card carries its JSON as the tag of the content group's first child, and
            // that JSON's key tells which adapter to drop.
            View view = contentGroup.getChildAt(0);
            if (view != null) {
                JSONObject shownCard = (JSONObject)view.getTag();
                // A child without a JSON tag ends the update before anything is removed, so the
                // old card stays in place.
                if (shownCard == null)
                    return;
                String key = shownCard.getString("key");
                // Find the adapter of the card currently shown so it can be dropped
                ContentsAdapter current = null;
                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    ContentsAdapter contentsadapter = (ContentsAdapter)iterator.next();
                    if ("app".equals(key) && (contentsadapter instanceof AppAdapter)
                            || "contact".equals(key) && (contentsadapter instanceof ContactAdapter)
                            || "web".equals(key) && (contentsadapter instanceof WebAdapter)
                            || "place".equals(key) && (contentsadapter instanceof PlaceAdapter)
                            || "shortcut".equals(key) && (contentsadapter instanceof ShortcutAdapter)) {
                        current = contentsadapter;
                        break;
                    }
                }
                // If no adapter matched, current is null and remove only drops a null entry, if
                // the list has one.
                list.remove(current);
            }
            contentGroup.removeAllViewsInLayout();
            String type = jsonobject.getString("type");
            // The "type" value selects a grid or a list card; any other value leaves the content
            // area empty. Either call requires the activity to be a MainActivity.
            if (context.getString(R.string.value_grid).equals(type))
                CardManager.addGridCard((MainActivity)activity, parentGroup, contentGroup, context, layoutinflater, list, jsonobject);
            else
            if (context.getString(R.string.value_list).equals(type))
                CardManager.addListCard((MainActivity)activity, parentGroup, contentGroup, context, layoutinflater, list, jsonobject);
        }
        catch (Throwable throwable) {
            // Any failure here, such as a missing "key" or "type" or a wrong cast, is logged and
            // reported with a load-failure toast.
            Logger.error("TabManager", throwable);
            Toaster.showToastWithId(context, R.string.failed, R.string.load);
        }
    }

    /**
     * Highlights the tapped tab by scaling in its background and scaling out the old one, whose
     * listener hides it when done. Returns true only when the selection changed; tapping the
     * already selected tab returns false and does nothing.
     */
    public boolean selectTab(View view) {
        boolean changed;
        View background;
label0:
        {
            background = view.findViewById(R.id.background);
            if (!background.equals(selectedView)) {
                Context context = view.getContext().getApplicationContext();
                background.setVisibility(View.INVISIBLE);
                ViewAnimations.animateView(background, animateRight ? R.anim.scale_in_right : R.anim.scale_in_left, true, 150L);
                // The highlight color is read from CardManager on every selection, so a changed
                // color applies to the next tab chosen.
                background.setBackgroundColor(CardManager.getCardBackgroundColor(context));
                if (selectedView != null)
                    ViewAnimations.animateView(selectedView, animateRight ? R.anim.scale_out_right : R.anim.scale_out_left, true, 150L, -1L, new TabAnimationListener(this, selectedView));
                selectedView = background;
                changed = true;
                break label0;
            }
            changed = false;
        }
        return changed;
    }
}
