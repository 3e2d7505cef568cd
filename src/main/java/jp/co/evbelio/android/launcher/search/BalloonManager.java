/*
 * Builds and shows the long-press balloon popup for a search result, and holds the actions its
 * buttons and confirm dialogs call back into. createBalloon picks a layout above or below the
 * anchor and fills it with buttons chosen by the item's model type, group and the upgrade
 * preference. It then hides the balloon, registers an ArrowPositionListener to place the arrow and
 * reveal it after layout, and shows the PopupWindow. Each button listener holds the window and
 * calls back here to dismiss it, open the store, tag list or share sheet, or raise the hide and
 * remove dialogs. Every method is static, and the class keeps no fields.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.model.App;
import jp.co.evbelio.android.launcher.search.model.Contact;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Shortcut;
import jp.co.evbelio.android.launcher.search.model.Taggable;
import jp.co.evbelio.android.launcher.search.model.Text;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;

public final class BalloonManager {

    /**
     * Balloon画面を生成
     */
    public static PopupWindow createBalloon(
            Context context,
            MainActivity activity,
            ViewGroup parent,
            View anchor,
            Contentable contentable) {
        // Action items get no balloon, so the caller receives null; it also gets null when
        // inflation returns no view.
        if ("Action".equals(contentable.getType())) {
            return null;
        } else {
            PopupWindow window = new PopupWindow();
            // Wrap content both ways so the window takes the size of the inflated balloon.
            window.setWindowLayoutMode(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            Resources res = context.getResources();
            int balloonHeight = res.getDimensionPixelSize(R.dimen.balloon_height);
            // The room needed above the anchor: balloon height plus a judgment margin.
            int balloonShowTop = (balloonHeight
                    + res.getDimensionPixelSize(R.dimen.balloon_layout_judgment_diff));

            Rect anchorRect = new Rect();
            // Screen coordinates; used for the above/below choice here and for the arrow margin in
            // the listener.
            anchor.getGlobalVisibleRect(anchorRect);

            int layoutRes = R.layout.balloon_top;
            // An anchor whose top is at or above the needed room opens the balloon below it.
            // Example: height 100 and diff 20 give 120, so an anchor at top 120 opens below and
            // one at 121 opens above.
            if (anchorRect.top <= balloonShowTop) {
                layoutRes = R.layout.balloon_bottom;
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The parent supplies layout params only and the view is not attached to it; the
            // PopupWindow takes the view as content.
            View balloon = inflater.inflate(layoutRes, parent, false);
            if (balloon == null) {
                window = null;
            } else {
                ViewGroup items = (ViewGroup) balloon.findViewById(R.id.items);
                // One params object is shared by every button, giving each the same fixed size,
                // centred in the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        res.getDimensionPixelSize(R.dimen.balloon_item_width),
                        res.getDimensionPixelSize(R.dimen.balloon_item_height));
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                // Listeners are created before showing and keep the window reference so a click
                // can dismiss it.
                addItems(context, activity, contentable, window, res, inflater, items, params);

                boolean bottom = (layoutRes == R.layout.balloon_bottom);
                // Must come before showAsDropDown: it makes the balloon invisible and hooks the
                // first layout pass that positions the arrow.
                addArrowLayoutListener(context, balloon, anchorRect, bottom);

                HorizontalScrollView scroll = (HorizontalScrollView) balloon.findViewById(
                        R.id.scroll);
                scroll.setHorizontalFadingEdgeEnabled(true);

                window.setContentView(balloon);
                // A non-null background on a PopupWindow lets the outside-touch setting below
                // close the window.
                window.setBackgroundDrawable(new ColorDrawable());
                window.setOutsideTouchable(true);
                window.setFocusable(true);
                window.setAnimationStyle(R.style.BalloonAnimation);
                // A dropdown lands just below the anchor. For the top layout, the y offset lifts
                // it by the anchor height plus the balloon height. Example: anchor 80 and balloon
                // 100 give -180, so the balloon ends above the anchor.
                window.showAsDropDown(anchor, 0, (bottom ? 0 : -(anchor.getMeasuredHeight()
                        + balloonHeight)));
            }
            return window;
        }
    }

    /**
     * 矢印位置調整のためのリスナーを設定
     */
    private static void addArrowLayoutListener(
            Context context,
            View balloon,
            Rect anchorRect,
            boolean bottom) {
        // INVISIBLE still takes part in layout, so the balloon is measured while hidden until the
        // listener shows it.
        balloon.setVisibility(View.INVISIBLE);
        ViewTreeObserver observer = balloon.getViewTreeObserver();
        // Without an observer no listener is added, and the balloon stays invisible.
        if (observer != null) {
            // Fresh Rect and Point are handed to the listener, which fills them in; the anchor
            // rectangle is the one measured in createBalloon.
            Rect balloonRect = new Rect();
            Point size = new Point();
            observer.addOnGlobalLayoutListener(new ArrowPositionListener(
                    balloon, balloonRect, context, size, anchorRect, bottom));
        }
    }

    /**
     * Application型Balloon画面にボタンを追加
     */
    private static void addAppItems(
            Context context,
            MainActivity activity,
            String packageName,
            PopupWindow window,
            Resources res,
            LayoutInflater inflater,
            ViewGroup items,
            LinearLayout.LayoutParams params) {
        // The settings button is always added; the store button needs a recorded installer, and
        // uninstall needs a non-system package.
        BalloonAppDetailsClickListener detailsListener = new BalloonAppDetailsClickListener(window,
                activity, context, packageName);
        addItem(res, inflater, items, R.string.management, R.drawable.ic_balloon_setting, params,
                detailsListener);
        if (hasInstaller(context, packageName)) {
            BalloonPackageClickListener storeListener = new BalloonPackageClickListener(window,
                    activity, context, res, packageName);
            addItem(res, inflater, items, R.string.store, R.drawable.ic_balloon_store, params,
                    storeListener);
        }

        // アンインストール
        if (!isSystemApp(context, packageName)) {
            // isSystemApp reports false for a package it can't find, so that package still gets
            // this button; a null PackageManager counts as system and hides it.
            BalloonUninstallClickListener uninstallListener = new BalloonUninstallClickListener(window,
                    activity, context, packageName);
            addItem(res, inflater, items, R.string.uninstall, R.drawable.ic_balloon_trash, params,
                    uninstallListener);
        }
    }

    /**
     * Balloon画面にボタンを追加
     */
    private static void addItems(
            Context context,
            MainActivity activity,
            Contentable contentable,
            PopupWindow window,
            Resources res,
            LayoutInflater inflater,
            ViewGroup items,
            LinearLayout.LayoutParams params) {
        // 有料版チェック
        if ((contentable instanceof Taggable)
                && Prefs.getBoolean(context, R.string.key_upgraded_full, false)) {
            // Tag機能
            addItem(res, inflater, items, R.string.tag, R.drawable.ic_balloon_tag, params,
                    new TagClickListener(window, context, contentable, activity));
        }

        // アプリの詳細設定、マーケット、アンインストール
        if (contentable instanceof App) {
            // Buttons appear in the order of these checks: tag, app actions, remove, hide, share.
            addAppItems(context, activity, ((App) contentable).packageName, window, res, inflater,
                    items, params);
        }

        // ショートカットに紐付くアプリのアプリの詳細設定、マーケット、アンインストール
        if (contentable instanceof Shortcut) {
            Intent intent = ((Shortcut) contentable).getIntent();
            // A shortcut whose intent names no explicit component has no package to act on, so it
            // gets no app buttons.
            if ((intent != null) && (intent.getComponent() != null)) {
                addAppItems(context, activity, intent.getComponent().getPackageName(), window, res,
                        inflater, items, params);
            }
        }

        // 履歴のテキストを削除
        if ((contentable instanceof Text)
                && "History".equals(((Text) contentable).group)) {
            // Only History texts can be removed; other groups fall through to the hide and share
            // checks.
            addItem(res, inflater, items, R.string.remove, R.drawable.ic_balloon_trash, params,
                    new RemoveClickListener(window, context, contentable, activity));
        }

        // ショートカットを削除
        if ((contentable instanceof Shortcut)
                && !((Shortcut) contentable).pre) {
            // Shortcuts whose pre flag is false get remove here, and those with pre true get hide
            // below, so no shortcut gets both.
            addItem(res, inflater, items, R.string.remove, R.drawable.ic_balloon_trash, params,
                    new BalloonActionClickListener(window, context, contentable, activity));
        }

        // 非表示ボタンを追加
        if ((contentable instanceof App)
                || (contentable instanceof Contact)
                || ((contentable instanceof Shortcut)
                && ((Shortcut) contentable).pre)
                || ((contentable instanceof Text)
                && ("Suggest".equals(((Text) contentable).group)
                || "Trend".equals(((Text) contentable).group)))) {
            // Hide covers apps, contacts, shortcuts with pre set, and Suggest or Trend texts; a
            // History text gets remove but never hide.
            addItem(res, inflater, items, R.string.hide, R.drawable.ic_balloon_hide, params,
                    new BalloonAltActionClickListener(window, context, contentable,
                            activity));
        }

        // 共有ボタンを追加
        if ((contentable instanceof App)
                || (contentable instanceof Text)) {
            // Share is offered for apps and for texts of any group.
            addItem(res, inflater, items, R.string.share, R.drawable.ic_balloon_share, params,
                    new BalloonResourceClickListener(window, context, contentable, res, activity));
        }
    }

    /**
     * Balloon画面ボタン追加
     */
    private static void addItem(
            Resources res,
            LayoutInflater inflater,
            ViewGroup parent,
            int titleRes,
            int iconId,
            ViewGroup.LayoutParams params,
            View.OnClickListener listener) {
        // Inflated without attaching and added at the end; a null inflation skips the button.
        TextView item = (TextView) inflater.inflate(R.layout.item_balloon, parent, false);
        if (item != null) {
            // 文字列設定
            item.setText(titleRes);

            // アイコン設定
            Drawable icon = res.getDrawable(iconId);
            int balloonIconSize = res.getDimensionPixelSize(R.dimen.balloon_item_icon_size);
            if (icon != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set here,
                // square at balloon_item_icon_size.
                icon.setBounds(0, 0, balloonIconSize, balloonIconSize);
            }
            // The icon goes in the top slot, above the label.
            item.setCompoundDrawables(null, icon, null, null);
            item.setLayoutParams(params);
            item.setOnClickListener(listener);
            parent.addView(item);
        }
    }

    /**
     * インテントが解決出来るかどうかチェック
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // True when at least one activity takes the intent as a default-category match; a null
        // PackageManager counts as not resolvable.
        return ((pm != null)
                && (pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0));
    }

    /**
     * 指定したパッケージのインストーラが存在するかどうか
     */
    private static boolean hasInstaller(Context context, String packageName) {
        // Any throw from the lookup, such as for an unknown package, is logged and reported as no
        // installer. That drops the store button and leaves the shared app URL empty.
        PackageManager pm = context.getPackageManager();
        boolean installerFound = false;
        if (pm != null) {
            try {
                String installerPackageName = pm.getInstallerPackageName(packageName);
                if (installerPackageName != null) {
                    installerFound = true;
                }
            } catch (Throwable e) {
                Logger.error("BalloonManager", e);
            }
        }
        return installerFound;
    }

    /**
     * マーケット画面にIntent送信
     */
    static void openMarketApp(
            Context context,
            Resources res,
            String packageName) {
        // The store-app URI is built from a format string and the package name.
        Uri marketUri = Uri.parse(res.getString(R.string.url_market_app, packageName));
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no installed activity handles the store URI, the same package opens as a web page.
        if (canResolveIntent(context, marketIntent)) {
            ActivityStarter.start(context, marketIntent);
        } else {
            ActivityStarter.startWebUrl(context, getMarketWebUrl(res, packageName));
        }
    }

    /**
     * マーケットサイトのURLを取得
     */
    private static String getMarketWebUrl(Resources res, String packageName) {
        return res.getString(R.string.url_market_web, packageName);
    }

    /**
     * Tagリスト表示
     */
    static void openTags(
            Context context,
            Parcelable parcelable,
            MainActivity activity) {
        // The keep-query flag is set before leaving for the tag screen, as shareContent does
        // before the share sheet.
        activity.setKeepQuery(true);
        Intent intent = new Intent(context, TagsActivity.class);
        // The item travels under the extra key taggable, so the caller must pass something
        // Parcelable.
        intent.putExtra("taggable", parcelable);
        ActivityStarter.start(activity, intent);
    }

    /**
     * 共有ボタン実行
     */
    static void shareContent(
            Context context,
            Contentable contentable,
            Resources res,
            MainActivity activity) {
        activity.setKeepQuery(true);

        // 共有するURL
        String url = "";
        // The URL depends on the type string: a store web page for an app with an installer, a
        // title-based search URL for Web and Place, and empty otherwise.
        if ("App".equals(contentable.getType())) {
            String packageName = ((App) contentable).packageName;
            if (hasInstaller(context, packageName)) {
                url = getMarketWebUrl(res, packageName);
            }
        } else if ("Web".equals(contentable.getType())) {
            url = Thumbnail.Web.createSearchUrl(context, contentable.getTitle());
        } else if ("Place".equals(contentable.getType())) {
            url = Thumbnail.Place.createSearchUrl(context, contentable.getTitle());
        }
        // The same share_message_app format is used for every type, with the title first and then
        // the URL, which may be empty.
        String text = res.getString(R.string.share_message_app,
                contentable.getTitle(), url);
        // Plain-text ACTION_SEND lets the user pick any app that accepts shared text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ActivityStarter.start(activity, intent);
    }

    /**
     * システムアプリケーションかどうか
     * パッケージが見つからない場合は false、PackageManager が無い場合は true
     */
    private static boolean isSystemApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean isSystem = true;
        if (pm != null) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                // Nonzero exactly when the package carries the system flag.
                isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("BalloonManager", e);
                isSystem = false;
            }
        }
        return isSystem;
    }

    /**
     * ポップアップを閉じる
     */
    static void dismissWindow(PopupWindow window) {
        // ポップアップを閉じる
        try {
            // Checked before dismissing, and any throw is logged rather than passed on, so
            // listeners can call this freely.
            if (window.isShowing()) {
                window.dismiss();
            }
        } catch (Throwable e) {
            Logger.error("BalloonManager", e);
        }
    }

    /**
     * 非表示にするかの警告ダイアログ表示
     */

    public static void showHideDialog(
            Context context, Contentable contentable, MainActivity activity) {
        // The builder uses the activity and the message uses context; only OK has a listener, and
        // cancel simply closes.
        new AlertDialog.Builder(activity)
                .setMessage(context.getString(R.string.confirm_hide, contentable.getTitle()))
                .setPositiveButton(android.R.string.ok,
                        new HideConfirmListener(activity, context, contentable))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * 履歴消去確認ダイアログ表示
     */
    public static void showRemoveDialog(
            Context context, Contentable contentable, MainActivity activity) {
        // Three choices: OK removes this one entry, remove_all goes to BalloonClickListener, and
        // cancel closes.
        new AlertDialog.Builder(activity)
                .setMessage(context.getString(R.string.confirm_remove, contentable.getTitle()))
                .setPositiveButton(android.R.string.ok,
                        new RemoveConfirmListener(activity, context, contentable))
                .setNeutralButton(R.string.remove_all,
                        new BalloonClickListener(contentable, context, activity))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * ショートカット削除確認ダイアログ表示
     */
    public static void showRemoveAllDialog(
            Context context, Contentable contentable, MainActivity activity) {
        // The OK listener casts the item to Shortcut, so this dialog is for shortcuts; the neutral
        // button hands over to RemoveAllListener.
        new AlertDialog.Builder(activity)
                .setMessage(context.getString(R.string.confirm_remove, contentable.getTitle()))
                .setPositiveButton(android.R.string.ok,
                        new DeleteShortcutListener(context, contentable, activity))
                .setNeutralButton(R.string.remove_all, new RemoveAllListener(contentable, activity))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }
}
