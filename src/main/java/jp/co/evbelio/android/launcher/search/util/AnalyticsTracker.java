package jp.co.evbelio.android.launcher.search.util;

import android.content.Context;

import com.google.a.a.a.au;
import com.google.a.a.a.p;

public class AnalyticsTracker {

    /**
     * The screen name is prefixed with the package name, for example "Main" becomes
     * "<package>.Main".
     */
    public static void sendScreenView(Context context, String name) {

        p tracker = p.a(context);

        String packageName = context.getPackageName();

        name = packageName + "." + name;

        Logger.debug("Tracker", "screen name:" + name);

        tracker.a("&cd", name);
        tracker.a(au.b().a());
    }
}
