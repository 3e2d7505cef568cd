package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * アプリのサムネイル。
 */
public class Thumbnail$App extends Thumbnail {

    private static final String TAG = "App";

    public Thumbnail$App(final String cardInfo) {
        super("App", R.drawable.ic_card_app, cardInfo);

        Logger.debug(TAG);
    }

    @Override
    public void onClick(final Context context, final Activity activity) {
        Logger.debug(TAG);

        // アプリ設定画面を呼び出す。
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);

        // This opens the system's list of application settings, not one app's page. The card info
        // plays no part in the click.
        ActivityStarter.start(activity, intent);
    }
}
