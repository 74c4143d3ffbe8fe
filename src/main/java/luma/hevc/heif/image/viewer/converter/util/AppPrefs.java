/*
 * Reads and writes the app's settings in one private SharedPreferences file named after the
 * package. It stores directory paths for HEIC and regular images, an export directory, a screen
 * code, a writability-check URI, an ad impression counter with a first-start flag, a
 * connectivity-hidden flag and donation flags. Every getter returns a fixed default when its key
 * is absent. Every setter writes one key and calls commit, so the value is on disk when the call
 * returns. All access goes through getPreferences, which takes its context from AppContextHolder.
 */
package luma.hevc.heif.image.viewer.converter.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import luma.hevc.heif.image.viewer.converter.util.routing.Destination;

public class AppPrefs {

    /**
     * Each key is prefixed with this class's package name, giving for example
     * luma.hevc.heif.image.viewer.converter.util.IMAGES_DIRECTORY_KEY, so renaming the package or
     * a suffix makes earlier saved values unreachable.
     */
    private static String imagesDirectoryKey = String.format("%s.IMAGES_DIRECTORY_KEY", AppPrefs.class.getPackage().getName());
    private static String regularDirectoryKey = String.format("%s.IMAGES_REGULAR_DIRECTORY_KEY", AppPrefs.class.getPackage().getName());
    private static String exportDirectoryKey = String.format("%s.IMAGES_EXPORT_DIRECTORY_KEY", AppPrefs.class.getPackage().getName());
    private static String adImpressionsCountKey = String.format("%s.AD_IMPRESSIONS_COUNT_KEY", AppPrefs.class.getPackage().getName());
    private static String adIsFirstStartKey = String.format("%s.AD_IS_FIRST_START_KEY", AppPrefs.class.getPackage().getName());
    private static String fragmentIdKey = String.format("%s.FRAGMENT_ID", AppPrefs.class.getPackage().getName());

    private static String writabilityVerificationUriKey = String.format("%s.WRITABILITY_VERIFICATION_URI", AppPrefs.class.getPackage().getName());

    private static String connectivityHiddenKey = String.format("%s.CONNECTIVITY_HIDDEN", AppPrefs.class.getPackage().getName());

    /**
     * Selects which stored directory key is used: HEIC maps to the images key, and any other
     * value, here REGULAR, maps to the regular key.
     */
    public enum DirectoryType implements Serializable {
        HEIC,
        REGULAR
    }

    public static String getDirectoryPath(DirectoryType directoryType) {
        SharedPreferences prefs = AppPrefs.getPreferences();
        String directoryKey = directoryType == DirectoryType.HEIC ? imagesDirectoryKey : regularDirectoryKey;
        return prefs.getString(directoryKey, null);
    }

    /**
     * Opens the file in MODE_PRIVATE with the package name as its file name; each call fetches the
     * preferences again rather than caching them.
     */
    public static SharedPreferences getPreferences() {
        Context context = AppContextHolder.getAppContext();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getExportDirectory() {
        return getPreferences().getString(exportDirectoryKey, null);
    }

    /**
     * Returns 1 when nothing was saved yet; otherwise the stored value is whatever
     * Destination.getCode returned in setFragmentId.
     */
    public static int getFragmentId() {
        return getPreferences().getInt(fragmentIdKey, 1);
    }

    public static String getWritabilityVerificationUri() {
        return getPreferences().getString(writabilityVerificationUriKey, null);
    }

    /**
     * Reads and then writes in two separate steps, each with its own commit; an absent counter
     * reads as 0, so the first call stores 1.
     */
    public static void incrementAdImpressionsCount() {
        int adImpressionsCount = getAdImpressionsCount();
        setAdImpressionsCount(adImpressionsCount + 1);
    }

    /**
     * The donation flags are keyed by IntentKeys constants, not by this class's prefixed keys; an
     * absent flag counts as false, so true means at least one flag was stored as true.
     */
    public static boolean hasAnyPurchase() {
        SharedPreferences prefs = AppPrefs.getPreferences();
        boolean hasPurchase = prefs.getBoolean(IntentKeys.MINOR_DONATION, false) ||
                prefs.getBoolean(IntentKeys.MEDIUM_DONATION, false) ||
                prefs.getBoolean(IntentKeys.MAJOR_DONATION, false);
        return hasPurchase;
    }

    public static boolean isConnectivityHidden() {
        SharedPreferences prefs = AppPrefs.getPreferences();
        return prefs.getBoolean(connectivityHiddenKey, false);
    }

    public static void markFirstStartDone() {
        SharedPreferences prefs = getPreferences();
        // An absent flag reads as true, so only the first call seeds the counter with 3; later
        // calls just rewrite false and leave the count alone.
        boolean wasFirstStart = prefs.getBoolean(adIsFirstStartKey, true);
        if (wasFirstStart) {
            int adImpressionsCount = 3;
            setAdImpressionsCount(adImpressionsCount);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(adIsFirstStartKey, false);
        editor.commit();
    }

    public static void setDirectoryPath(String path, DirectoryType directoryType) {
        SharedPreferences.Editor editor = AppPrefs.getPreferences().edit();
        String directoryKey = directoryType == DirectoryType.HEIC ? imagesDirectoryKey : regularDirectoryKey;
        editor.putString(directoryKey, path);
        editor.commit();
    }

    public static void setWritabilityVerificationUri(String path) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(writabilityVerificationUriKey, path);
        editor.commit();
    }

    public static void setExportDirectory(String directoryPath) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(exportDirectoryKey, directoryPath);
        editor.commit();
    }

    public static int getAdImpressionsCount() {
        SharedPreferences prefs = getPreferences();
        return prefs.getInt(adImpressionsCountKey, 0);
    }

    public static void setAdImpressionsCount(int count) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(adImpressionsCountKey, count);
        editor.commit();
    }

    public static void setFragmentId(Destination destination) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(fragmentIdKey, destination.getCode());
        editor.commit();
    }

    public static void setConnectivityHidden(boolean value) {
        SharedPreferences.Editor editor = AppPrefs.getPreferences().edit();
        editor.putBoolean(connectivityHiddenKey, value);
        editor.commit();
    }
}
