/*
 * Rebuilds the saved card layout when a dragged card or tab is dropped on a card view. The drag
 * text is parsed as JSON and the saved layout is split into cards and tabs. A slot is derived from
 * the target's tagged index and the drop's x offset, and the entry is reinserted there before its
 * old copy is removed. The result is saved, reloaded and shown; any failure is logged and the drop
 * is ignored.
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

final class CardDropListener implements View.OnDragListener {

    final Context context;
    final MainActivity activity;
    final ViewGroup container;
    final List adapters;

    CardDropListener(
            final Context context,
            final MainActivity activity,
            final ViewGroup container,
            final List adapters) {
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.adapters = adapters;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onDrag(final View v, final DragEvent event) {
        Logger.debug("CardManager", "card drag:" + event);

        if(event.getAction() == DragEvent.ACTION_DROP) {
            final String text = CardManager.getDragText(context, event);
            if(text != null) {
                Logger.debug("CardManager", "card clip:" + text);
                try {
                    final JSONObject card = new JSONObject(text);
                    final String key = card.getString("key");
                    if(key != null) {
                        final String type = card.getString("type");
                        if(type != null) {
                            final JSONObject node = CardManager.loadCardsLayout(context);

                            Logger.debug("CardManager", "card clipB");
                            final List cards = new ArrayList();
                            final List tabs = new ArrayList();
                            CardManager.extractCards(node, cards, tabs);

                            final double weight = card.getDouble("weight");
                            // A weight above zero marks a card. Anything else is taken from the
                            // tabs and is accepted only while more than one tab exists, so the
                            // last tab cannot be dragged into the cards.
                            if(!(weight <= 0) || (tabs.size() > 1)) {
                                Logger.debug("CardManager", "card clipC");
                                final Object tag = v.getTag();
                                if(tag instanceof JSONObject) {
                                    final JSONObject targetCard = (JSONObject) tag;

                                    final boolean fromLeft = CardManager.isLeftTabs(context);
                                    final int last = fromLeft ? 0 : cards.size() - 1;

                                    // If the target view's tag matches an entry in tabs, the drop
                                    // counts as landing at the edge beside the tabs: slot 0 when
                                    // tabs are on the left, else the last card slot.
                                    final int index =
                                            CardManager.containsCardKey(targetCard, tabs) ? last : targetCard.getInt("index");
                                    // Converts the x offset into whole slots: with index 2, width
                                    // 300 and x 200, (600 + 200) / 300 = 2.67, which rounds to 3.
                                    final int dropIndex =
                                            Math.round((index * v.getMeasuredWidth() + event.getX()) / v.getMeasuredWidth());
                                    // With tabs on the left the slot is at least 1; otherwise it
                                    // is capped at cards.size() - 1, so 5 becomes 3 when there are
                                    // four cards.
                                    final int newIndex =
                                            fromLeft ? (dropIndex <= 0 ? 1 : dropIndex) : (dropIndex >= cards.size() ? cards.size() - 1 : dropIndex);
                                    Logger.debug("CardManager", "index on index:" + newIndex + ":" + card.getInt("index"));

                                    // A card dropped at its own index or the one after it (2 or 3
                                    // for a card at 2) would stay where it is, so nothing changes;
                                    // a tab is always moved.
                                    if(!(weight > 0) ||
                                            ((newIndex != card.getInt("index")) && (newIndex != card.getInt("index") + 1))) {
                                        final JSONObject newCard =
                                                CardManager.buildCardJson(key, type, 1.2999999523162842, 0);
                                        // newIndex is measured against the list that still holds
                                        // the dragged entry, so the insert comes before the old
                                        // entry with the same key is removed.
                                        cards.add(newIndex, newCard);

                                        if(weight > 0) {
                                            CardManager.removeCardByKey(cards, newCard, key);
                                        }
                                        else {
                                            CardManager.removeCardByKey(tabs, newCard, key);
                                        }

                                        node.getJSONObject("tab").put("index", cards.size());

                                        final JSONObject merged = CardManager.mergeCardsJson(cards, tabs);
                                        Logger.debug("CardManager", merged);
                                        // Saving comes before the reload, so the container and
                                        // adapters are rebuilt from the same JSON that was
                                        // persisted.
                                        CardManager.saveCardsLayout(context, merged);
                                        CardManager.loadCardsFromJson(activity, this.container, context, this.adapters, merged);
                                        CardManager.refreshCards(activity);
                                    }
                                }
                            }
                        }
                    }
                }
                catch(final Throwable e) {
                    Logger.error("CardManager", e);
                }
            }
        }

        // Returning true for every event, including the drag start, keeps this view receiving drag
        // events up to the drop.
        return true;
    }
}
