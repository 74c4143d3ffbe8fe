package luma.hevc.heif.image.viewer.converter.util;

import java.util.Map;

/**
 * Analytics stand-in: events are only written to the log through Logger; nothing is sent anywhere.
 */
public class SingletonLock {
    private static final SingletonLock instance = new SingletonLock();

    public static SingletonLock getInstance() {
        return instance;
    }

    public void logEvent(String name, Map<String, String> params) {
        Logger.logDebug(SingletonLock.class, name + " " + params);
    }
}
