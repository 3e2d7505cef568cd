/*
 * Searches the device contacts provider and turns matching phone and email rows into one ranked
 * Contact per contact id. With no text it reads every phone and email row. Otherwise it builds one
 * OR selection from contact ids found through stored tags and from the split query words, then
 * runs it on both tables. It also records which field each word was tested against, and those
 * pairs set each contact's priority from the match position, which is then capped and adjusted by
 * history. An empty result shows one action that opens the contact list.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.AbsListView;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.evbelio.android.launcher.search.MainActivity;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contact;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.model.TagIndex;
import jp.co.evbelio.android.launcher.search.model.Tags;
import jp.co.evbelio.android.launcher.search.util.Logger;
import dictionary.core.data.store.TextSplitter;

public class ContactAdapter extends ContentsAdapter {
     public ContactAdapter(Context context, MainActivity activity,
                        int layout, AbsListView view) {
       super(context, activity, layout, view, context.getResources().getDrawable(R.drawable.ic_item_contact_empty), true);
        Logger.debug("ContactsAdapter");
    }

    @Override
    protected String getContentType() {
        return "Contact";
    }

    @Override
    protected void addTopItems(Context context, String text, ArrayList items) {
        clear();
        if (items.size() == 0) {
            // Added only when no contact was collected, so the list is never empty.
            items.add(createActionItem(context));
        }
        addAll(items);
    }

    private static Contentable createActionItem(final Context context) {
        return new ActionContactItem(context);
    }

    @Override
    protected synchronized void collectItems(Context context, Infos infos, String text, ArrayList items) {
        ContentResolver cr = context.getContentResolver();
        HashMap<String, Contact> contacts = new HashMap<String, Contact>();
        // Phone.NUMBER and Email.ADDRESS both name the provider's data1 column, so one projection
        // serves both the phone table and the email table.
        String[] projection = new String[]{
                Phone._ID,
                Phone.CONTACT_ID,
                Phone.DISPLAY_NAME,
                Phone.PHONETIC_NAME,
                Phone.NUMBER,
                Email.ADDRESS,
                Phone.PHOTO_THUMBNAIL_URI
        };
        // Filled by buildSelection with field and word pairs. It stays empty when text is empty,
        // so scoring then only caps the priority and applies history.
        ArrayList<Pair<String, String>> queryItems = new ArrayList<Pair<String, String>>();
        Cursor cursor;
        if (TextUtils.isEmpty(text)) {
            cursor = cr.query(Phone.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                // Phone rows are read before email rows, so a contact that has a phone number
                // takes its id, names and photo from a phone row.
                readContacts(contacts, cursor);
                cursor.close();
            }
            cursor = cr.query(Email.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                readContacts(contacts, cursor);
                cursor.close();
            }
        } else {
            ArrayList<String> ids = findContactIds(context, text);
            List<String> texts = TextSplitter.getInstance().split(text);
            StringBuilder selectionSb = new StringBuilder();
            ArrayList<String> selectionArgs = new ArrayList<String>();
            buildSelection(texts, ids, selectionSb, selectionArgs, queryItems);
            Logger.debug("ContactsAdapter", "text:" + texts + " selection:" + selectionSb.toString() + " args:" + selectionArgs);
            cursor = queryContacts(cr, Phone.CONTENT_URI,
                    projection, selectionSb, selectionArgs);
            if (cursor != null) {
                readContacts(contacts, cursor);
                cursor.close();
            }
            cursor = queryContacts(cr, Email.CONTENT_URI,
                    projection, selectionSb, selectionArgs);
            if (cursor != null) {
                readContacts(contacts, cursor);
                cursor.close();
            }
        }
        items.addAll(contacts.values());
        scoreContacts(queryItems, items, infos);
        sortItems(items);
    }

    private Cursor queryContacts(ContentResolver cr, Uri uri, String[] projection,
                                 StringBuilder selection, ArrayList<String> selectionArgs) {
        // An empty selection or argument list is passed as null, which the provider treats as no
        // filter. Rows come most recently contacted first, and that order decides which row
        // creates each Contact.
        return cr.query(uri,
                projection,
                selection.length() == 0 ? null : selection.toString(),
                selectionArgs.size() == 0 ? null : selectionArgs.toArray(new String[selectionArgs.size()]),
                ContactsContract.CommonDataKinds.Contactables.LAST_TIME_CONTACTED + " DESC"
        );
    }

    // contact ids whose tags match the query text
    private ArrayList<String> findContactIds(Context context, String query) {
        ArrayList<String> ids = new ArrayList<String>();
        String[] queryTexts = TextSplitter.getInstance().getVariants(query);
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        try {
            Dao<TagIndex, String> tagIndexDao = helper.getDao(TagIndex.class);
            Dao<Tags, String> tagsDao = helper.getDao(Tags.class);
            // Tag index rows whose index column contains either query variant; the value of each
            // one is then searched for inside the Tags values column.
            List<TagIndex> tagIndexes = tagIndexDao.queryBuilder()
                    .where().like("index", "%" + queryTexts[0] + "%")
                    .or().like("index", "%" + queryTexts[1] + "%")
                    .query();
            List<Tags> values;
            for (TagIndex index : tagIndexes) {
                values = tagsDao.queryBuilder()
                        .where().like("values", "%" + index.value + "%")
                        .query();
                for (Tags tags : values) {
                    // Only keys that start with Contact are kept, with the prefix removed to leave
                    // the id: key Contact42 gives 42. The same id can be added more than once,
                    // which only repeats an OR term.
                    if (tags.key.startsWith("Contact")) {
                        ids.add(tags.key.replace("Contact", ""));
                    }
                }
            }
            Logger.debug("ContactsAdapter", "contactIds:" + ids);
        } catch (Throwable e) {
            Logger.error("ContactsAdapter", e);
        }
        return ids;
    }

    /**
     * For each contact the pairs are tried in buildSelection order and the first hit wins. A name
     * hit sets the priority to the match position; a number or email hit sets it to that position
     * plus the lengths of both names. For number 0312345 and word 123 the hit is 2; with display
     * name Ann and no phonetic name the priority becomes 2 + 3 = 5. With no hit the existing
     * priority is kept.
     */
    private void scoreContacts(ArrayList<Pair<String, String>> queryItems, ArrayList items, Infos infos) {
        Contact contact;
        String field;
        for (Object item : items) {
            contact = (Contact) item;
            for (Pair<String, String> queryItem : queryItems) {
                field = queryItem.first;
                if ((field.equals(Phone.PHONETIC_NAME) && matchField(contact, contact.phoneticName, queryItem))
                        || (field.equals(Phone.DISPLAY_NAME) && matchField(contact, contact.displayName, queryItem))
                        ) {
                    break;
                }
                if (field.equals(Email.ADDRESS) && matchAny(contact, contact.emails, queryItem)) {
                    addNameLengths(contact);
                    break;
                } else if (field.equals(Phone.NUMBER) && matchAny(contact, contact.numbers, queryItem)) {
                    addNameLengths(contact);
                    break;
                }
            }
            // cap the contact score
            double score = contact.getPriority();
            if (score > 48.0) {
                score = 48.0;
            }
            contact.setPriority(score);
            applyHistoryPriority(contact, System.currentTimeMillis(), infos.getHistories());
        }
    }

    // rows of the same contact are merged into one Contact
    private void readContacts(HashMap<String, Contact> contacts, Cursor cursor) {
        String id;
        String contactId;
        String displayName;
        String phoneticName;
        String number;
        String address;
        String uriString;
        Contact contact;
        // Rows are keyed by CONTACT_ID. The first row of a contact creates the Contact with its
        // id, names, value and photo; later rows of that contact only add their value to numbers
        // or emails.
        boolean hasRow = cursor.moveToFirst();
        while (hasRow) {
            id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
            contactId = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
            displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
            phoneticName = cursor.getString(cursor.getColumnIndex(Phone.PHONETIC_NAME));
            number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
            // Both column lookups resolve to data1, so number and address hold the same value;
            // isPhoneNumber and isEmail decide which list a later row adds it to.
            address = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
            uriString = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI));

            contact = contacts.get(contactId);
            if (contact == null) {
                contacts.put(contactId, new Contact(id, contactId, displayName, phoneticName, number, address,
                        TextUtils.isEmpty(uriString) ? null : Uri.parse(uriString)));
            } else {
                if (Contact.isPhoneNumber(number)) {
                    contact.numbers.add(number);
                }
                if (Contact.isEmail(address)) {
                    contact.emails.add(address);
                }
            }
            hasRow = cursor.moveToNext();
        }
        cursor.close();
    }

    private static int indexIn(String text, String target) {
        // A null target, such as a missing phonetic name, counts as no match.
        return target == null ? -1 : target.indexOf(text);
    }

    /**
     * Contact ids come first as CONTACT_ID = ? terms, then each word adds a group, and all terms
     * are joined by OR; each ? gets exactly one argument, added in the same order. For id 42 and
     * the word ann, when isPhoneNumber rejects it, the selection is CONTACT_ID = ? OR NUMBER LIKE
     * ? OR DISPLAY_NAME LIKE ? OR PHONETIC_NAME LIKE ?, with the argument 42 followed by %ann%
     * three times.
     */
    private void buildSelection(List<String> texts, List<String> ids,
                                StringBuilder selection, ArrayList<String> selectionArgs, ArrayList<Pair<String, String>> queryItems) {
        boolean first = true;
        for (String value : ids) {
            if (first) {
                first = false;
            } else {
                selection.append(" OR ");
            }
            selection.append(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID).append(" = ? ");
            selectionArgs.add(value);
        }
        for (String value : texts) {
            if (first) {
                first = false;
            } else {
                selection.append(" OR ");
            }
            String query = "%" + value + "%";
            // Number terms are added only for ASCII words; other words search the two name columns
            // only.
            if (TextSplitter.isAscii(value)) {
                if (Contact.isPhoneNumber(value)) {
                    // Slashes, parentheses, plus signs and hyphens are stripped, so 03-1234 is
                    // searched as %031234% and scored as 031234.
                    String num = query.replaceAll("[/(/)/+/-]+", "");
                    if (query.length() > 2) {
                        selection.append(Phone.NUMBER).append(" LIKE ? OR ");
                        selectionArgs.add(num);
                        queryItems.add(new Pair<String, String>(Phone.NUMBER, value.replaceAll("[/(/)/+/-]+", "")));
                    }
                }
                selection.append(Phone.NUMBER).append(" LIKE ? OR ");
                selectionArgs.add(query);
                queryItems.add(new Pair<String, String>(Phone.NUMBER, value));
            }
            selection.append(Phone.DISPLAY_NAME).append(" LIKE ? OR ").append(Phone.PHONETIC_NAME).append(" LIKE ? ");
            selectionArgs.add(query);
            queryItems.add(new Pair<String, String>(Phone.DISPLAY_NAME, value));
            selectionArgs.add(query);
            queryItems.add(new Pair<String, String>(Phone.PHONETIC_NAME, value));
        }
    }

    /**
     * Adds the display and phonetic name lengths, with null counting as 0, to a priority just set
     * from a number or email hit.
     */
    private static void addNameLengths(Contact matched) {
        matched.setPriority(
                matched.getPriority()
                        + (matched.displayName == null ? 0 : matched.displayName.length())
                        + (matched.phoneticName == null ? 0 : matched.phoneticName.length()));
    }

    private static boolean matchAny(Contact matched, List<String> targets, Pair<String, String> item) {
        for (String target : targets) {
            if (matchField(matched, target, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the priority with the hit position rather than adding to it.
     */
    private static boolean matchField(Contact matched, String target, Pair<String, String> item) {
        int hit = indexIn(item.second, target);
        if (hit > -1) {
            matched.setPriority(hit);
            return true;
        }
        return false;
    }
}
