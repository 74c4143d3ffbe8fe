/*
 * Keeps one static number computed from the display metrics.
 */
package luma.hevc.heif.image.viewer.converter.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Remembers the screen size, which bounds the size of decoded full images.
 */
public class DisplayUtils {
    /**
     * Stays 0 until initDisplaySize runs; NativeLibTest shows that a bound of 0 decodes at full
     * size.
     */
    private static int maxDisplaySize;

    public static void initDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080 x 2400 screen gives 2400.
        maxDisplaySize = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The longer side of the screen in pixels.
     */
    public static int getMaxDisplaySize() {
        return maxDisplaySize;
    }
}
