/*
 * A fixed search result whose click opens the system contact list, through an ACTION_VIEW intent
 * on the contacts content URI; the title is a plain string resource and the priority stays 0
 * because setPriority ignores its argument.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;

final class ActionContactItem implements Contentable {
    /**
     * Only loads the title; the click starts the intent from the activity passed to onClick.
     */
    final Context context;

    ActionContactItem(Context context) {
        this.context = context;
    }

    @Override
    public String getKey() {
        return "ActionContact";
    }

    @Override
    public String getType() {
        return "Action";
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.show_list);
    }

    @Override
    public Drawable loadIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_item_contact_empty);
    }

    @Override
    public void onClick(Context context, Activity activity) {
        Logger.debug("ContactsAdapter");
        // The intent is launched from the activity argument, not from the context argument.
        ActivityStarter.start(activity,
                new Intent(
                        Intent.ACTION_VIEW,
                        ContactsContract.Contacts.CONTENT_URI));
    }

    @Override
    public double getPriority() {
        return 0;
    }

    @Override
    public void setPriority(double priority) {
    }
}
