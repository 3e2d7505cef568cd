/*
 * Callable that InitializeTask.loadDictionaries runs inside an ORMLite transaction to delete every
 * Japanese entry row and then every English entry row. It reports steps 2 to 4 on the same scale
 * of 4 on which loadDictionaries already published steps 0 and 1. A SQLException ends the call and
 * rolls back the transaction.
 */
package jp.co.evbelio.android.launcher.search;

import dictionary.core.data.store.DictionaryHelper;
import dictionary.core.data.store.EnglishEntry;
import dictionary.core.data.store.JapaneseEntry;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import jp.co.evbelio.android.launcher.search.util.Logger;

class DeleteTablesCallable implements Callable<Void> {
    final InitializeTask task;
    final DictionaryHelper helper;

    DeleteTablesCallable(InitializeTask task, DictionaryHelper helper) {
        this.task = task;
        this.helper = helper;
    }

    public Void deleteTables() throws SQLException {
        Logger.debug("InitializeTask", "delete begin");

        // Step 2 of 4 continues the count from loadDictionaries, where steps 0 and 1 covered
        // reading the two dictionary files.
        task.onProgress(4, 2);

        // 古いデータを削除する
        helper.getDao(JapaneseEntry.class).deleteBuilder().delete();

        task.onProgress(4, 3);

        helper.getDao(EnglishEntry.class).deleteBuilder().delete();

        task.onProgress(4, 4);

        Logger.debug("InitializeTask", "delete end");

        return null;
    }

    @Override
    public Void call() throws SQLException {
        return deleteTables();
    }
}
