// Stands in for an entity of the outside dictionary library (named EnglishEntry and by aliases in its
// callers); written from those callers: one row of the English dictionary table.
package dictionary.core.data.store;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One English word and its reading, how it is said, in hiragana (res/raw/dic_en).
 * Both columns are stored in TextSplitter's normal form.
 */
@DatabaseTable(tableName = "EnglishEntry")
public class EnglishEntry {

	public static final String WORD = "word";
	@DatabaseField(canBeNull = false, columnName = WORD, index = true, indexName = "EnglishWord")
	public String word;

	@DatabaseField(canBeNull = false, columnName = "reading")
	public String reading;

	@DatabaseField(columnName = "_id", generatedId = true)
	private Integer _id;

	public EnglishEntry() {
	}

	public EnglishEntry(String word, String reading) {
		this.word = word;
		this.reading = reading;
	}
}
