/*
 * Reacts to changes in the shared preferences behind the settings fragment by dispatching on the
 * changed key. Changing the tab position reorders the tab entries, card switches change card
 * visibility, and layout types change the sort order. History and trend switches notify
 * SettingActivity, and the auto-colors switch resets colors and sets two flags. Keys not listed
 * here are ignored.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.SwitchPreference;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Toaster;

class SettingPreferenceListener implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {

    final SettingFragment fragment;

    SettingPreferenceListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String s) {
        Logger.debug("SettingFragment", s);
        // The fragment may be detached when a change arrives; getActivity then returns null and
        // the change is skipped.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();
            if (context != null)
                if (context.getString(R.string.key_tabs_position).equals(s)) {
                    fragment.reorderTabEntry(context);
                } else
                if (context.getString(R.string.key_enable_card_app).equals(s) || context.getString(R.string.key_enable_card_web).equals(s) || context.getString(R.string.key_enable_card_place).equals(s) || context.getString(R.string.key_enable_card_contact).equals(s) || context.getString(R.string.key_enable_card_shortcut).equals(s)) {
                    // A missing value reads as true, so a card switch with no stored value counts
                    // as enabled.
                    boolean flag = prefs.getBoolean(s, true);
                    // The shortcut card is only available in the full version
                    if (context.getString(R.string.key_enable_card_shortcut).equals(s) && !Prefs.getBoolean(context, R.string.key_upgraded_full) && flag) {
                        // Without the full version, turning the shortcut switch on is undone both
                        // in storage and on screen, so the two agree. The user is then offered the
                        // upgrade dialog.
                        Prefs.putBoolean(context, R.string.key_enable_card_shortcut, false);
                        ((SwitchPreference)fragment.findPreference(context.getString(R.string.key_enable_card_shortcut))).setChecked(false);
                        Toaster.showToast(context, R.string.full_version_available);
                        fragment.showUpgradeDialog();
                    } else {
                        // Reached for every other card switch, for turning any switch off, and for
                        // turning the shortcut switch on once upgraded.
                        fragment.updateCardVisibility(context, s, flag);
                    }
                } else
                if (context.getString(R.string.key_layout_type_app).equals(s) || context.getString(R.string.key_layout_type_web).equals(s) || context.getString(R.string.key_layout_type_place).equals(s) || context.getString(R.string.key_layout_type_contact).equals(s) || context.getString(R.string.key_layout_type_shortcut).equals(s)) {
                    // Falls back to the grid value when the layout key has no stored string.
                    String layoutType = prefs.getString(s, context.getString(R.string.value_grid));
                    fragment.updateSortOrder(context, s, layoutType);
                } else
                if (context.getString(R.string.key_display_history_web).equals(s) || context.getString(R.string.key_display_history_place).equals(s)) {
                    SettingActivity.onHistorySettingChanged(context);
                } else
                if (context.getString(R.string.key_display_trend_words).equals(s)) {
                    // Resetting the update time to 0 and clearing the stored words discards the
                    // cached trend list before SettingActivity is told about the change.
                    Prefs.putLong(context, R.string.key_trend_updated_at, 0L);
                    Prefs.putString(context, R.string.key_trend_words, null);
                    SettingActivity.onTrendSettingChanged(context);
                } else
                if (context.getString(R.string.key_auto_colors).equals(s)) {
                    // Default colors are saved before updateColorPreferences runs, and only then
                    // are both flags stored as true.
                    ColorCoordinator.saveDefaultColors(context);
                    fragment.updateColorPreferences(context);
                    Prefs.putBoolean(context, R.string.key_is_something_up, true);
                    Prefs.putBoolean(context, R.string.key_was_changed_wallpaper, true);
                }
        }
    }
}
