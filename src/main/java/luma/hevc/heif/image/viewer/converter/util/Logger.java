/*
 * Thin logging facade whose public overloads map to android.util.Log priority constants and all
 * converge on the four-argument private log. Overloads that take a Class use its simple name as
 * the tag, for example ImageFiles. Only the Throwable overloads pass an exception; the others pass
 * null.
 */
package luma.hevc.heif.image.viewer.converter.util;

import android.util.Log;

public class Logger {
    public static void logDebug(String tag, String message) {
        Logger.log(Log.DEBUG, tag, message);
    }
    public static void logDebug(Class clazz, String message) {
        Logger.logDebug(clazz.getSimpleName(), message);
    }
    public static void logInfo(Class clazz, String message) {
        Logger.log(Log.INFO, clazz.getSimpleName(), message);
    }
    public static void logWarning(String tag, String message) {
        Logger.log(Log.WARN, tag, message);
    }
    public static void logError(String tag, String message, Throwable ex) {
        Logger.log(Log.ERROR, tag, message, ex);
    }
    public static void logError(String tag, String message) {
        Logger.log(Log.ERROR, tag, message);
    }
    public static void logError(Class clazz, String message) { Logger.logError(clazz.getSimpleName(), message); }
    public static void logError(Class clazz, String message, Throwable ex) {
        Logger.logError(clazz.getSimpleName(), message, ex);
    }
    public static void logAssert(String tag, String message) { Logger.log(Log.ASSERT, tag, message); }
    public static void logAssert(Class clazz, String message) {
        Logger.logAssert(clazz.getSimpleName(), message);
    }

    private static void log(int priority, String tag, String message) {
        log(priority, tag, message, null);
    }
    /**
     * Every public method ends here, so output added in this one body applies to all log calls.
     */
    private static void log(int priority, String tag, String message, Throwable ex) {
        // Logging output is disabled in this build.
    }
}
