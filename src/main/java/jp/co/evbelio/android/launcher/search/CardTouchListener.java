/*
 * Starts a text drag from the touched view as soon as a finger goes down, with the card's
 * serialized JSON as the drag text.
 */
package jp.co.evbelio.android.launcher.search;

import android.view.MotionEvent;
import android.view.View;

import jp.co.evbelio.android.launcher.search.util.Logger;

import org.json.JSONObject;

final class CardTouchListener implements View.OnTouchListener {

    final JSONObject cardJson;

    CardTouchListener(final JSONObject cardJson) {
        this.cardJson = cardJson;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.debug("CardManager", "down");

            CardManager.startTextDrag(v, this.cardJson.toString());
        }

        // Every touch event is consumed, so the view's own click handling never sees it.
        return true;
    }
}
