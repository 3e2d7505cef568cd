/*
 * Sends one screen-view hit through EasyTracker, with the screen name prefixed by the app's
 * package; for example, "Search" in package "com.example" is sent as "com.example.Search" in the
 * "&cd" field.
 */
package jp.co.evbelio.android.launcher.search.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AnalyticsTracker {

    public static void sendScreenView(Context context, String name) {

        EasyTracker tracker = EasyTracker.getInstance(context);

        String packageName = context.getPackageName();

        name = packageName + "." + name;

        Logger.debug("Tracker", "screen name:" + name);

        tracker.set("&cd", name);
        tracker.send(MapBuilder.createAppView().build());
    }
}
