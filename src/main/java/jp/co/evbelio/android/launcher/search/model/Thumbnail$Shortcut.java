package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.Context;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * ショートカットのサムネイル。
 */
public class Thumbnail$Shortcut extends Thumbnail {

    private static final String TAG = "Shortcut";

    public Thumbnail$Shortcut(final String cardInfo) {
        super("Shortcut", R.drawable.ic_card_shortcut, cardInfo);
        Logger.debug(TAG);
    }

    @Override
    public void onClick(final Context context, final Activity activity) {
        // Clicking a shortcut thumbnail only logs. It launches nothing and records no history.
        Logger.debug(TAG);
    }
}
