package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.PopupWindow;

import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * マーケットボタン
 */
final class BalloonPackageClickListener implements View.OnClickListener {

    final PopupWindow window;
    final MainActivity activity;
    final Context context;
    final Resources res;
    final String packageName;

    BalloonPackageClickListener(
            PopupWindow window,
            MainActivity activity,
            Context context,
            Resources res,
            String packageName
    ) {
        super();
        this.window = window;
        this.activity = activity;
        this.context = context;
        this.res = res;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("BalloonManager");

        // ポップアップを閉じる
        BalloonManager.dismissWindow(window);

        // マーケット画面にIntent送信
        BalloonManager.openMarketApp(context, res, packageName);
    }
}
