/*
 * Shrinks a bitmap to a fixed 480-pixel width when either side exceeds 512, keeping the aspect
 * ratio; a smaller bitmap is returned as the same object.
 */
package luma.hevc.heif.image.viewer.converter.util;

import android.graphics.Bitmap;

public class BitmapScaler {
    public static final int MAX_IDLE_DIMENSION = 512;
    public static final int TARGET_DIM_SIZE = 480;

    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap resizedBitmap = bitmap;
        if (width > MAX_IDLE_DIMENSION || height > MAX_IDLE_DIMENSION) {
            float aspect = (float)width / height;
            int newWidth = TARGET_DIM_SIZE;
            // Height follows the aspect ratio: a 4000x3000 bitmap has aspect 1.333, so its height
            // becomes round(480 / 1.333) = 360.
            int newHeight = Math.round(newWidth / aspect);
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        }
        return resizedBitmap;
    }
}
