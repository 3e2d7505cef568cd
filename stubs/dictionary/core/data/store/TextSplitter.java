// Stands in for the outside dictionary library's text splitter (named TextSplitter in six packages by
// its callers); written from those callers: it reads the two dictionaries, builds the search-index text
// of titles and tags, and gives the forms of a query that are matched against that text.
package dictionary.core.data.store;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Normal form: NFKC (full-width ASCII and half-width kana folded), lower case, every run of white
 * space one ' ', trimmed. A reading is in hiragana.
 * <p>
 * Index text of a title or tag: its normal form, then, when it differs, its reading, each ended by
 * SEPARATOR. The reading takes each word's dictionary reading (Japanese table first); a non-ASCII
 * word with no entry is read piece by piece, longest entry first, and what no entry covers stays as
 * it is with katakana turned to hiragana. A query in normal form never holds SEPARATOR, so a hit
 * never runs across two pieces.
 * <p>
 * Dictionary files (res/raw/dic_ja, res/raw/dic_en): UTF-8, one "word&lt;TAB&gt;reading" a line;
 * lines starting with '#' and lines without both fields are skipped.
 */
public class TextSplitter {

	private static final char SEPARATOR = '\n';

	// Column names of both entry tables.
	private static final String WORD = "word";
	private static final String READING = "reading";

	private static final int MAX_WORD_LENGTH = 8;

	private static final TextSplitter INSTANCE = new TextSplitter();

	// word -> reading, "" for a word in neither table.
	private final ConcurrentHashMap<String, String> readings = new ConcurrentHashMap<String, String>();

	public static TextSplitter getInstance() {
		return INSTANCE;
	}

	public static void readJapanese(Context context, int rawId, ArrayList<JapaneseEntry> entries) throws IOException {
		for (String[] fields : read(context, rawId)) {
			entries.add(new JapaneseEntry(fields[0], fields[1]));
		}
	}

	public static void readEnglish(Context context, int rawId, ArrayList<EnglishEntry> entries) throws IOException {
		for (String[] fields : read(context, rawId)) {
			entries.add(new EnglishEntry(fields[0], fields[1]));
		}
	}

	// A new dictionary is being loaded, so readings cached from the old one are dropped.
	private static ArrayList<String[]> read(Context context, int rawId) throws IOException {
		INSTANCE.release();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\t");
				if (fields.length < 2) {
					continue;
				}
				String word = normalize(fields[0]);
				String reading = toHiragana(normalize(fields[1]));
				if (word.length() > 0 && reading.length() > 0) {
					rows.add(new String[] { word, reading });
				}
			}
		} finally {
			reader.close();
		}
		return rows;
	}

	private static String normalize(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
	}

	private static String toHiragana(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '\u30a1' && c <= '\u30f6') {
				c -= 0x60;
			}
			builder.append(c);
		}
		return builder.toString();
	}

	public static boolean isAscii(CharSequence text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0x7f) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Appends the index text of a title.
	 */
	public void split(Context context, String text, Dao jaDao, Dao enDao, StringBuilder builder) throws SQLException {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		String normalized = normalize(text);
		if (normalized.length() == 0) {
			return;
		}
		builder.append(normalized).append(SEPARATOR);
		String reading = readText(normalized, jaDao, enDao);
		if (!reading.equals(normalized)) {
			builder.append(reading).append(SEPARATOR);
		}
	}

	/**
	 * Appends the index text of a tag value.
	 */
	public void appendIndex(Context context, String value, Dao jaDao, Dao enDao, StringBuilder builder) throws SQLException {
		split(context, value, jaDao, enDao, builder);
	}

	public String createIndex(Context context, String text) throws SQLException {
		DictionaryHelper helper = DictionaryHelper.getInstance(context);
		StringBuilder builder = new StringBuilder();
		appendIndex(context, text, helper.getDao(JapaneseEntry.class), helper.getDao(EnglishEntry.class), builder);
		return builder.toString();
	}

	public void release() {
		readings.clear();
	}

	/**
	 * [0] the query in normal form, [1] the same with katakana turned to hiragana (the form readings
	 * are in).
	 */
	public String[] getVariants(String query) {
		String text = normalize(query);
		return new String[] { text, toHiragana(text) };
	}

	/**
	 * The words of a query, as typed.
	 */
	public List<String> split(String query) {
		ArrayList<String> words = new ArrayList<String>();
		for (String word : query.split("[\\s\u3000]+")) {
			if (word.length() > 0) {
				words.add(word);
			}
		}
		return words;
	}

	private String readText(String normalized, Dao jaDao, Dao enDao) throws SQLException {
		StringBuilder reading = new StringBuilder(normalized.length() * 2);
		for (String word : normalized.split(" ")) {
			if (reading.length() > 0) {
				reading.append(' ');
			}
			String found = lookup(word, jaDao, enDao);
			if (found != null) {
				reading.append(found);
			} else if (isAscii(word)) {
				reading.append(word);
			} else {
				readPieces(word, jaDao, enDao, reading);
			}
		}
		return reading.toString();
	}

	private void readPieces(String word, Dao jaDao, Dao enDao, StringBuilder reading) throws SQLException {
		int start = 0;
		while (start < word.length()) {
			String found = null;
			int end = Math.min(word.length(), start + MAX_WORD_LENGTH);
			for (; end > start; end--) {
				found = lookup(word.substring(start, end), jaDao, enDao);
				if (found != null) {
					break;
				}
			}
			if (found != null) {
				reading.append(found);
				start = end;
			} else {
				reading.append(toHiragana(word.substring(start, start + 1)));
				start++;
			}
		}
	}

	private String lookup(String word, Dao jaDao, Dao enDao) throws SQLException {
		String reading = readings.get(word);
		if (reading == null) {
			reading = query(jaDao, word);
			if (reading == null) {
				reading = query(enDao, word);
			}
			readings.put(word, reading == null ? "" : reading);
			return reading;
		}
		return reading.length() == 0 ? null : reading;
	}

	private static String query(Dao dao, String word) throws SQLException {
		QueryBuilder builder = dao.queryBuilder();
		builder.selectColumns(READING).where().eq(WORD, new SelectArg());
		String[] row = (String[]) dao.queryRaw(builder.prepareStatementString(), word).getFirstResult();
		return row == null ? null : row[0];
	}
}
