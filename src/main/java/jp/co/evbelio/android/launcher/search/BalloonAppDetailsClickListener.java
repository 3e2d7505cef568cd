package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * アプリの詳細設定ボタン
 */
final class BalloonAppDetailsClickListener implements View.OnClickListener {

    final PopupWindow window;
    final MainActivity activity;
    final Context context;
    final String packageName;

    BalloonAppDetailsClickListener(
            PopupWindow window,
            MainActivity activity,
            Context context,
            String packageName
    ) {
        super();
        this.window = window;
        this.activity = activity;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("BalloonManager");

        // ポップアップを閉じる
        BalloonManager.dismissWindow(window);

        // アプリの詳細設定画面表示
        ActivityStarter.startPackageIntent(context, packageName,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }
}
