/*
 * Writes debug lines only while silent is false, and always writes errors to the error log. Each
 * line is prefixed with the caller's short class name, method and line number, read from the
 * current stack trace.
 */
package jp.co.evbelio.android.launcher.search.util;

import android.util.Log;

public final class Logger {

    // true suppresses debug output
    private static boolean silent = true;


    public static long getElapsedTime(String tag, String message) {
        return 0;
    }

    public static long getElapsedTime(String tag, String message, long prev) {
        return 0;
    }

    private static String getCallerTag() {
        return getCallerTag(5);
    }

    private static String getCallerTag(int index) {
        StackTraceElement[] stackTraceElements = Thread.currentThread()
                .getStackTrace();

        String tag = null;

        if (stackTraceElements != null && stackTraceElements.length > index) {
            StackTraceElement stackTrace = stackTraceElements[index];

            if (stackTrace != null) {
                String className = stackTrace.getClassName();

                int classNameIndex = className.lastIndexOf(".");

                if (classNameIndex != -1)
                    className = className.substring(classNameIndex + 1);

                String methodName = stackTrace.getMethodName();
                int lineNumber = stackTrace.getLineNumber();

                tag = className + "." + methodName + "[" + lineNumber + "] ";
            }
        }

        return tag;
    }

    public static void debug(String tag) {
        if (silent)
            return;

        Log.d(tag, getCallerTag());
    }

    public static void debug(String tag, Object object) {
        if (silent)
            return;

        Log.d(tag, getCallerTag() + object);
    }

    /**
     * The stack trace is printed only when debug output is on, but Log.e runs in every case.
     */
    public static void error(String tag, Throwable e) {
        if (!silent)
            e.printStackTrace();

        Log.e(tag, getCallerTag() + " " + e.toString());
    }
}
