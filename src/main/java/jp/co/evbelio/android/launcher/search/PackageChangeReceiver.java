/*
 * Handles package added or removed broadcasts. If the main activity's contents fragment is
 * resumed, its contents loader is restarted at once. Otherwise two preference flags are set to
 * record the change. The activity is held only through a weak reference, so this receiver does not
 * keep it alive.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

public class PackageChangeReceiver extends BroadcastReceiver
{
    /**
     * Raw WeakReference whose get() is cast back to MainActivity. It returns null once the
     * activity has been collected.
     */
    private WeakReference activityRef;
    
    public PackageChangeReceiver(MainActivity activity)
    {
        Logger.debug("BackgroundReceiver");
        activityRef = new WeakReference<>(activity);
    }
    
    public void handlePackageChange(Context context)
    {
        if (activityRef == null) {
            markPackageChanged(context);
        } else {
            MainActivity activity = (MainActivity) activityRef.get();
            if (activity == null) {
                markPackageChanged(context);
            } else {
                ContentsFragment fragment = activity.getContentsFragment();
                // The isResumed check limits the immediate restart to a foreground fragment. A
                // paused or missing fragment leads to the preference flags instead.
                if (fragment != null && fragment.isResumed()) {
                    fragment.restartContentsLoader(false);
                } else {
                    // Here the activity itself serves as the Context for the preference writes.
                    markPackageChanged(activity);
                }
            }
        }
    }
    
    public void markPackageChanged(Context context)
    {
        // Both flags are set to true. Neither is cleared here.
        Prefs.putBoolean(context, R.string.key_is_something_up, true);
        Prefs.putBoolean(context, R.string.key_was_changed_package,
                true);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.debug("BackgroundReceiver", intent);
        // A null intent or any other action is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                    Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                handlePackageChange(context);
            }
        }
    }
}
