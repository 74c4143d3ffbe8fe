/*
 * String constants shared by the senders and readers of extras, so both sides spell each key the
 * same way.
 */
package luma.hevc.heif.image.viewer.converter.util;

/**
 * Keys of intent extras and of the donation flags in the preferences, prefixed with the package.
 */
public class IntentKeys {
    /**
     * The package name of this class, so each key reads <package>.KEY_NAME.
     */
    private static final String PREFIX = IntentKeys.class.getPackage().getName();

    public static final String FRAGMENT_DESCRIPTOR_NAV_KEY = PREFIX + ".FRAGMENT_DESCRIPTOR_NAV_KEY";
    public static final String ARGS_NAV_KEY = PREFIX + ".ARGS_NAV_KEY";
    /**
     * LumaActivityManager always sends true under this key.
     */
    public static final String ARGS_NAV_KEY_WITH_BACK = PREFIX + ".ARGS_NAV_KEY_WITH_BACK";
    /**
     * Set to true by RegularFragment when it opens an image.
     */
    public static final String IS_DIRECTORY_INTENT_KEY = PREFIX + ".IS_DIRECTORY_INTENT_KEY";
    public static final String START_IMAGE_INTENT_KEY = PREFIX + ".START_IMAGE_INTENT_KEY";
    public static final String MINOR_DONATION = PREFIX + ".MINOR_DONATION";
    public static final String MEDIUM_DONATION = PREFIX + ".MEDIUM_DONATION";
    public static final String MAJOR_DONATION = PREFIX + ".MAJOR_DONATION";
}
