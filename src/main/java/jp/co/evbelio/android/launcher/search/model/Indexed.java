/*
 * Base for searchable items that builds a search index string from the item's tags, its title
 * split into dictionary words, and text supplied by the subclass. The public initialize(Context)
 * opens a transaction on the app database and, nested inside it, one on the dictionary database.
 * Inside both it loads the word DAOs and tag maps and hands them to the subclass's abstract
 * initialize. refreshIndex fills a StringBuilder in a fixed order (tag index, split title words,
 * then appendIndex output) and stores the result through setIndex.
 */
package jp.co.evbelio.android.launcher.search.model;

import dictionary.core.data.store.DictionaryHelper;
import dictionary.core.data.store.TextSplitter;
import dictionary.core.data.store.JapaneseEntry;
import dictionary.core.data.store.EnglishEntry;

import android.content.Context;
import android.content.pm.PackageManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import jp.co.evbelio.android.launcher.search.util.Logger;

public abstract class Indexed implements Contentable, Taggable {

	private static final String TAG = "Action";

	public Indexed() {
	}

	/**
	 * Gathers the dictionary DAOs, the tag DAO, both tag maps and one StringBuilder so the
	 * abstract initialize receives them ready-made; it runs only inside the two transactions
	 * opened by initialize(Context).
	 */
	final void initialize(Context context, final DictionaryHelper dictHelper, final DatabaseHelper helper) throws SQLException {
		final PackageManager pm = context.getPackageManager();
		final Dao titleDao = dictHelper.getDao(JapaneseEntry.class);
		final Dao wordDao = dictHelper.getDao(EnglishEntry.class);
		final Dao tagDicDao = helper.getDao(TagDic.class);
		final HashMap tagIndex = TagAccessor.loadTagIndexMap(helper.getDao(TagIndex.class));
		final HashMap tagsMap = TagAccessor.loadTagsMap(helper.getDao(Tags.class));
		final StringBuilder builder = new StringBuilder();

		initialize(context, pm, titleDao, wordDao, tagDicDao, tagsMap, tagIndex, builder);
	}

	private void refreshIndex(Context context, Dao titleDao, Dao wordDao, Tags tags, HashMap tagIndex, StringBuilder builder) throws SQLException {
		// Callers may pass the same builder to several refreshes, so it is emptied first;
		// otherwise the previous item's index text would lead this one.
		builder.setLength(0);
		TagAccessor.appendTagIndex(tags, tagIndex, builder);
		// Title words are split against the Japanese and English entry DAOs and appended after the
		// tag index, before the subclass's own text.
		TextSplitter.getInstance().split(context, getTitle(), titleDao, wordDao, builder);
		appendIndex(builder);

		setIndex(builder.toString());
		Logger.debug(TAG, "refresh index:" + getIndex());
	}

	protected abstract void appendIndex(StringBuilder builder);

	public abstract String getIndex();

	/**
	 * Subclass setup hook; the DAOs, maps and builder it receives come from one call of the
	 * package-private initialize.
	 */
	public abstract void initialize(Context context, PackageManager pm, Dao titleDao, Dao wordDao, Dao tagDicDao, HashMap tagsMap, HashMap tagIndex, StringBuilder builder) throws SQLException;

	/**
	 * Returns true only when both nested transactions finish. Any Throwable is logged and gives
	 * false. An exception from the inner work leaves the dictionary transaction and then
	 * propagates out of the app transaction, so ORMLite rolls back both.
	 */
	public boolean initialize(Context context) {
		Logger.debug(TAG);
		boolean success = false;
		final Context ctx = context;
		final DictionaryHelper dictHelper = DictionaryHelper.getInstance(context);
		final DatabaseHelper helper = DatabaseHelper.getInstance(context);

		try {
			success = (Boolean)TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable() {

				@Override
				public Boolean call() throws SQLException {
					return (Boolean)TransactionManager.callInTransaction(dictHelper.getConnectionSource(), new Callable() {

						@Override
						public Boolean call() throws SQLException {
							initialize(ctx, dictHelper, helper);
							return true;
						}

					});
				}

			});
		} catch (Throwable t) {
			Logger.error(TAG, t);
		}

		return success;
	}

	/**
	 * Looks up this item's Tags in tagsMap by getTagKey, then delegates.
	 */
	public void refreshIndex(Context context, Dao titleDao, Dao wordDao, HashMap tagsMap, HashMap tagIndex, StringBuilder builder) throws SQLException {
		refreshIndex(context, titleDao, wordDao, TagAccessor.getTags(tagsMap, getTagKey()), tagIndex, builder);
	}

	/**
	 * For a single refresh: makes its own builder and takes both dictionary DAOs from the
	 * DictionaryHelper instance.
	 */
	public void refreshIndex(Context context, Tags tags, HashMap tagIndex) throws SQLException {
		StringBuilder builder = new StringBuilder();
		DictionaryHelper dictHelper = DictionaryHelper.getInstance(context);

		refreshIndex(context, dictHelper.getDao(JapaneseEntry.class), dictHelper.getDao(EnglishEntry.class), tags, tagIndex, builder);
	}

	public abstract void setIndex(String value);

}
