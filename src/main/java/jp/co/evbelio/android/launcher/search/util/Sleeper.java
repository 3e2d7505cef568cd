package jp.co.evbelio.android.launcher.search.util;

/**
 * An interrupt ends the sleep early, is logged and stays set for the caller. The method still
 * returns normally and then requests a GC.
 */
public final class Sleeper {

    public static void sleep(long time) {
        Logger.debug("Sleeper", "time:" + time);
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Logger.error("Sleeper", e);
            Thread.currentThread().interrupt();
        }

        System.gc();
    }
}
