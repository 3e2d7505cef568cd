/*
 * Rebuilds the saved layout when a card or tab is dropped on the tab column. The drag JSON is
 * parsed, the saved layout is split into cards and tabs, and a tab slot is derived from the drop's
 * y offset. The entry is inserted there as a tab and its old copy is removed. The result is saved,
 * reloaded into the container and list, and shown; failures are logged and the drop is ignored.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.evbelio.android.launcher.search.util.Logger;

import org.json.JSONObject;

final class TabDropListener implements View.OnDragListener {

    final Context context;
    final MainActivity activity;
    final ViewGroup container;
    final List cards;

    TabDropListener(
            final Context context,
            final MainActivity activity,
            final ViewGroup container,
            final List cards) {
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.cards = cards;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onDrag(final View v, final DragEvent event) {
        Logger.debug("CardManager", "tab drag:" + event);

        if(event.getAction() == DragEvent.ACTION_DROP) {
            final String text = CardManager.getDragText(context, event);
            if(text != null) {
                try {
                    final JSONObject card = new JSONObject(text);
                    final String key = card.getString("key");
                    if(key != null) {
                        final String type = card.getString("type");
                        if(type != null) {
                            final JSONObject node = CardManager.loadCardsLayout(context);

                            final List cards = new ArrayList();
                            final List tabs = new ArrayList();
                            CardManager.extractCards(node, cards, tabs);

                            final int icon_height =
                                    context.getResources().getDimensionPixelSize(R.dimen.card_item_tab_icon_height);
                            // There is one slot per tab icon height: y 250 with 100 px icons
                            // rounds 2.5 up to 3.
                            int index = Math.round(event.getY() / icon_height);
                            // Capped at tabs.size(), so a drop below the last tab appends.
                            if(index >= tabs.size()) {
                                index = tabs.size();
                            }

                            final double weight = card.getDouble("weight");
                            // A card (weight above zero) always becomes a tab. A tab dropped at
                            // its own index or the next one, such as 1 or 2 for a tab at 1, stays
                            // where it is.
                            if(!(weight <= 0) || ((index != card.getInt("index")) && (index != card.getInt("index") + 1))) {
                                final JSONObject tab = CardManager.createCardJson(key, type, index);

                                tabs.add(index, tab);

                                if(weight <= 0) {
                                    CardManager.removeCardByKey(tabs, tab, key);
                                }
                                else {
                                    // A card leaves cards by its stored index, used as an int
                                    // position, so that index must match its place in the saved
                                    // list.
                                    cards.remove(card.getInt("index"));
                                }

                                final JSONObject cardJson = CardManager.mergeCardsJson(cards, tabs);
                                Logger.debug("CardManager", cardJson);
                                CardManager.saveCardsLayout(context, cardJson);
                                // The reload fills the list given to the constructor, which the
                                // local cards list shadows.
                                CardManager.loadCardsFromJson(activity, container, context, this.cards, cardJson);

                                CardManager.refreshCards(activity);
                            }
                        }
                    }
                }
                catch(final Throwable e) {
                    Logger.error("CardManager", e);
                }
            }
        }

        return true;
    }
}
