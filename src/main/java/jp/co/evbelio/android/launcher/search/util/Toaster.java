/*
 * Shows short-duration toasts from a plain string resource or from a format resource that takes
 * one string argument. showToastWithId first resolves that argument from a resource, so a format
 * "%1$s missing" with an argument resolving to "Maps" shows "Maps missing".
 */
package jp.co.evbelio.android.launcher.search.util;

import android.content.Context;
import android.widget.Toast;

public final class Toaster {

    public static void showToast(Context context, int message) {
        Logger.debug("Toaster", message);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastWithId(Context context, int format, int arg) {
        showFormattedToast(context, format, context.getString(arg));
    }

    public static void showFormattedToast(Context context,
                                          int format,
                                          String argument) {

        String message = context.getString(format, argument);
        Logger.debug("Toaster", message);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The method has no body, so neither argument is used.
     */
    public static void ignore(Context context, Object keep) {
    }
}
