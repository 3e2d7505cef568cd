/*
 * ORMLite entity for the TagDic table: each row pairs a key with one tag value, and the same value
 * may appear under many keys. The key column is indexed as TagKey, matching the lookups by key,
 * and neither column accepts null.
 */
package jp.co.evbelio.android.launcher.search.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TagDic")
public class TagDic {

    private static final String TAG = "TagDic";

    public static final String KEY = "key";
    @DatabaseField(canBeNull = false, columnName = "key", index = true, indexName = "TagKey")
    public String key;

    public static final String VALUE = "value";
    @DatabaseField(canBeNull = false, columnName = "value")
    public String value;

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer _id;

    public TagDic() {
    }

    public String toString() {
        return (new StringBuilder()).append("TagDic{ id:").append(_id).append(" key:").append(key).append(" value:").append(value).append(" }").toString();
    }

}
