/*
 * Loads every Hide row from the database on the loader's worker thread and shows the result as
 * either a dialog of titles or a toast. loadInBackground calls loadHiddenItems, and deliverResult
 * passes the returned list to showHiddenItems. A null list means the query failed, and an empty
 * list means nothing is hidden. Clicking a title hands off to HiddenItemClickListener with the
 * same list.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Hide;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

final class HiddenItemsLoader extends AsyncTaskLoader {
  final Context context;
  final Activity activity;

  HiddenItemsLoader(final Context loaderContext, final Context context, final Activity activity) {
    super(loaderContext);
    this.context = context;
    this.activity = activity;
  }

  public List loadHiddenItems() {
    Logger.debug("SettingActivity");
    // Stays null when the helper or the DAO throws, and showHiddenItems reports that as a load
    // failure rather than as an empty list.
    List hides = null;
    try {
      final DatabaseHelper helper = DatabaseHelper.getInstance(context);
      hides = helper.getDao(Hide.class).queryForAll();
    } catch (final Throwable e) {
      Logger.error("SettingActivity", e);
    }
    return hides;
  }

  public void showHiddenItems(final List hides) {
    Logger.debug("SettingActivity");
    // The null check comes before the size check, so a failed query gets the failure toast and
    // never reaches hides.size().
    if (hides == null) {
      Toaster.showToastWithId(context, R.string.failed, R.string.load);
      return;
    }
    if (hides.size() == 0) {
      Toaster.showToastWithId(context, R.string.not_exist, R.string.hides);
    } else {
      // Dialog items keep the list order, so the clicked index maps straight into hides.
      final String[] items = new String[hides.size()];
      for (int i = 0; i < hides.size(); ++i) {
        items[i] = ((Hide) hides.get(i)).title;
      }
      final HiddenItemClickListener listener = new HiddenItemClickListener(HiddenItemsLoader.this, hides);
      new AlertDialog.Builder(activity).setTitle(R.string.hidden_items)
          .setItems(items, listener)
          .setNegativeButton(R.string.close, null).create().show();
    }
  }

  @Override
  public void deliverResult(final Object data) {
    // data is whatever loadInBackground returned, so it may be null here.
    showHiddenItems((List) data);
  }

  @Override
  public Object loadInBackground() {
    return loadHiddenItems();
  }
}
