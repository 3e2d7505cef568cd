/*
 * Handles a dialog button click by logging the content's type and asking ActionMenuManager to
 * confirm a history reset for the activity. It passes 1 when the type is exactly "Web", comparing
 * case-sensitively, and 2 for any other type, including null.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

final class BalloonClickListener implements DialogInterface.OnClickListener {
    final Contentable content;

    final Context context;

    final MainActivity activity;

    BalloonClickListener(final Contentable content, final Context context,
                         final MainActivity activity) {
        this.content = content;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Logger.debug("BalloonManager", content.getType());
        ActionMenuManager.confirmResetHistory(context, activity,
                "Web".equals(content.getType()) ? 1 : 2);
    }
}
