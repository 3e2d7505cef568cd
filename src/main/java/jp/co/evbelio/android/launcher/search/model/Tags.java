/*
 * ORMLite entity holding one key's tag values as a single space-separated column, valueString,
 * with an unsaved list parsed from it on demand. add and remove go through getValues first, then
 * refresh rewrites valueString from the list, so the two stay in step.
 */
package jp.co.evbelio.android.launcher.search.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Iterator;

@DatabaseTable(tableName = "Tags")
public class Tags {

    private static final String TAG = "Tags";

    public static final String KEY = "key";
    @DatabaseField(canBeNull = false, columnName = "key")
    public String key;

    public static final String VALUES = "values";
    @DatabaseField(canBeNull = false, columnName = "values")
    public String valueString;

    /**
     * Not a column; callers set it to mark rows that need saving and clear it afterwards.
     */
    public boolean updated;
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer _id;
    private ArrayList values;

    public Tags() {
        updated = false;
        values = new ArrayList(2);
    }

    /**
     * Joins the list with a space after each value, e.g. [a, b] becomes "a b "; an empty list
     * gives "".
     */
    private void refresh() {
        StringBuilder builder = new StringBuilder();
        String value;
        for (Iterator i = values.iterator(); i.hasNext(); builder.append(value).append(" ")) {
            value = (String) i.next();
        }

        valueString = builder.toString();
    }

    /**
     * Duplicates are ignored, and valueString is rebuilt only when a value is added. A loaded row's
     * values are parsed first, so they are kept.
     */
    public void add(String value) {
        if (getValues().contains(value)) {
            return;
        } else {
            values.add(value);
            refresh();
            return;
        }
    }

    /**
     * Parses valueString only while the list is empty, so a non-empty list is returned as is and
     * takes precedence over valueString. It splits on single spaces and drops empty pieces, so the
     * trailing space refresh adds yields no blank value; e.g. "a b " gives [a, b].
     */
    public ArrayList getValues() {
        if (values != null && values.size() != 0) {
            return values;
        }

        if (values == null) {
            values = new ArrayList();
        }

        if (TextUtils.isEmpty(valueString)) {
            return values;
        }

        String split[] = valueString.split(" ");
        int i = 0;
        for (int length = split.length; i < length; i++) {
            String value = split[i];
            value = value.trim();
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            values.add(value);

        }

        return values;
    }

    /**
     * A loaded row's values are parsed first, so the others are kept.
     */
    public void remove(String value) {
        getValues().remove(value);
        refresh();
    }

    public String toString() {
        return (new StringBuilder()).append("Tags{ id:").append(_id).append(" key:").append(key).append(" values:").append(values).append(" valueString:").append(valueString).append(" }").toString();
    }
}
