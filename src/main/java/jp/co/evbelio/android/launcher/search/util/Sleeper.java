package jp.co.evbelio.android.launcher.search.util;

/**
 * An interrupt ends the sleep early and is only logged. The method still returns normally and then
 * requests a GC.
 */
public final class Sleeper {

    public static void sleep(long time) {
        Logger.debug("Sleeper", "time:" + time);
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Logger.error("Sleeper", e);
        }

        System.gc();
    }
}
