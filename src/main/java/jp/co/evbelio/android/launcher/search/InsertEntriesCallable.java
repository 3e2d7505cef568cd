/*
 * Callable that runs in a transaction after DeleteTablesCallable and inserts the Japanese entries,
 * then the English entries, one row at a time. Progress is reported on a scale of the total entry
 * count through InitializeTask.advanceProgress. A SQLException stops the insertion, propagates,
 * and rolls back that transaction.
 */
package jp.co.evbelio.android.launcher.search;

import dictionary.core.data.store.DictionaryHelper;
import dictionary.core.data.store.EnglishEntry;
import dictionary.core.data.store.JapaneseEntry;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jp.co.evbelio.android.launcher.search.util.Logger;

class InsertEntriesCallable implements Callable<Void> {
    final InitializeTask task;
    final ArrayList<JapaneseEntry> japaneseEntries;
    final ArrayList<EnglishEntry> englishEntries;
    final DictionaryHelper helper;

    InsertEntriesCallable(InitializeTask task, ArrayList<JapaneseEntry> japaneseEntries,
            ArrayList<EnglishEntry> englishEntries, DictionaryHelper helper) {
        this.task = task;
        this.japaneseEntries = japaneseEntries;
        this.englishEntries = englishEntries;
        this.helper = helper;
    }

    public Void insertEntries() throws SQLException {
        Logger.debug("InitializeTask", "call");

        // Total across both languages; for example, 200 Japanese and 100 English entries give a
        // max of 300, and progress appears at 0, 128, 256 and 300.
        int max = japaneseEntries.size() + englishEntries.size();

        int now = 0;

        // The starting value 0 is published unconditionally; with two empty lists this (0, 0) is
        // the only update, because advanceProgress is never called.
        task.onProgress(max, now);

        // 辞書を挿入する
        {
            Dao<JapaneseEntry, ?> japaneseDao = helper.getDao(JapaneseEntry.class);

            Logger.debug("InitializeTask", "dics insert begin");

            for (JapaneseEntry e : japaneseEntries) {
                japaneseDao.create(e);
                // The returned count must be assigned back, because advanceProgress does not keep
                // the count itself.
                now = task.advanceProgress(max, now);
            }

            Dao<EnglishEntry, ?> englishDao = helper.getDao(EnglishEntry.class);

            for (EnglishEntry e : englishEntries) {
                englishDao.create(e);
                now = task.advanceProgress(max, now);
            }

            Logger.debug("InitializeTask", new StringBuilder(24)
                    .append("dics insert end size ja:")
                    .append(japaneseEntries.size()).append(" en:")
                    .append(englishEntries.size()).toString());
        }

        return null;
    }

    @Override
    public Void call() throws SQLException {
        return insertEntries();
    }
}
