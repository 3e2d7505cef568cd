/*
 * Static helpers turn the main activity's action-bar items into system screens, a sort choice and
 * a chain of reset dialogs. handleActionMenuItem dispatches by item id. Each reset first shows a
 * chooser or a confirmation dialog, and a listener class is attached to its buttons. The
 * package-level reset methods start loaders directly with forceLoad, passing the application
 * context and the activity. The full-upgrade flag in Prefs decides whether the free or the full
 * entry arrays are shown. A position picked in a list only makes sense against the array that was
 * chosen for it.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.MenuItem;

import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Toaster;

public final class ActionMenuManager {

    private static final String LOG_TAG = "ActionMenuManager";

    /**
     * Reads the upgrade flag to pick between the free and full history arrays, and position must
     * index the chosen one. With the flag off the free array is read, so a position valid only in
     * the full array fails in showResetHistoryDialog.
     */
    public static void confirmResetHistory(Context applicationContext,
                                           MainActivity activity, int position) {
        int entriesId = R.array.reset_history_entries_free;
        if (Prefs.getBoolean(activity.getApplicationContext(), R.string.key_upgraded_full)) {
            entriesId = R.array.reset_history_entries;
        }
        showResetHistoryDialog(applicationContext, activity, position, entriesId);
    }

    /**
     * The entry at position fills the confirm_reset_history message, so an out-of-range position
     * throws ArrayIndexOutOfBoundsException before any dialog is built. OK gets a
     * ContextMenuListener carrying the same position. Cancel has no listener and only dismisses.
     */
    public static void showResetHistoryDialog(Context applicationContext,
                                              MainActivity activity, int position, int entriesId) {
        final String[] entries =
                applicationContext.getResources().getStringArray(entriesId);
        final String name = entries[position];
        new AlertDialog.Builder(activity)
                .setMessage(applicationContext.getString(R.string.confirm_reset_history, name))
                .setPositiveButton(android.R.string.ok,
                        new ContextMenuListener(activity, applicationContext, position))
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    public static void confirmResetShortcuts(MainActivity activity) {
        final String name = activity.getString(R.string.shortcut);
        showConfirmDialog(activity, name, new ResetShortcutsListener(activity));
    }

    /**
     * Shared confirmation for the single-target resets: name fills the confirm_reset message and
     * the caller's listener is attached to OK. With no application context nothing is shown, so
     * the listener can never run.
     */
    private static void showConfirmDialog(MainActivity activity,
                                          String name,
                                          DialogInterface.OnClickListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        if (applicationContext != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(applicationContext.getString(R.string.confirm_reset, name))
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create().show();
        }
    }

    /**
     * Returns true for the seven handled ids and false for anything else, so the caller can pass
     * unknown items on. Each branch only opens a dialog or starts an activity; the resets
     * themselves run later from dialog callbacks.
     */
    public static boolean handleActionMenuItem(MainActivity activity, MenuItem item) {
        Logger.debug(LOG_TAG, item);
        final int itemId = item.getItemId();
        if (itemId == R.id.action_voice_search) {
            // Free-form speech recognition is started for a result with request code 1, so the
            // activity's result handling must look for that code.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            activity.startActivityForResult(intent, 1);
        } else if (itemId == R.id.action_sort) {
            showSortDialog(activity);
        } else if (itemId == R.id.action_refresh) {
            // Refresh restarts the contents loader with the scroll reset; without a fragment
            // nothing reloads, but the item is still reported as handled.
            final ContentsFragment contentsFragment = activity.getContentsFragment();
            if (contentsFragment != null) {
                contentsFragment.restartContentsLoader(true);
            }
        } else if (itemId == R.id.action_reset) {
            showResetDialog(activity);
        } else {
            if (itemId == R.id.action_app_manage) {
                ActivityStarter.start(activity, new Intent(Settings.ACTION_APPLICATION_SETTINGS));
            } else if (itemId == R.id.action_launcher_setting) {
                final Intent intent = new Intent(activity.getApplicationContext(), SettingActivity.class);
                ActivityStarter.start(activity, intent);
            } else if (itemId == R.id.action_device_setting) {
                ActivityStarter.start(activity, new Intent(Settings.ACTION_SETTINGS));
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system details screen for this app's own package and then shows the
     * tap_to_clear_data toast. Nothing happens when no application context is available.
     */
    static void openAppSettings(Activity activity) {
        final Context applicationContext = activity.getApplicationContext();
        if (applicationContext != null) {
            ActivityStarter.startPackageIntent(activity, applicationContext.getPackageName(),
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Toaster.showToast(applicationContext, R.string.tap_to_clear_data);
        }
    }

    /**
     * Maps the list position to the type name given to HistoryRemovalLoader: 0 App, 1 Web, 2
     * Place, 3 Contact, and 4 Shortcut only while the upgrade flag is set. Position 4 without the
     * flag, or any other position, passes a null type. A missing fragment or a null Infos ends in
     * a failure toast instead of a load.
     */
    static void resetHistoryByType(MainActivity activity,
                                  Context applicationContext, int position) {
        final ContentsFragment contentsFragment = activity.getContentsFragment();
        if (contentsFragment == null) {
            Toaster.showToastWithId(applicationContext, R.string.failed, R.string.reset_history);
        } else {
            final Infos infos = contentsFragment.getInfos();
            if (infos == null) {
                Toaster.showToastWithId(applicationContext, R.string.failed, R.string.reset_history);
            } else {
                String targetType = null;
                switch (position) {
                    case 0:
                        targetType = "App";
                        break;
                    case 1:
                        targetType = "Web";
                        break;
                    case 2:
                        targetType = "Place";
                        break;
                    case 3:
                        targetType = "Contact";
                        break;
                    case 4:
                        if (Prefs.getBoolean(applicationContext, R.string.key_upgraded_full)) {
                            targetType = "Shortcut";
                        }
                        break;
                }
                // forceLoad runs the loader outside any LoaderManager, with the fragment handed
                // over to receive the result.
                new HistoryRemovalLoader(applicationContext, infos,
                        applicationContext, targetType, contentsFragment).forceLoad();
            }
        }
    }

    private static void showSortDialog(MainActivity activity) {
        final Context applicationContext = activity.getApplicationContext();
        if (applicationContext != null) {
            final Resources resources = applicationContext.getResources();
            // The saved sort key is looked up in sort_entry_values to preselect a row, for example
            // a key equal to the third value checks row 2. A key not in the array leaves row 0
            // checked. The values must line up index by index with sort_entries, which the dialog
            // displays.
            final String[] sortKeys = resources.getStringArray(R.array.sort_entry_values);
            final String defaultKey = applicationContext.getString(R.string.value_auto);
            final String savedKey = Prefs.getString(applicationContext, R.string.key_contents_sort, defaultKey);
            // select index
            int defaultIndex = 0;
            for (int i = 0; i < sortKeys.length; i++) {
                if (savedKey.equals(sortKeys[i])) {
                    defaultIndex = i;
                    break;
                }
            }
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.sort)
                    .setSingleChoiceItems(R.array.sort_entries, defaultIndex,
                            new SortOptionClickListener(applicationContext, sortKeys, activity))
                    .create().show();
        }
    }

    /**
     * isPurchased is read once and used both to pick the array and as the listener's argument, so
     * the two cannot disagree within one dialog.
     */
    private static void showResetDialog(MainActivity activity) {
        boolean isPurchased = Prefs.getBoolean(activity.getApplicationContext(), R.string.key_upgraded_full);
        final int arrayId;

        if (!isPurchased) {
            arrayId = R.array.reset_entries_free;
        } else {
            arrayId = R.array.reset_entries;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.reset)
                .setItems(arrayId, new MenuSelectionListener(activity, isPurchased))
                .create().show();
    }

    /**
     * The listener receives the same arrayId the list was built from, so a clicked index can be
     * matched to the right array.
     */
    static void showResetHistoryItems(MainActivity activity) {
        final int arrayId;
        final Context applicationContext = activity.getApplicationContext();
        if (Prefs.getBoolean(applicationContext, R.string.key_upgraded_full)) {
            arrayId = R.array.reset_history_entries;
        } else {
            arrayId = R.array.reset_history_entries_free;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.reset_history)
                .setItems(arrayId, new ApplicationMenuListener(activity, arrayId))
                .create().show();
    }

    static void showTagResetDialog(MainActivity activity) {
        final String name = activity.getString(R.string.tag);
        showConfirmDialog(activity, name, new DialogNegativeListener(activity));
    }

    /**
     * Like resetShortcuts and resetHides, this passes the application context both as the loader
     * context and as the data context, along with the activity.
     */
    static void resetTags(MainActivity activity) {
        final Context applicationContext = activity.getApplicationContext();
        new TagResetLoader(applicationContext, applicationContext, activity).forceLoad();
    }

    static void resetShortcuts(MainActivity activity) {
        Context applicationContext = activity.getApplicationContext();
        new ShortcutResetLoader(applicationContext, applicationContext, activity).forceLoad();
    }

    static void showHidesDialog(MainActivity activity) {
        final String name = activity.getString(R.string.hides);
        showConfirmDialog(activity, name, new MainDialogClickListener(activity));
    }

    static void resetHides(MainActivity activity) {
        Context applicationContext = activity.getApplicationContext();
        new HideResetLoader(applicationContext, applicationContext, activity).forceLoad();
    }

    static void showLayoutDialog(MainActivity activity) {
        final String name = activity.getString(R.string.layout);
        showConfirmDialog(activity, name, new ClearDataConfirmListener(activity));
    }

    /**
     * Stores the left tabs position, rebuilds the default card layout, then redraws the fragment
     * if one exists. Any Throwable from these steps is logged and reported with a
     * failed/initialize toast rather than propagated.
     */
    static void resetTabsPosition(MainActivity activity) {
        final Context applicationContext = activity.getApplicationContext();
        try {
            Prefs.putString(applicationContext, R.string.key_tabs_position,
                    applicationContext.getString(R.string.value_left));
            CardManager.createDefaultCardsLayout(applicationContext);

            final ContentsFragment contentsFragment = activity.getContentsFragment();
            if (contentsFragment != null) {
                contentsFragment.updateView();
            }
        } catch (Throwable throwable) {
            Logger.error(LOG_TAG, throwable);
            Toaster.showToastWithId(applicationContext, R.string.failed, R.string.initialize);
        }
    }

    static void showWallpaperDialog(MainActivity activity) {
        final String name = activity.getString(R.string.wallpaper);
        showConfirmDialog(activity, name, new ClearCacheConfirmListener(activity));
    }

    static void resetWallpaperCache(MainActivity activity) {
        Context applicationContext = activity.getApplicationContext();
        // Like the other reset helpers, this starts the loader immediately without a
        // LoaderManager.
        new CacheResetLoader(applicationContext, applicationContext, activity).forceLoad();
    }

    /**
     * Unlike the other confirmation helpers, its listener is also given the application context.
     */
    static void showColorsDialog(MainActivity activity) {
        Context applicationContext = activity.getApplicationContext();
        final String name = activity.getString(R.string.colors);
        showConfirmDialog(activity, name, new ResetAllDialogListener(applicationContext, activity));
    }
}
