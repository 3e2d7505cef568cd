/*
 * Fixed "add" entry appended to the shortcut list: it shows the add icon and, when clicked, starts
 * shortcut picking through ShortcutAccessor with the owner adapter's activity. Its key is constant
 * and its priority is always 0, with setPriority ignored, so history ranking never moves it.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.ShortcutAccessor;
import jp.co.evbelio.android.launcher.search.util.Logger;

class ShortcutActionItem implements Contentable {
    final ShortcutAdapter owner;
    final Context context;

    /**
     * コンストラクター。
     *
     * @param owner 所有オブジェクト
     * @param context コンテキスト
     */
    ShortcutActionItem(final ShortcutAdapter owner, final Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public String getKey() {
        // A constant key, so the hidden-key filter, icon tag and animation set treat every
        // instance as the same item.
        return "ActionShortcut";
    }

    @Override
    public double getPriority() {
        return 0.0;
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.add);
    }

    @Override
    public String getType() {
        return "Action";
    }

    @Override
    public Drawable loadIcon(final Context context) {
        return context.getResources().getDrawable(R.drawable.ic_item_add);
    }

    @Override
    public void onClick(final Context context, final Activity activity) {
        Logger.debug("ShortcutsAdapter");

        // Uses the activity from the owner's weak reference, not the activity argument.
        ShortcutAccessor.pick(context, this.owner.getMainActivity());
    }

    @Override
    public void setPriority(final double priority) {
    }
}
