/*
 * Reads and writes the app's default SharedPreferences, where each key is passed as a string
 * resource id and turned into its text by context.getString. Each getter has a fallback for absent
 * keys, and each setter makes its own editor and commits it synchronously through commitEditor.
 */
package jp.co.evbelio.android.launcher.search.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


    /*
     * get
     */

    public static long getLong(Context context, int key) {
        // An absent key reads as 0.
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, int key, long defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        String resourceKey = getResourceKey(context, key);
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return prefs.getLong(resourceKey, defaultValue);
    }

    public static int getInt(Context context, int key, int defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        String resourceKey = getResourceKey(context, key);
        return prefs.getInt(resourceKey, defaultValue);
    }

    public static boolean getBoolean(Context context, int key) {
        // An absent key reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, int key, boolean defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        String resourceKey = getResourceKey(context, key);
        return prefs.getBoolean(resourceKey, defaultValue);
    }

    public static String getString(Context context, int key) {
        // An absent key reads as null, so callers must handle that.
        return getString(context, key, null);
    }

    public static String getString(Context context, int key, String defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        String resourceKey = getResourceKey(context, key);
        return prefs.getString(resourceKey, defaultValue);
    }


    /*
     * put
     */

    public static void putLong(Context context, int key, long value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String resourceKey = getResourceKey(context, key);
        editor.putLong(resourceKey, value);
        commitEditor(editor);
    }

    public static void putInt(Context context, int key, int value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String resourceKey = getResourceKey(context, key);
        editor.putInt(resourceKey, value);
        commitEditor(editor);
    }

    public static void putBoolean(Context context, int key, boolean value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String resourceKey = getResourceKey(context, key);
        editor.putBoolean(resourceKey, value);
        commitEditor(editor);
    }

    public static void putString(Context context, int key, String value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String resourceKey = getResourceKey(context, key);
        editor.putString(resourceKey, value);
        commitEditor(editor);
    }

    /**
     * commit writes to storage synchronously, and its boolean result is ignored. Only
     * OutOfMemoryError triggers the retry; any other exception from the first commit reaches the
     * caller.
     */
    private static void commitEditor(SharedPreferences.Editor editor) {
        try {
            editor.commit();
        } catch (OutOfMemoryError e) {
            Logger.error("Pref", e);
            // After logging, a GC is requested, the thread waits 10 ms and the commit is tried
            // once more; a second failure of any kind is only logged.
            System.gc();

            try {
                Thread.sleep(10);
                editor.commit();
            } catch (Throwable t) {
                Logger.error("Pref", t);
            }
        }
    }

    /**
     * The stored key is the resource's text and not its id, so changing that string's text makes
     * values saved under the old text unreachable.
     */
    private static String getResourceKey(Context context, int id) {
        return context.getString(id);
    }
}
