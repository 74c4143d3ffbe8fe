/*
 * One shared instance; callers pass an event name and string parameters.
 */
package luma.hevc.heif.image.viewer.converter.util;

import java.util.Map;

/**
 * Analytics stand-in: events are only written to the log through Logger; nothing is sent anywhere.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(String name, Map<String, String> params) {
        // Parameters print as Map.toString, e.g. open {mode=heic}; null params print as null.
        Logger.logDebug(Analytics.class, name + " " + params);
    }
}
