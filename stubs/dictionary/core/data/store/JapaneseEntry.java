// Stands in for an entity of the outside dictionary library (named JapaneseEntry and by aliases in its
// callers); written from those callers: one row of the Japanese dictionary table.
package dictionary.core.data.store;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One Japanese word, as it is written, and its reading in hiragana (res/raw/dic_ja).
 * Both columns are stored in TextSplitter's normal form.
 */
@DatabaseTable(tableName = "JapaneseEntry")
public class JapaneseEntry {

	public static final String WORD = "word";
	@DatabaseField(canBeNull = false, columnName = WORD, index = true, indexName = "JapaneseWord")
	public String word;

	@DatabaseField(canBeNull = false, columnName = "reading")
	public String reading;

	@DatabaseField(columnName = "_id", generatedId = true)
	private Integer _id;

	public JapaneseEntry() {
	}

	public JapaneseEntry(String word, String reading) {
		this.word = word;
		this.reading = reading;
	}
}
