package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.PopupWindow;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * 共有ボタン
 */
final class BalloonResourceClickListener implements View.OnClickListener {

    final PopupWindow window;
    final Context context;
    final Contentable contentable;
    final Resources res;
    final MainActivity activity;

    BalloonResourceClickListener(
            PopupWindow window,
            Context context,
            Contentable contentable,
            Resources res,
            MainActivity activity
    ) {
        super();
        this.window = window;
        this.context = context;
        this.contentable = contentable;
        this.res = res;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("BalloonManager");

        // ポップアップを閉じる
        BalloonManager.dismissWindow(window);

        // 共有ボタン実行
        BalloonManager.shareContent(context, contentable, res, activity);
    }
}
