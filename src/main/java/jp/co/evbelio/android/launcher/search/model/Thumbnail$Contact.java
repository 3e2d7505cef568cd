package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * 連絡先のサムネイル。
 */
public class Thumbnail$Contact extends Thumbnail {

    private static final String TAG = "Contact";

    public Thumbnail$Contact(final String cardInfo) {
        super("Contact", R.drawable.ic_card_contact, cardInfo);

        Logger.debug(TAG);
    }

    @Override
    public void onClick(final Context context, final Activity activity) {
        Logger.debug(TAG);

        final Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        // NEW_TASK opens the contacts list in its own task. setFlags replaces any flags already
        // set on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityStarter.start(activity, intent);
    }
}
