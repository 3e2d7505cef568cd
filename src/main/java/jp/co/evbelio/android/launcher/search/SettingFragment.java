/*
 * Settings screen built from R.xml.setting. Once the host activity exists, it registers a billing
 * listener and sets which entries are enabled. Upgrade-only entries follow the upgraded flag, each
 * layout-type entry follows its card's switch, and the manual colors follow the auto-colors
 * switch. Clicks are dispatched in onPreferenceTreeClick, and one lazily created
 * SettingPreferenceListener is registered in onResume and unregistered in onPause. Card-layout
 * edits load the cards JSON, split it into left and right column lists, change them, save both
 * through SettingActivity.saveSettings and then call markLayoutChanged, which runs even after an
 * error was shown.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import java.util.ArrayList;

import jp.co.evbelio.android.launcher.search.billing.BillingClient;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.AnalyticsTracker;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Toaster;

import org.json.JSONObject;

public class SettingFragment extends PreferenceFragment {
  /**
   * getPreferenceListener creates this once and reuses it, so onPause unregisters the same
   * instance onResume registered. The field also keeps a strong reference, since SharedPreferences
   * holds its listeners weakly.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

  final void showUpgradeDialog() {
    Logger.debug("SettingFragment");
    final Activity activity = getActivity();
    // Runs only under SettingActivity, which supplies the billing helper. The screen view is sent
    // even when the helper is null, and in that case no dialog appears.
    if (activity instanceof SettingActivity) {
      final Context context = activity.getApplicationContext();
      AnalyticsTracker.sendScreenView(context, "showUpgradeDialog");
      final BillingClient helper = ((SettingActivity) activity).getBillingHelper();
      if (helper != null) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // OK is handled by PurchaseClickListener with the helper and both contexts; cancel has no
        // handler and only closes the dialog.
        builder.setTitle(R.string.full_version).setMessage(context.getString(R.string.full_version_message))
          .setPositiveButton(android.R.string.ok, new PurchaseClickListener(SettingFragment.this, helper, activity, context))
          .setNegativeButton(android.R.string.cancel, null)
          .create()
          .show();
      }
    }
  }

  private void openColorPicker(final Activity activity, final Context context,
                               final int key, final CharSequence title) {
    final Intent intent = new Intent(context, ColorsActivity.class);
    // The key extra carries the string resource id itself, not the resolved preference key.
    intent.putExtra("key", key);
    intent.putExtra("title", title);

    ActivityStarter.start(activity, intent);
  }

  final void updateColorPreferences(final Context context) {
    final PreferenceScreen screen = getPreferenceScreen();
    if (screen != null) {
      // Auto colors default to on, so with no stored value both manual color entries start
      // disabled.
      final boolean autoColors = Prefs.getBoolean(context, R.string.key_auto_colors, true);
      screen.findPreference(context.getString(R.string.key_manual_background_color))
          .setEnabled(!autoColors);
      screen.findPreference(context.getString(R.string.key_manual_card_background_begin_color))
          .setEnabled(!autoColors);
    }
  }

  void markUpgraded(final Context context, final Activity activity) {
    // The flag is stored first, and the toast uses the application context because the activity
    // finishes right afterward.
    Prefs.putBoolean(context, R.string.key_upgraded_full, true);
    AnalyticsTracker.sendScreenView(context, "upgraded");
    Toaster.showToastWithId(activity.getApplicationContext(), R.string.completed, R.string.upgrade);
    activity.finish();
  }

  /**
   * Enables a card's layout-type entry only while that card's switch is on. defaultEnabled is the default
   * used when the switch was never stored.
   */
  private void setLayoutPreferenceEnabled(final Context context, final PreferenceScreen
      screen, final int enabledKey, final int layoutKey, final boolean defaultEnabled) {
    final boolean enabled = Prefs.getBoolean(context, enabledKey, defaultEnabled);
    screen.findPreference(context.getString(layoutKey)).setEnabled(enabled);
  }

  void updateSortOrder(final Context context, final String changedKey, final String changedValue) {
    final String grid = context.getString(R.string.value_grid);
    final String list = context.getString(R.string.value_list);
    // The card is looked up by getLayoutType(changedKey), first in the left column and then in the
    // right.
    final String key = SettingActivity.getLayoutType(changedKey);
    try {
      final JSONObject cardsObj = CardManager.loadCardsLayout(context);
      final ArrayList<JSONObject> left = new ArrayList<>();
      final ArrayList<JSONObject> right = new ArrayList<>();
      CardManager.extractCards(cardsObj, left, right);
      JSONObject target = SettingActivity.findByKey(left, key);
      if (target == null) {
        target = SettingActivity.findByKey(right, key);
      }
      // Any value other than the value_grid string is saved as value_list, so type always holds
      // one of those two strings.
      target.put("type", changedValue.equals(grid) ? grid : list);
      Logger.debug("SettingFragment", "changed json" + target + ":" + changedKey + ":" + changedValue);
      SettingActivity.saveSettings(context, left, right);
    } catch (final Throwable e) {
      SettingActivity.showError(context, e);
    }
    // Runs even when the edit above failed, because the catch block only reports the error.
    SettingActivity.markLayoutChanged(context);
  }

  void updateCardVisibility(final Context context, final String key, final boolean enabled) {
    // Enabling returns early when countEnabledCards reports exactly 1, and the layout stays as it
    // was.
    if (enabled && SettingActivity.countEnabledCards(context) == 1) {
      return;
    }
    // Turning off a card when the count is 0 is undone by re-checking its switch, and the layout
    // is left untouched.
    if (!enabled && SettingActivity.countEnabledCards(context) == 0) {
      final SwitchPreference preference = (SwitchPreference) findPreference(key);
      preference.setChecked(true);
    } else {
      final String type = SettingActivity.getLayoutType(key);
      final String typeValue = SettingActivity.getLayoutTypeName(context, key);
      try {
        final JSONObject cardsObj = CardManager.loadCardsLayout(context);
        final ArrayList<JSONObject> left = new ArrayList<>();
        final ArrayList<JSONObject> right = new ArrayList<>();
        CardManager.extractCards(cardsObj, left, right);
        if (enabled) {
          // A newly enabled card is appended to the right column, with its position set to the
          // current right size; for example, 2 when the right column holds two cards.
          final JSONObject target = CardManager.createCardJson(type, typeValue, right.size());
          right.add(target);
        } else if (!SettingActivity.removeByKey(left, type)) {
          if (right.size() == 1) {
            // Keep the right column non-empty by moving a card over from the left
            right.remove(0);
            // When the right column holds one card, that card is removed and the second left card
            // is rebuilt at position 0 from its key and type. left.get(1) needs at least two left
            // entries; with fewer, the exception is caught below and nothing is saved.
            final JSONObject newCol = left.get(1);
            left.remove(1);
            final String newKey = newCol.getString("key");
            final JSONObject newTab =
                CardManager.createCardJson(newKey, newCol.getString("type"), 0);
            right.add(newTab);
          } else {
            SettingActivity.removeByKey(right, type);
          }
        }
        SettingActivity.saveSettings(context, left, right);
      } catch (final Throwable e) {
        SettingActivity.showError(context, e);
      }
      // Re-syncs the layout-type entries with the card switches after every visibility change,
      // including failed ones.
      updateLayoutTypes(context);
      SettingActivity.markLayoutChanged(context);
    }
  }

  void registerUpgradeListener(final Context context, final SettingActivity activity) {
    final BillingClient helper = activity.getBillingHelper();
    if (helper != null) {
      // Reached from UpgradeStateListener after a successful billing result.
      helper.registerListener(new FullVersionChecker(this, activity, context));
    }
  }

  private SharedPreferences.OnSharedPreferenceChangeListener getPreferenceListener() {
    if (preferenceListener != null) {
      return preferenceListener;
    }
    preferenceListener = new SettingPreferenceListener(SettingFragment.this);
    return preferenceListener;
  }

  private void updateLayoutTypes(final Context context) {
    final PreferenceScreen screen = getPreferenceScreen();
    if (screen != null) {
      // The shortcut card's switch counts as off when it was never stored, and the other four
      // count as on.
      setLayoutPreferenceEnabled(context, screen, R.string.key_enable_card_app,
          R.string.key_layout_type_app, true);
      setLayoutPreferenceEnabled(context, screen, R.string.key_enable_card_web,
          R.string.key_layout_type_web, true);
      setLayoutPreferenceEnabled(context, screen, R.string.key_enable_card_place,
          R.string.key_layout_type_place, true);
      setLayoutPreferenceEnabled(context, screen, R.string.key_enable_card_contact,
          R.string.key_layout_type_contact, true);
      setLayoutPreferenceEnabled(context, screen, R.string.key_enable_card_shortcut,
          R.string.key_layout_type_shortcut, false);
    }
  }

  final void updateUpgradeItems(final Context context) {
    final PreferenceScreen screen = getPreferenceScreen();
    if (screen != null) {
      // The two literals differ, so this branch does not run and the full-version entry stays on
      // the screen.
      if ("free".equals("pro")) {
        final Preference fullVersionPreference =
            findPreference(context.getString(R.string.key_full_version));
        screen.removePreference(fullVersionPreference);
      }

      // The contact and web tap actions and the shortcut layout type are enabled exactly when the
      // upgraded flag is set.
      final boolean upgraded = Prefs.getBoolean(context, R.string.key_upgraded_full);
      if (upgraded) {
        screen.findPreference(context.getString(R.string.key_tap_action_contact)).setEnabled(true);
        screen.findPreference(context.getString(R.string.key_tap_action_web)).setEnabled(true);
        screen.findPreference(context.getString(R.string.key_layout_type_shortcut)).setEnabled(true);
      } else {
        screen.findPreference(context.getString(R.string.key_tap_action_contact)).setEnabled(false);
        screen.findPreference(context.getString(R.string.key_tap_action_web)).setEnabled(false);
        screen.findPreference(context.getString(R.string.key_layout_type_shortcut)).setEnabled(false);
      }
    }
  }

  private void openHelp(final Context context) {
    Logger.debug("SettingFragment");
    final String url = context.getString(R.string.url_help);
    ActivityStarter.startWebUrl(context, url);
  }

  private void sendInquiry(final Context context) {
    Logger.debug("SettingFragment");
    // ACTION_SENDTO with the inquiry URI addresses a message, and the subject is prefilled with
    // the inquiry string.
    final Intent intent = new Intent(Intent.ACTION_SENDTO);
    final String url = context.getString(R.string.url_inquiry);
    intent.setData(Uri.parse(url));
    final String subject = context.getString(R.string.inquiry);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    ActivityStarter.startWithMessages(getActivity(), intent, R.string.mail, R.string.start);
  }

  final void reorderTabEntry(final Context context) {
    try {
      final JSONObject data = CardManager.loadCardsLayout(context);
      final ArrayList<JSONObject> left = new ArrayList<>();
      final ArrayList<JSONObject> right = new ArrayList<>();
      CardManager.extractCards(data, left, right);
      // Move the tab card to the start or end of the left column
      if (CardManager.isLeftTabs(context)) {
        // With tabs on the left, a tab card found last in the left column moves to the front.
        // Otherwise, a tab card found first moves to the end. Only those two ends are checked, and
        // an empty left column throws into showError.
        final JSONObject top = left.get(left.size() - 1);
        final String key = top.getString("key");
        if ("tab".equals(key)) {
          left.remove(top);
          left.add(0, top);
        }
      } else {
        final JSONObject top = left.get(0);
        final String key = top.getString("key");
        if ("tab".equals(key)) {
          left.remove(top);
          left.add(top);
        }
      }
      // Saves both columns even when nothing moved.
      SettingActivity.saveSettings(context, left, right);
    } catch (final Throwable e) {
      SettingActivity.showError(context, e);
    }
    SettingActivity.markLayoutChanged(context);
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    Logger.debug("SettingFragment", "SettingFragment");
    super.onActivityCreated(savedInstanceState);
    final Activity activity = getActivity();
    // Setup runs only under SettingActivity with a billing helper; without one, no entry's enabled
    // state is updated here.
    if (activity instanceof SettingActivity) {
      final Context context = activity.getApplicationContext();
      if (context != null) {
        final BillingClient helper = ((SettingActivity) activity).getBillingHelper();
        if (helper != null) {
          // A failed registration is only logged, so the enabled-state updates below still run.
          try {
            helper.registerListener(new UpgradeStateListener(this, context, activity));
          } catch (Throwable e) {
            Logger.error("SettingFragment", e);
          }

          updateUpgradeItems(context);
          updateLayoutTypes(context);
          updateColorPreferences(context);
        }
      }
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    Logger.debug("SettingFragment");
    super.onCreate(savedInstanceState);
    // The findPreference lookups in the other methods depend on the entries added here.
    addPreferencesFromResource(R.xml.setting);
  }

  @Override
  public void onPause() {
    Logger.debug("SettingFragment");
    super.onPause();
    final PreferenceScreen screen = getPreferenceScreen();
    if (screen != null) {
      final SharedPreferences prefs = screen.getSharedPreferences();
      if (prefs != null) {
        prefs.unregisterOnSharedPreferenceChangeListener(getPreferenceListener());
      }
    }
  }

  @Override
  public boolean onPreferenceTreeClick(final PreferenceScreen screen, final Preference preference) {
    final Activity activity = getActivity();
    // Without an activity or an application context, the click goes straight to the default
    // handling.
    if (activity == null) {
      return super.onPreferenceTreeClick(screen, preference);
    }
    final Context context = activity.getApplicationContext();
    if (context == null) {
      return super.onPreferenceTreeClick(screen, preference);
    }
    // Keys are compared against resource strings in order, and the first match wins. The default
    // handling at the end runs in every case.
    if (context.getString(R.string.key_change_wallpaper).equals(preference.getKey())) {
      // The flags are stored before the chooser starts, so they are set even if no wallpaper is
      // picked.
      Prefs.putBoolean(context, R.string.key_is_something_up, true);
      Prefs.putBoolean(context, R.string.key_was_changed_wallpaper, true);
      final Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
      ActivityStarter.start(activity, Intent.createChooser(intent, activity.getText(R.string.change_wallpaper)));
    } else if (context.getString(R.string.key_hidden_items).equals(preference.getKey())) {
      SettingActivity.loadHiddenItems(context, activity);
    } else if (context.getString(R.string.key_full_version).equals(preference.getKey())) {
      // The two literals differ, so every click on this entry opens the upgrade dialog.
      if (!"free".equals("pro")) {
        showUpgradeDialog();
      }
    } else if (context.getString(R.string.key_link_help).equals(preference.getKey())) {
      openHelp(context);
    } else if (context.getString(R.string.key_link_inquiry).equals(preference.getKey())) {
      sendInquiry(context);
    } else if (context.getString(R.string.key_link_about).equals(preference.getKey())) {
      ActivityStarter.start(activity, new Intent(context, AboutActivity.class));
    } else if (Prefs.getBoolean(context, R.string.key_upgraded_full, false)) {
      if (context.getString(R.string.key_manual_background_color).equals(preference.getKey())) {
        openColorPicker(activity, context, R.string.key_manual_background_color, preference.getTitle());
      } else if (context.getString(R.string.key_manual_card_background_begin_color).equals(preference.getKey())) {
        openColorPicker(activity, context, R.string.key_manual_card_background_begin_color, preference.getTitle());
      }
    } else if (context.getString(R.string.tap_action).equals(preference.getKey())) {
      Toaster.showToast(context, R.string.full_version_available);
      showUpgradeDialog();
    } else if (context.getString(R.string.key_manual_background_color).equals(preference.getKey())) {
      openColorPicker(activity, context, R.string.key_manual_background_color, preference.getTitle());
    } else if (context.getString(R.string.key_manual_card_background_begin_color).equals(preference.getKey())) {
      openColorPicker(activity, context, R.string.key_manual_card_background_begin_color, preference.getTitle());
    }
    return super.onPreferenceTreeClick(screen, preference);
  }

  @Override
  public void onResume() {
    Logger.debug("SettingFragment");
    super.onResume();

    final PreferenceScreen screen = getPreferenceScreen();
    if (screen != null) {
      final SharedPreferences prefs = screen.getSharedPreferences();
      if (prefs != null) {
        // Paired with the unregister in onPause, so preference changes are observed only while the
        // screen is resumed.
        prefs.registerOnSharedPreferenceChangeListener(getPreferenceListener());
      }
    }
  }
}
