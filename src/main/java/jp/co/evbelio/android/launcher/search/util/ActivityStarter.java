/*
 * Starts activities and reports failures to the user as toasts, with every path ending in
 * startWithErrors, which returns whether startActivity succeeded. A missing target shows the "not
 * exist" message filled with the not-found text, and any other throwable shows the "failed"
 * message filled with the start-error text.
 */
package jp.co.evbelio.android.launcher.search.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.evbelio.android.launcher.search.R;

public final class ActivityStarter {

    public static void startPackageIntent(Context context, String packageName,
            String intentName) {
        // For example, package "com.example" gives the URI "package:com.example", which becomes
        // the data of an intent whose action is intentName.
        Uri uri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(intentName, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    public static boolean startFromResource(Context context, int resource) {
        // The resource is expected to hold a URL string, which is opened through startWebUrl.
        String url = context.getString(resource);
        return startWebUrl(context, url);
    }

    /*
     * start
     */

    public static boolean start(Context context, Intent intent) {
        // The default texts are resolved from the app and start string resources.
        return startWithMessages(context, intent, R.string.app, R.string.start);
    }

    public static boolean startWithMessages(Context context, Intent intent,
                                            int notFound, int startError) {

        String notFoundMessage = context.getString(notFound);
        String startErrorMessage = context.getString(startError);
        return startWithErrors(context, intent, notFoundMessage, startErrorMessage);
    }

    /**
     * Here the not-found text is a raw string (App passes its title), while the start-error text
     * still comes from a resource.
     */
    public static boolean startWithMessage(Context context, Intent intent,
                                           String notFound) {

        String startErrorMessage = context.getString(R.string.start);
        return startWithErrors(context, intent, notFound, startErrorMessage);
    }

    public static boolean startWithErrors(Context context, Intent intent,
                                          String notFound, String startError) {

        boolean success = false;

        try {
            context.startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
            Logger.error("Starter", e);
            Toaster.showFormattedToast(context, R.string.not_exist, notFound);
        } catch (Throwable e) {
            Logger.error("Starter", e);
            Toaster.showFormattedToast(context, R.string.failed, startError);
        }

        return success;
    }

    public static boolean startWebUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startWithMessages(context, intent, R.string.web_browser, R.string.start);
    }
}
