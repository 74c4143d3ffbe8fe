/*
 * Checks strings for null or emptiness. isEmpty needs a non-null value, and isNullOrEmpty tests
 * null first so it never reaches isEmpty with null.
 */
package luma.hevc.heif.image.viewer.converter.util;

public class NullChecks {
    public static boolean isEmpty(String value) {
        return value.isEmpty();
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNullOrEmpty(String value) {
        return isNull(value) || isEmpty(value);
    }
}
