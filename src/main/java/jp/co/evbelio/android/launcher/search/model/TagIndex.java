/*
 * ORMLite entity for the TagIndex table, pairing a tag value with its generated search index
 * string. enabled has no DatabaseField annotation, so it is never stored and reads as false after
 * loading.
 */
package jp.co.evbelio.android.launcher.search.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TagIndex")
public class TagIndex {

    private static final String TAG = "TagIndex";

    public boolean enabled;

    public static final String INDEX = "index";
    @DatabaseField(canBeNull = false, columnName = "index")
    public String index;

    public static final String VALUE = "value";
    @DatabaseField(canBeNull = false, columnName = "value")
    public String value;

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer _id;

    public TagIndex() {
    }

    public String toString() {
        return (new StringBuilder()).append("TagIndex{ id:").append(_id).append(" value:").append(value).append(" index:").append(index).append(" }").toString();
    }
}
