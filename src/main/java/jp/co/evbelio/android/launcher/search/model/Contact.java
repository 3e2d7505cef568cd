package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

/**
 * One device contact, merged from its phone and email rows. It has no row of its own in the
 * database: its tags live only in the Tags row under "Contact" + contactId, and ContactAdapter
 * finds tagged contacts through TagIndex and that key.
 */
public class Contact implements Contentable, Taggable, Parcelable {

    private static final String TAG = "Contact";

    public static final String TYPE = "Contact";

    /**
     * At least one digit, with only dialling characters around it.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("[0-9+()\\-.\\s#*,;]*[0-9][0-9+()\\-.\\s#*,;]*");

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    private String id;

    private String contactId;

    public String displayName;

    public String phoneticName;

    public List<String> numbers;

    public List<String> emails;

    private Uri photoUri;

    private double mPriority;

    /**
     * number and address are the same data1 value of a phone or email row, so only the one that
     * fits is kept.
     */
    public Contact(String id, String contactId, String displayName, String phoneticName,
                   String number, String address, Uri photoUri) {
        this.id = id;
        this.contactId = contactId;
        this.displayName = displayName;
        this.phoneticName = phoneticName;
        this.numbers = new ArrayList<String>();
        this.emails = new ArrayList<String>();
        this.photoUri = photoUri;

        if (isPhoneNumber(number)) {
            this.numbers.add(number);
        }
        if (isEmail(address)) {
            this.emails.add(address);
        }
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them.
     */
    public Contact(Parcel in) {
        this.id = in.readString();
        this.contactId = in.readString();
        this.displayName = in.readString();
        this.phoneticName = in.readString();
        this.numbers = new ArrayList<String>();
        in.readStringList(this.numbers);
        this.emails = new ArrayList<String>();
        in.readStringList(this.emails);
        this.photoUri = in.readParcelable(Uri.class.getClassLoader());
        this.mPriority = in.readDouble();
    }

    /*
     * public
     */

    /**
     * Digits with the usual separators, e.g. "03-1234-5678", "+81 (3) 1234 5678" or "*31#". null
     * gives false.
     */
    public static boolean isPhoneNumber(String value) {
        return !TextUtils.isEmpty(value) && PHONE_NUMBER.matcher(value).matches();
    }

    /**
     * null gives false.
     */
    public static boolean isEmail(String value) {
        return !TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getKey() {
        return TYPE + contactId;
    }

    @Override
    public double getPriority() {
        return this.mPriority;
    }

    /**
     * Example: contactId "42" gives "Contact42".
     */
    @Override
    public String getTagKey() {
        return TYPE + contactId;
    }

    @Override
    public String getTitle() {
        return this.displayName;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Decodes the contact's photo thumbnail. A contact without a photo, or a photo that cannot be
     * read, gives null and the adapter shows its placeholder.
     */
    @Override
    public Drawable loadIcon(Context context) {
        if (photoUri == null)
            return null;

        Drawable icon = null;

        try {
            InputStream in = context.getContentResolver().openInputStream(photoUri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }

            if (bitmap != null)
                icon = new BitmapDrawable(context.getResources(), bitmap);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }

        return icon;
    }

    /**
     * key_tap_action_contact chooses the action: show the contact (the default), dial its first
     * number, or write to its first email. Without a number or an email the contact is shown.
     */
    @Override
    public void onClick(Context context, Activity activity) {

        Logger.debug(TAG);

        String action = Prefs.getString(context, R.string.key_tap_action_contact,
                context.getString(R.string.value_show_contact));

        Intent intent;

        if (context.getString(R.string.value_call_contact).equals(action) && !numbers.isEmpty()) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", numbers.get(0), null));
        } else if (context.getString(R.string.value_mail_contact).equals(action) && !emails.isEmpty()) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emails.get(0), null));
        } else {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityStarter.start(activity, intent);
    }

    /*
     * add
     */

    /**
     * Saves the value in the contact's Tags row, and creates its TagIndex when the value is new, so
     * that a search for the tag finds the contact.
     *
     * @return falseは更新できなかった.
     */
    @Override
    public synchronized boolean addTag(final Context context,
                                       final String value) {
        boolean success = false;

        try {
            final DatabaseHelper helper = DatabaseHelper.getInstance(context);
            final Dao tagIndexDao = helper.getDao(TagIndex.class);
            final Dao tagsDao = helper.getDao(Tags.class);

            Callable callable = new Callable() {
                @Override
                public Boolean call() throws SQLException {
                    Tags tags = TagAccessor.loadTags(tagsDao, getTagKey());

                    if (tags.getValues().contains(value)) {
                        // 登録済み
                        return Boolean.FALSE;
                    }

                    tags.add(value);
                    tagsDao.createOrUpdate(tags);

                    HashMap tagIndexDic = TagAccessor.loadIndexMap(tagIndexDao);
                    if (!tagIndexDic.containsKey(value)) {
                        TagAccessor.createIndex(context, tagIndexDao, value);
                    }

                    return Boolean.TRUE;
                }
            };

            Object result = TransactionManager.callInTransaction(helper.getConnectionSource(),
                    callable);

            success = ((Boolean) result).booleanValue();

        } catch (Throwable e) {
            Logger.error(TAG, e);
        }

        return success;
    }

    /*
     * remove
     */

    /**
     * The TagIndex entry for the value is kept, as App keeps it.
     */
    @Override
    public synchronized boolean removeTag(final Context context,
                                          final String value) {
        boolean success = false;

        try {
            final DatabaseHelper helper = DatabaseHelper.getInstance(context);
            final Dao tagsDao = helper.getDao(Tags.class);

            Callable callable = new Callable() {
                @Override
                public Boolean call() throws SQLException {
                    Tags tags = TagAccessor.loadTags(tagsDao, getTagKey());

                    if (!tags.getValues().contains(value)) {
                        // 登録済みではない
                        return Boolean.FALSE;
                    }

                    tags.remove(value);
                    tagsDao.createOrUpdate(tags);

                    return Boolean.TRUE;
                }
            };

            Object result = TransactionManager.callInTransaction(helper.getConnectionSource(),
                    callable);

            success = ((Boolean) result).booleanValue();

        } catch (Throwable e) {
            Logger.error(TAG, e);
        }

        return success;
    }

    @Override
    public void setPriority(double priority) {
        this.mPriority = priority;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.contactId);
        dest.writeString(this.displayName);
        dest.writeString(this.phoneticName);
        dest.writeStringList(this.numbers);
        dest.writeStringList(this.emails);
        dest.writeParcelable(this.photoUri, flags);
        dest.writeDouble(this.mPriority);
    }
}
