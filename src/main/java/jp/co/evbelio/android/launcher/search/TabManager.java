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

/**
 * Runs the switch between card tabs. animateRight, fixed at construction, sets which way the scale
 * animations go.
 */
public class TabManager {

    private boolean animateRight;

    private View selectedView;

    public TabManager(boolean flag) {
        selectedView = null;
        Logger.debug("TabManager");
        animateRight = flag;
    }

    /**
     * Builds the thumbnail that matches the JSON "key". An unknown key gives null, and a missing
     * "key" throws JSONException. The whole JSON text is passed on as well.
     */
    public static Thumbnail createThumbnail(ViewGroup viewgroup, ViewGroup viewgroup1, LayoutInflater layoutinflater, List list, JSONObject jsonobject) throws JSONException {
        String s = jsonobject.getString("key");
        String s1 = jsonobject.toString();
        Thumbnail thumbnail;
        if ("app".equals(s)) {
            thumbnail = new AppThumbnail(s, R.drawable.ic_card_app, s1, viewgroup, viewgroup1, list, layoutinflater, jsonobject);
        } else
        if ("contact".equals(s)) {
            thumbnail = new ContactThumbnail(s, R.drawable.ic_card_contact, s1, viewgroup, viewgroup1, list, layoutinflater, jsonobject);
        } else
        if ("web".equals(s)) {
            thumbnail = new WebThumbnail(s, R.drawable.ic_card_web, s1, viewgroup, viewgroup1, list, layoutinflater, jsonobject);
        } else
        if ("place".equals(s)) {
            thumbnail = new PlaceThumbnail(s, R.drawable.ic_card_place, s1, viewgroup, viewgroup1, list, layoutinflater, jsonobject);
        } else
        if ("shortcut".equals(s)) {
            thumbnail = new ShortcutThumbnail(s, R.drawable.ic_card_shortcut, s1, viewgroup, viewgroup1, list, layoutinflater, jsonobject);
        } else {
            thumbnail = null;
        }
        return thumbnail;
    }

    public static void updateTabContent(Context context, Activity activity, ViewGroup viewgroup, ViewGroup viewgroup1, List list, LayoutInflater layoutinflater, JSONObject jsonobject) {
        Logger.debug("TabManager");
        try {
            // The first child's tag holds the JSON of the card now shown. If it has no tag, the
            // method returns and nothing is replaced.
            View view = viewgroup1.getChildAt(0);
            if (view != null) {
                JSONObject jsonobject1 = (JSONObject)view.getTag();
                if (jsonobject1 == null)
                    return;
                String s = jsonobject1.getString("key");
                // Find the adapter of the card currently shown so it can be dropped
                ContentsAdapter current = null;
                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    ContentsAdapter contentsadapter = (ContentsAdapter)iterator.next();
                    // Keys are matched to adapter classes one to one. Only the first matching
                    // adapter is taken.
                    if ("app".equals(s) && (contentsadapter instanceof AppAdapter)
                            || "contact".equals(s) && (contentsadapter instanceof ContactAdapter)
                            || "web".equals(s) && (contentsadapter instanceof WebAdapter)
                            || "place".equals(s) && (contentsadapter instanceof PlaceAdapter)
                            || "shortcut".equals(s) && (contentsadapter instanceof ShortcutAdapter)) {
                        current = contentsadapter;
                        break;
                    }
                }
                // If no adapter matched, current is null, and only a null entry could be removed.
                list.remove(current);
            }
            // The old card views are cleared before the new card is added, so that they do not
            // stack.
            viewgroup1.removeAllViewsInLayout();
            // A "type" that is neither grid nor list leaves the content group empty.
            String s1 = jsonobject.getString("type");
            if (context.getString(R.string.value_grid).equals(s1))
                CardManager.addGridCard((MainActivity)activity, viewgroup, viewgroup1, context, layoutinflater, list, jsonobject);
            else
            if (context.getString(R.string.value_list).equals(s1))
                CardManager.addListCard((MainActivity)activity, viewgroup, viewgroup1, context, layoutinflater, list, jsonobject);
        }
        catch (Throwable throwable) {
            // Any failure, including a tag that is not a JSONObject or an activity that is not a
            // MainActivity, ends in a "failed to load" toast.
            Logger.error("TabManager", throwable);
            Toaster.showToastWithId(context, R.string.failed, R.string.load);
        }
    }

    /**
     * Returns false, with no animation, when this tab's background is already the selected one.
     */
    public boolean selectTab(View view) {
        boolean flag;
        View view1;
label0:
        {
            view1 = view.findViewById(R.id.background);
            if (!view1.equals(selectedView)) {
                Context context = view.getContext().getApplicationContext();
                // The background is made INVISIBLE before its 150 ms scale-in animation starts.
                view1.setVisibility(4);
                ViewAnimations.animateView(view1, animateRight ? R.anim.scale_in_right : R.anim.scale_in_left, true, 150L);
                view1.setBackgroundColor(CardManager.getCardBackgroundColor(context));
                // The previously selected background scales out, and TabAnimationListener hides it
                // when the animation ends.
                if (selectedView != null)
                    ViewAnimations.animateView(selectedView, animateRight ? R.anim.scale_out_right : R.anim.scale_out_left, true, 150L, -1L, new TabAnimationListener(this, selectedView));
                selectedView = view1;
                flag = true;
                break label0;
            }
            flag = false;
        }
        return flag;
    }
}
