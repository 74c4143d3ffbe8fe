/*
 * Static slot for the application Context, read by code that has no activity at hand.
 */
package luma.hevc.heif.image.viewer.converter.util;

import android.content.Context;

/**
 * Holds the application context, set once by the application at start.
 */
public class AppContextHolder {
    private static Context appContext;

    public static Context getAppContext() {
        // null until setAppContext has run.
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
