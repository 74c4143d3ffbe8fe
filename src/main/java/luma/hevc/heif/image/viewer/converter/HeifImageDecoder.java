/*
 * Turns image files into bitmaps and converted files, trying Java decoding first and native-lib
 * code second. The Java path checks the leading bytes, samples with BitmapFactory, rotates by EXIF
 * orientation and wraps the bitmap, with optional Exif data, in an Image. When it yields null,
 * loadThumbnail and decodeWithProgress fall back to native decoders. The native conversions write
 * into an "img" folder in the app cache, cleared or created first, and moveCacheFiles then moves
 * that folder's files next to the destination. Methods touching resources or the cache read the
 * Context from AppContextHolder, which must be set first.
 */
package luma.hevc.heif.image.viewer.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.exifinterface.media.ExifInterface;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

import luma.hevc.heif.image.viewer.converter.entity.Exif;
import luma.hevc.heif.image.viewer.converter.entity.Image;
import luma.hevc.heif.image.viewer.converter.util.AppContextHolder;
import luma.hevc.heif.image.viewer.converter.util.DecodingProgressListener;
import luma.hevc.heif.image.viewer.converter.util.FileUtils;
import luma.hevc.heif.image.viewer.converter.util.ImageFiles;
import luma.hevc.heif.image.viewer.converter.util.Logger;

import org.apache.commons.io.FilenameUtils;

public class HeifImageDecoder {

    static {
        // Runs once when the class is initialised, before any static method here, so the native
        // methods below can bind to native-lib.
        System.loadLibrary("native-lib");
    }

