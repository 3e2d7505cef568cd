package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * アンインストールボタン
 */
final class BalloonUninstallClickListener implements View.OnClickListener {

    final PopupWindow window;
    final MainActivity activity;
    final Context context;
    final String packageName;

    BalloonUninstallClickListener(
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
        // The system uninstall screen asks for confirmation; the removal itself reaches the
        // launcher through PackageChangeReceiver.
        Logger.debug("BalloonManager");

        // ポップアップを閉じる
        BalloonManager.dismissWindow(window);

        // アンインストール画面表示
        ActivityStarter.startPackageIntent(context, packageName, Intent.ACTION_DELETE);
    }
}
