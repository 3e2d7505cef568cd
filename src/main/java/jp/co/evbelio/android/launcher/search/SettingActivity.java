package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import jp.co.evbelio.android.launcher.search.billing.BillingClient;
import jp.co.evbelio.android.launcher.search.model.Hide;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the SettingFragment and the billing helper that the fragment and its listeners use. The
 * statics are the settings actions shared by the fragment and its listeners.
 */
public class SettingActivity extends Activity {

	/** Created in onCreate, before the fragment's onActivityCreated, and null after onDestroy. */
	private BillingClient billingHelper;

	/**
	 * Returns the card key a key_enable_card_* or key_layout_type_* preference key ends with.
	 */
	static String getLayoutType(String prefKey) {
		return prefKey.substring(prefKey.lastIndexOf('_') + 1);
	}

	/**
	 * Returns the card whose "key" is key, or null.
	 */
	static JSONObject findByKey(ArrayList<JSONObject> cards, String key) throws JSONException {
		for (JSONObject card : cards) {
			if (key.equals(card.getString("key"))) {
				return card;
			}
		}
		return null;
	}

	/**
	 * Removes the card whose "key" is key. Returns false when there is none.
	 */
	static boolean removeByKey(ArrayList<JSONObject> cards, String key) throws JSONException {
		JSONObject card = findByKey(cards, key);
		if (card == null) {
			return false;
		}
		cards.remove(card);
		return true;
	}

	static void saveSettings(Context context, ArrayList<JSONObject> cards, ArrayList<JSONObject> tabs)
			throws JSONException {
		CardManager.saveCardsLayout(context, CardManager.mergeCardsJson(cards, tabs));
	}

	static void showError(Context context, Throwable e) {
		Logger.error("SettingActivity", e);
		Toaster.showToastWithId(context, R.string.failed, R.string.layout);
	}

	/**
	 * Makes MainActivity.onResume rebuild the cards.
	 */
	static void markLayoutChanged(Context context) {
		Prefs.putBoolean(context, R.string.key_is_something_up, true);
		Prefs.putBoolean(context, R.string.key_was_changed_layout, true);
	}

	/**
	 * Shortcut cards default to off; the other cards default to on.
	 */
	static int countEnabledCards(Context context) {
		int count = 0;
		if (Prefs.getBoolean(context, R.string.key_enable_card_app, true)) {
			count++;
		}
		if (Prefs.getBoolean(context, R.string.key_enable_card_web, true)) {
			count++;
		}
		if (Prefs.getBoolean(context, R.string.key_enable_card_place, true)) {
			count++;
		}
		if (Prefs.getBoolean(context, R.string.key_enable_card_contact, true)) {
			count++;
		}
		if (Prefs.getBoolean(context, R.string.key_enable_card_shortcut, false)) {
			count++;
		}
		return count;
	}

	/**
	 * Returns the stored layout type of the card that enableKey switches, grid when none is stored.
	 */
	static String getLayoutTypeName(Context context, String enableKey) {
		String type = getLayoutType(enableKey);
		int layoutKey;
		if ("app".equals(type)) {
			layoutKey = R.string.key_layout_type_app;
		} else if ("web".equals(type)) {
			layoutKey = R.string.key_layout_type_web;
		} else if ("place".equals(type)) {
			layoutKey = R.string.key_layout_type_place;
		} else if ("contact".equals(type)) {
			layoutKey = R.string.key_layout_type_contact;
		} else {
			layoutKey = R.string.key_layout_type_shortcut;
		}
		return Prefs.getString(context, layoutKey, context.getString(R.string.value_grid));
	}

	/**
	 * Loads the hidden items and shows them in a list for release.
	 */
	static void loadHiddenItems(Context context, Activity activity) {
		new HiddenItemsLoader(context, context, activity).forceLoad();
	}

	/**
	 * Asks before releasing the hidden item at which; OK deletes it and shows the list again.
	 */
	static void confirmRelease(Context context, Activity activity, List hides, int which) {
		Hide hide = (Hide) hides.get(which);
		new AlertDialog.Builder(activity)
				.setMessage(context.getString(R.string.confirm_remove, hide.title))
				.setPositiveButton(android.R.string.ok, new HideDeleteListener(context, hide, activity))
				.setNegativeButton(android.R.string.cancel, null)
				.create()
				.show();
	}

	/**
	 * Makes MainActivity.onResume reload the contents, which reads the history settings.
	 */
	static void onHistorySettingChanged(Context context) {
		Prefs.putBoolean(context, R.string.key_is_something_up, true);
		Prefs.putBoolean(context, R.string.key_was_changed_display, true);
	}

	/**
	 * Makes MainActivity.onResume reload the contents, which reads the trend setting.
	 */
	static void onTrendSettingChanged(Context context) {
		Prefs.putBoolean(context, R.string.key_is_something_up, true);
		Prefs.putBoolean(context, R.string.key_was_changed_display, true);
	}

	BillingClient getBillingHelper() {
		return billingHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("SettingActivity");

		super.onCreate(savedInstanceState);
		billingHelper = new BillingClient();

		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(
					android.R.id.content, new SettingFragment()).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("SettingActivity");

		// The purchase flow's result goes to the billing helper.
		if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		Logger.debug("SettingActivity");

		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		Logger.debug("SettingActivity");

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		Logger.debug("SettingActivity");

		billingHelper = null;
		super.onDestroy();
	}

}