    /**
     * Reads up to eight bytes but tests only the first three; a file shorter than three bytes
     * leaves zeros in the array and cannot match. A missing or unreadable file is printed and
     * reported as not JPEG, and the stream is closed in finally however the try ends.
     */
    private static boolean isJpegFile(String path) {
        FileInputStream fin = null;
        boolean jpeg = false;

        try {
            byte[] headerArray = new byte[8];

            fin = new FileInputStream(path);
            fin.read(headerArray, 0, 8);

            byte[] element = new byte[4];
            element[0] = 0; // pad the first three header bytes to a big-endian int
            element[1] = headerArray[0];
            element[2] = headerArray[1];
            element[3] = headerArray[2];
            ByteBuffer header = ByteBuffer.wrap(element);
            int headerElement = header.getInt();

            // 0x00FFD8FF matches only when the bytes read are FF, D8, FF in that order.
            if (headerElement == 0x00FFD8FF) {
                jpeg = true;
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return jpeg;
    }

    /**
     * Same read-and-close pattern as isJpegFile, but all eight leading bytes are read as one
     * big-endian long; failures to open or read are printed and leave the result false.
     */
    private static boolean isHeifContainer(String path) {
        FileInputStream fin = null;
        boolean containered = false;

        try {
            byte[] headerArray = new byte[8];

            fin = new FileInputStream(path);
            fin.read(headerArray, 0, 8);

            ByteBuffer header = ByteBuffer.wrap(headerArray);
            long headerElement = header.getLong();
            long nullElement = ByteBuffer.wrap(new byte[]{}).getLong();

            if (headerElement == nullElement) {
                containered = true;
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return containered;
    }

    //------------------------------------   Bitmap processing   ------------------------------------------
    public static Image loadThumbnail(String path) {
        // Tries the Java decoder at a 320-pixel bound without EXIF data, then the native thumbnail
        // decoder. An exception from the native call is printed and null is returned, so callers
        // must handle a null Image.
        Image image = decodeFileWithExif(path, 320, true);
        if (image == null) {
            try {
                image = decodeImageThumbnail(path, 320);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return image;
    }

    /**
     * The resulting Image carries no Exif, only the 320-bounded bitmap.
     */
    public static Image fromResource(int resId) {
        return new Image(null, drawableToBitmap(resId, 320));
    }

    /**
     * Renders a resource through VectorDrawableCompat into a new ARGB_8888 bitmap; a
     * BitmapDrawable result is returned as is, without scaling. Below Lollipop the drawable is
     * first wrapped and mutated through DrawableCompat.
     */
    public static Bitmap drawableToBitmap(final int resId, int maxWidthHeight) {
        Drawable drawable = VectorDrawableCompat.create(AppContextHolder.getAppContext().getResources(), resId, null);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int inSampleSize = 1;
        if (maxWidthHeight > 0) {
            // Picks a power-of-two divisor; a bound of zero or less keeps full size. Integer
            // division counts a shape as elongated only at 2:1 or more (1999x1000 gives 1).
            // Elongated shapes halve while either side would still exceed the bound after another
            // halving, so the long side governs. Others stop once either side would reach the
            // bound. With bound 320, 1000x1000 stops at 2, giving 500x500, and 2000x500 runs to 4,
            // giving 500x125.
            if (intrinsicWidth / intrinsicHeight >= 2 || intrinsicHeight / intrinsicWidth >= 2) {
                while (intrinsicWidth / inSampleSize / 2 > maxWidthHeight || intrinsicHeight / inSampleSize / 2 > maxWidthHeight)
                    inSampleSize *= 2;
            } else {
                while (intrinsicWidth / inSampleSize / 2 > maxWidthHeight && intrinsicHeight / inSampleSize / 2 > maxWidthHeight)
                    inSampleSize *= 2;
            }
        }
        intrinsicWidth /= inSampleSize;
        intrinsicHeight /= inSampleSize;
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Bounds match the canvas so the drawable is scaled into the reduced bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Routes src by content. A JPEG is copied straight to dst. A file passing isHeifContainer is
     * decoded at full size (-1 disables sampling), saved as JPEG in the cache folder, copied to
     * dst and passed to ImageFiles.addPicToGallery. Anything else goes to native convertToJpeg.
     * Outcomes are only logged; nothing is returned.
     */
    public static void convertToDestination(String src, String dst) {
        File cacheDir = AppContextHolder.getAppContext().getCacheDir();

        String dirname = FilenameUtils.getName(dst);
        String tmpImgFullDirName = FilenameUtils.concat(cacheDir.getAbsolutePath(), "img");
        String convertedFilePath = FilenameUtils.concat(tmpImgFullDirName, dirname);

        // The folder is emptied first because moveCacheFiles moves every file it holds, so
        // leftovers from an earlier run would also land beside dst.
        File tmp = new File(tmpImgFullDirName);
        if (tmp.exists()) {
            clearDirectory(tmp);
        } else {
            tmp.mkdirs();
        }

        File dstFile = new File(dst);

        if (isJpegFile(src)) {
            FileUtils.copyFile(new File(src), dstFile, AppContextHolder.getAppContext());
        } else if (isHeifContainer(src)) {
            Image bitmap = decodeFileWithExif(src, -1, false);
            if (bitmap != null) {
                String addr = ImageFiles.saveBitmapAsJpeg(bitmap.getBitmap(), tmpImgFullDirName, src);
                if (addr != null) {
                    FileUtils.copyFile(new File(addr), dstFile, AppContextHolder.getAppContext());
                    ImageFiles.addPicToGallery(dstFile.getAbsolutePath(), AppContextHolder.getAppContext());
                }
            }
            // Recycled once the JPEG is written, so this bitmap must not be used after this point.
            if (bitmap != null)
                bitmap.getBitmap().recycle();
        } else {
            // Short-circuit: files are moved only after the native conversion succeeds, and either
            // failure logs the not-converted message.
            if (convertToJpeg(src, convertedFilePath) && moveCacheFiles(tmp, dst)) {
                Logger.logError(HeifImageDecoder.class, String.format("File converted successfully from: %s", src));
            } else {
                Logger.logError(HeifImageDecoder.class, String.format("File not converted from: %s", src));
            }
        }
    }

    /**
     * Java decoding path shared by thumbnails, full views and conversion. maxWidthHeight of zero
     * or less disables sampling, and thumb skips readExif so exif stays null. Any exception in the
     * try resets bitmap to null and null is returned, which callers take as the signal to use
     * native decoding.
     */
    private static Image decodeFileWithExif(String path, int maxWidthHeight, boolean thumb) {
        FileInputStream fin = null;
        Bitmap bitmap = null;
        Exif exif = null;

        try {
            byte[] headerArray = new byte[8];

            fin = new FileInputStream(path);
            fin.read(headerArray, 0, 8);

            byte[] element = new byte[4];
            element[0] = 0; // pad the first three header bytes to a big-endian int
            element[1] = headerArray[0];
            element[2] = headerArray[1];
            element[3] = headerArray[2];
            ByteBuffer header = ByteBuffer.wrap(element);
            int headerElement = header.getInt();

            ByteBuffer headerByte = ByteBuffer.wrap(headerArray);
            long headerLong = headerByte.getLong();
            long nullLong = ByteBuffer.wrap(new byte[]{}).getLong();

            ByteBuffer headerFullInt = ByteBuffer.wrap(new byte[]{0, headerArray[0], headerArray[1], headerArray[2]});
            int headerFullIntege = headerFullInt.getInt();
            ByteBuffer nullbuffer = ByteBuffer.wrap(new byte[]{});
            int nullInt = nullbuffer.getInt();

            // When none of the header tests match, bitmap stays null and null is returned without
            // decoding.
            if (headerElement == 0x00FFD8FF || headerLong == nullLong || headerFullIntege == nullInt) {
                //region ------------- exif ------------------------
                int orientation = 0;
                // Orientation stays 0 if ExifInterface fails; a readable file without the tag
                // yields ORIENTATION_NORMAL.
                try {
                    ExifInterface exifInterface = new ExifInterface(path);
                    orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (Throwable ignored) {
                    // keep the default orientation
                }

                if (!thumb)
                    exif = readExif(path);
                //endregion

                //region ------------ bitmap processing -----------
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass decodes only dimensions into outWidth and outHeight; the
                // sample-size rule below is the same as in drawableToBitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                int inSampleSize = 1;
                if (maxWidthHeight > 0) {
                    if (options.outWidth / options.outHeight >= 2 || options.outHeight / options.outWidth >= 2) {
                        while (options.outWidth / inSampleSize / 2 > maxWidthHeight || options.outHeight / inSampleSize / 2 > maxWidthHeight)
                            inSampleSize *= 2;
                    } else {
                        while (options.outWidth / inSampleSize / 2 > maxWidthHeight && options.outHeight / inSampleSize / 2 > maxWidthHeight)
                            inSampleSize *= 2;
                    }
                }

                // A fresh Options object drops inJustDecodeBounds, so this pass returns pixels.
                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = inSampleSize;
                bitmap = BitmapFactory.decodeFile(path, options);

                // createBitmap applies this matrix below, so for 90 or 270 degrees the result has
                // width and height swapped. Orientation 0 from a failed EXIF read leaves the
                // matrix as identity.
                int rotation = getRotationDegrees(orientation);
                Matrix matrix = new Matrix();
                if (orientation != 0) {
                    matrix.preRotate(rotation);
                }
                //endregion

                if (bitmap != null)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
            bitmap = null;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        if (bitmap == null)
            return null;

        return new Image(exif, bitmap);
    }


    /**
     * Deletes only the direct entries of a directory, so a non-empty subfolder stays, since
     * File.delete fails on it. A path that is not a directory is deleted itself.
     */
    private static void clearDirectory(File tmp) {
        if (tmp.isDirectory()) {
            File[] files = tmp.listFiles();
            for (File file : files) {
                file.delete();
            }
        } else {
            tmp.delete();
        }
    }

    /**
     * Tries the Java decoder with EXIF data first; only on null does the native decoder run, so
     * the progress listener is used only on that path.
     */
    public static Image decodeWithProgress(String path, DecodingProgressListener listener, int maxWidthHeight) {
        Image image = decodeFileWithExif(path, maxWidthHeight, false);
        Logger.logDebug("Recognize Size", String.format("", maxWidthHeight));
        if (image == null)
            image = decodeImage(path, maxWidthHeight, listener);

        return image;
    }

    /**
     * Returns true only when native convertToHeic succeeds and moveCacheFiles moves every cached
     * file to dst's folder. It uses the same cache folder as convertToDestination, so overlapping
     * calls would clear or move each other's files.
     */
    public static boolean convertToHeicFile(String src, String dst) {
        File cacheDir = AppContextHolder.getAppContext().getCacheDir();

        String dirname = FilenameUtils.getName(dst);
        String tmpImgFullDirName = FilenameUtils.concat(cacheDir.getAbsolutePath(), "img");
        String convertedFilePath = FilenameUtils.concat(tmpImgFullDirName, dirname);

        File tmp = new File(tmpImgFullDirName);
        if (tmp.exists()) {
            clearDirectory(tmp);
        } else {
            tmp.mkdirs();
        }

        boolean converted = convertToHeic(src, convertedFilePath);

        if (!converted) {
            return false;
        } else {
            if (moveCacheFiles(tmp, dst)) {
                Logger.logError(HeifImageDecoder.class, String.format("File converted successfully from: %s", src));
            } else {
                Logger.logError(HeifImageDecoder.class, String.format("File not converted from: %s", src));
                return false;
            }

            return true;
        }
    }

    /**
     * Moves each file in tmp into the directory part of dst, keeping the file's own name: with tmp
     * holding photo.jpg and dst /storage/out/photo.jpg, the target is /storage/out/photo.jpg. A
     * failed move is logged and the loop continues, so the result is false if any move fails. A
     * null listing returns false and an empty folder returns true.
     */
    private static boolean moveCacheFiles(File tmp, String dst) {
        File[] files = tmp.listFiles();
        if (files != null) {
            boolean moved = true;
            for (File file : files) {
                String tmpDir = tmp.getAbsolutePath();
                Logger.logError(HeifImageDecoder.class, "cache: " + tmpDir + " dst: " + dst);
                String dstFilePath = FilenameUtils.concat(FilenameUtils.getFullPath(dst), FilenameUtils.getName(file.getAbsolutePath()));
                if (!FileUtils.moveFile(file, new File(dstFilePath))) {
                    Logger.logError(HeifImageDecoder.class, String.format("Can not move from: %s to: %s", file.getAbsolutePath(), dstFilePath));
                    moved = false;
                }
            }

            return moved;
        } else {
            return false;
        }
    }

    // maps an EXIF orientation value to rotation degrees
    private static int getRotationDegrees(final int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        // Flip and transpose values and unknown codes fall through to 0, so such images get no
        // rotation.
        return 0;
    }


    //---------------------------------------- Native -----------------------------------------------
    //region ---------------- Native ---------------
    public static native Image decodeImageThumbnail(String path, int size);

    /**
     * Implemented in native-lib; the boolean results are checked by the convert methods before
     * cache files are moved.
     */
    private static native boolean convertToJpeg(String src, String dst);
    private static native boolean convertToHeic(String src, String dst);

    /**
     * Reached only as decodeWithProgress's fallback, with the listener passed through.
     */
    private static native Image decodeImage(String src, int size, DecodingProgressListener listener);

    /**
     * Called by decodeFileWithExif only for non-thumbnail decodes.
     */
    public static native Exif readExif(String path);

    //endregion

}
