/*
 * Holds the launcher search state shared between threads: the indexed apps and shortcuts, usage
 * histories keyed by history key, keys of hidden items, and Text entries derived from histories,
 * each in a synchronized collection. Histories and texts change together through addNewHistory and
 * the remove methods, and those compound updates lock on mHistories. addHide, countUpHistory and
 * the remove methods also write to the databases; the set methods change memory only. The parcel
 * form writes apps, shortcuts, histories and hide keys in that order and the Parcel constructor
 * reads them back the same way, rebuilding texts from the histories.
 */
package jp.co.evbelio.android.launcher.search.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

public class Infos implements Parcelable {

	private static final String TAG = "Infos";

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Infos createFromParcel(Parcel source) {
			return new Infos(source);
		}

		@Override
		public Infos[] newArray(int size) {
			return new Infos[size];
		}

	};
	/**
	 * Apps followed by shortcuts, as setIndexeds and the Parcel constructor add them.
	 */
	private final List mIndexeds;
	private final Map mHistories;
	private final Set mHideKeys;
	/**
	 * One Text per stored history except App and Contact types, as built by addText.
	 */
	private final List mTexts;
	/**
	 * mCompleted and mThrowable are always written together by setCompleted.
	 */
	private boolean mCompleted;
	private Throwable mThrowable;

	public Infos() {
		Logger.debug(TAG);

		mIndexeds = Collections.synchronizedList(new ArrayList());

		mHistories = Collections.synchronizedMap(new HashMap());

		mHideKeys = Collections.synchronizedSet(new HashSet());

		mTexts = Collections.synchronizedList(new ArrayList());
	}

	public Infos(Parcel parcel) {
		Logger.debug(TAG);

		// Read order must match writeToParcel: apps, shortcuts, histories, then hide keys; a null
		// list is treated as empty.
		ArrayList apps = parcel.createTypedArrayList(App.CREATOR);

		if (apps == null) {
			apps = new ArrayList();
		}

		mIndexeds = Collections.synchronizedList(new ArrayList());
		Iterator appItr = apps.iterator();
		App app;

		while (appItr.hasNext()) {
			app = (App)appItr.next();
			mIndexeds.add(app);
		}

		ArrayList shortcuts = parcel.createTypedArrayList(Shortcut.CREATOR);

		if (shortcuts == null) {
			shortcuts = new ArrayList();
		}

		Shortcut shortcut;

		// The body assigns shortcut and the update clause adds it, so each element is added right
		// after it is read.
		for (Iterator shortcutItr = shortcuts.iterator(); shortcutItr.hasNext(); mIndexeds.add(shortcut)) {
			shortcut = (Shortcut)shortcutItr.next();
		}

		ArrayList historyList = parcel.createTypedArrayList(History.CREATOR);
		if (historyList == null) {
			historyList = new ArrayList(0);
		}
		HashMap histories = new HashMap();

		List texts = new ArrayList();
		History history;
		// addText runs in the update clause, after the history of that pass is put into the map.
		for (Iterator historyItr = (historyList).iterator(); historyItr.hasNext(); addText(texts, history)) {
			history = (History)historyItr.next();
			// A later history with an equal key replaces the earlier one in the map, yet addText
			// still adds a Text for each.
			histories.put(history.key, history);
		}

		mHistories = Collections.synchronizedMap(histories);
		mTexts = Collections.synchronizedList(texts);

		ArrayList hideKeys = new ArrayList();
		parcel.readStringList(hideKeys);

		mHideKeys = Collections.synchronizedSet(new HashSet());
		String key;
		for (Iterator keyItr = (hideKeys).iterator(); keyItr.hasNext(); mHideKeys.add(key)) {
			key = (String)keyItr.next();
		}
	}

	private void addNewHistory(String key, History history) {
		mHistories.put(key, history);
		addText(mTexts, history);
	}

	/**
	 * App and Contact histories get no Text; any other type becomes a Text with source "History"
	 * and the history's type, value and index.
	 */
	private static void addText(List texts, History history) {
		if (("App".equals(history.type)) || ("Contact".equals(history.type))) {
			return;
		}
		texts.add(new Text(history.type, "History", history.value, history.index));
	}

	/**
	 * False only for a "Web" history when web is false or a "Place" history when place is false;
	 * every other type ignores both flags.
	 */
	public static boolean isDisplayHistory(History history, boolean web, boolean place) {
		return ((!"Web".equals(history.type)) || (web)) && ((!"Place".equals(history.type)) || (place));
	}

	/**
	 * Removes only the last Text whose key matches, so when keys repeat, earlier entries stay; a
	 * null key does nothing.
	 */
	private static void removeText(List texts, String key) {
		if (key == null) {
			return;
		}
		Text lastMatch = null;
		Iterator iterator = texts.iterator();
		while (iterator.hasNext()) {
			Text text = (Text)iterator.next();
			if (key.equals(text.getKey())) {
				lastMatch = text;
			}
		}

		texts.remove(lastMatch);
		Logger.debug(TAG, "texts history:" + texts);
	}

	/**
	 * Check and insert share the set lock, so of two callers with one key only the first passes.
	 * If the database insert then fails, the key stays hidden in memory and false is returned.
	 */
	public boolean addHide(Context context, Contentable contentable) {
		synchronized (mHideKeys) {
			if (mHideKeys.contains(contentable.getKey())) {
				return false;
			}

			mHideKeys.add(contentable.getKey());
		}
		try {
			Hide hide = new Hide();
			hide.key = contentable.getKey();
			hide.title = contentable.getTitle();

			DatabaseHelper helper = DatabaseHelper.getInstance(context);
			helper.getDao(Hide.class).create(hide);
			Logger.debug(TAG, hide);
			return true;
		} catch (Throwable t) {
			Logger.error(TAG, t);
		}
		return false;
	}

	public void clearCompleted() {
		Logger.debug(TAG);
		setCompleted(false, null);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Copies under the list lock so iteration cannot run while setIndexeds swaps the contents;
	 * only App instances are kept.
	 */
	public ArrayList copyApps() {
		ArrayList apps = new ArrayList();
		synchronized (mIndexeds) {
			Iterator iterator = mIndexeds.iterator();
			while (iterator.hasNext()) {
				Indexed indexed = (Indexed)iterator.next();
				if (indexed instanceof App) {
					apps.add(indexed);
				}
			}

			return apps;
		}
	}

	public ArrayList copyHideKeys() {
		ArrayList keys = new ArrayList();
		synchronized (mHideKeys) {
			for (Iterator iterator = mHideKeys.iterator(); iterator.hasNext();) {
				String key = (String)iterator.next();
				keys.add(key);
			}

			return keys;
		}
	}

	public List copyHistories() {
		List histories = new ArrayList();
		synchronized (mHistories) {
			for (Iterator iterator = mHistories.values().iterator(); iterator.hasNext();) {
				History history = (History)iterator.next();
				histories.add(history);
			}

			return histories;
		}
	}

	public ArrayList copyShortcuts() {
		ArrayList shortcuts = new ArrayList();
		synchronized (mIndexeds) {
			Iterator iterator = mIndexeds.iterator();
			while (iterator.hasNext()) {
				Indexed indexed = (Indexed)iterator.next();
				if (indexed instanceof Shortcut) {
					shortcuts.add(indexed);
				}
			}

			return shortcuts;
		}
	}

	/**
	 * "Action" items are never recorded. A new history for a Text is stored only when the display
	 * preferences allow its type. Other new histories are always stored.
	 */
	public void countUpHistory(final Context context, final Contentable contentable, final long time, final String query) {
		if ("Action".equals(contentable.getType())) {
			return;
		}
		String key = History.createKey(contentable, query);

		synchronized (mHistories) {
			History history = (History)mHistories.get(key);
			if (history == null) {
				history = new History(context, contentable, time, query);
				if (contentable instanceof Text) {
					if (isDisplayHistory(history, Prefs.getBoolean(context, R.string.key_display_history_web, true), Prefs.getBoolean(context, R.string.key_display_history_place, true))) {
						addNewHistory(key, history);
					}
				} else {
					addNewHistory(key, history);
				}
			}

			// Runs for both found and newly created histories; a Text history refused by the
			// preferences is counted but not kept in the map.
			history.countUp(time);
		}

		// The database update is deferred 1500 ms onto a new non-daemon Timer thread at the lowest
		// priority (19), keeping it off the caller's thread. The timer ends after its one task.
		final Timer timer = new Timer(false);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

				HistoriesAccessor.countUp(context, contentable, time, query);
				timer.cancel();
			}

		}, 1500L);
	}

	public Set getHideKeys() {
		return mHideKeys;
	}

	public Map getHistories() {
		return mHistories;
	}

	public List<Indexed> getIndexeds() {
		return mIndexeds;
	}

	public List getTexts() {
		return mTexts;
	}

	/**
	 * Appends to the caller's list each Text of the given type whose value is not empty; a null
	 * type adds nothing.
	 */
	public void getTexts(String type, ArrayList texts) {
		if (type == null) {
			return;
		}
		synchronized (mTexts) {
			Iterator iterator = mTexts.iterator();
			while (iterator.hasNext()) {
				Text text = (Text)iterator.next();
				if ((!type.equals(text.type)) || (TextUtils.isEmpty(text.value))) {
					continue;
				}
				texts.add(text);
			}
		}
	}

	public Throwable getThrowable() {
		Logger.debug(TAG, mThrowable);
		return mThrowable;
	}

	public boolean isCompleted() {
		Logger.debug(TAG, "completed:" + mCompleted);
		return mCompleted;
	}

	/**
	 * A null or empty type clears all histories and texts. Otherwise matching keys are collected
	 * first and removed afterwards, since removing from the map during the values iteration would
	 * break that iterator. For each key only the first Text with that key is dropped. The result
	 * is whatever HistoriesAccessor.delete returns.
	 */
	public boolean removeHistories(Context context, String type) {
		synchronized (mHistories) {
			if (TextUtils.isEmpty(type)) {
				mHistories.clear();
				mTexts.clear();
			} else {
				Logger.debug(TAG, "type:" + type);
				ArrayList removedKeys = new ArrayList();
				Iterator iterator = mHistories.values().iterator();
				while (iterator.hasNext()) {
					History history = (History)iterator.next();
					if ((history == null) || (!type.equals(history.type))) {
						continue;
					}
					removedKeys.add(history.key);
				}

				iterator = removedKeys.iterator();

				while (iterator.hasNext()) {
					String key = (String)iterator.next();

					mHistories.remove(key);

					Text text = null;
					Iterator textItr = mTexts.iterator();
					while (textItr.hasNext()) {
						text = (Text)textItr.next();
						if (key.equals(text.key)) {
							break;
						}
						text = null;
					}

					if (text != null) {
						mTexts.remove(text);
					}
				}
			}
		}
		return HistoriesAccessor.delete(context, type);
	}

	/**
	 * Memory and texts are updated under the map lock; the database removal happens after the lock
	 * is released.
	 */
	public void removeHistory(Context context, Contentable contentable) {
		String key = contentable.getKey();
		synchronized (mHistories) {
			mHistories.remove(key);
			removeText(mTexts, key);
		}
		HistoriesAccessor.remove(context, contentable);
	}

	public void setCompleted(boolean completed) {
		Logger.debug(TAG);
		setCompleted(completed, null);
	}

	/**
	 * Both fields are set without locking; clearCompleted and setCompleted(boolean) pass a null
	 * throwable.
	 */
	public void setCompleted(boolean completed, Throwable th) {
		Logger.debug(TAG, "completed:" + completed + " t:" + th);
		mCompleted = completed;
		mThrowable = th;
	}

	/**
	 * A null list leaves the keys unchanged; otherwise the set is replaced by each Hide's key.
	 */
	public void setHideKeys(List hides) {
		if (hides == null) {
			return;
		}
		synchronized (mHideKeys) {
			mHideKeys.clear();

			Iterator iterator = hides.iterator();
			while (iterator.hasNext()) {
				Hide hide = (Hide)iterator.next();
				mHideKeys.add(hide.key);
			}
		}

		Logger.debug(TAG, "texts:" + mHideKeys);
	}

	/**
	 * A null list changes nothing. Otherwise memory is rebuilt through addNewHistory, so texts
	 * follow the same App and Contact rule, and nothing is written to the database.
	 */
	public void setHistories(List histories) {
		if (histories == null) {
			return;
		}
		synchronized (mHistories) {
			mHistories.clear();
			mTexts.clear();

			Iterator iterator = histories.iterator();
			while (iterator.hasNext()) {
				History history = (History)iterator.next();
				addNewHistory(history.key, history);
			}
		}
	}

	/**
	 * If either list is null nothing changes; otherwise apps are stored before shortcuts.
	 */
	public void setIndexeds(List apps, List shortcuts) {
		Logger.debug(TAG);

		if ((apps == null) || (shortcuts == null)) {
			return;
		}
		Logger.debug(TAG, "size:" + apps.size());
		synchronized (mIndexeds) {
			mIndexeds.clear();
			mIndexeds.addAll(apps);
			mIndexeds.addAll(shortcuts);
		}
	}

	public String toString() {
		return "Infos{ actions:" + mIndexeds + " histories:" + mHistories + " completed:" + mCompleted + " throwable:" + mThrowable + " }";
	}

	/**
	 * Each list is a copy taken under its collection's lock; this order must match the Parcel
	 * constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(copyApps());

		dest.writeTypedList(copyShortcuts());

		dest.writeTypedList(copyHistories());

		dest.writeStringList(copyHideKeys());
	}

}
