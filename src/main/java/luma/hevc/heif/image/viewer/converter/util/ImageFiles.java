/*
 * File helpers for converted images: building an output path with a new extension, writing a
 * bitmap as a JPEG, asking the media scanner to index a file, and opening a file in an external
 * viewer. Both path builders keep the source's base name and swap only the extension, so saving
 * the same source twice overwrites the earlier result.
 */
package luma.hevc.heif.image.viewer.converter.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;

import luma.hevc.heif.image.viewer.converter.R;

public class ImageFiles {
    /**
     * Creates the root directory as a side effect. getBaseName drops any folders and the last
     * extension, so (/out, IMG_1.heic, png) yields /out/IMG_1.png.
     */
    public static String buildFilePath(String rootPath, String filename, String extension) {
        File image = new File(rootPath);
        image.mkdirs();
        String imageFileName = String.format("%s.%s", org.apache.commons.io.FilenameUtils.getBaseName(filename), extension);
        File imageFile = new File(image, imageFileName);
        return imageFile.getAbsolutePath();
    }

    public static String saveBitmapAsJpeg(Bitmap bitmap, String path, String origFilename) {
        File dstFile = new File(path);
        if (!dstFile.isDirectory()) {
            dstFile.mkdirs();
        }
        String dstFilename = String.format("%s.jpg", org.apache.commons.io.FilenameUtils.getBaseName(origFilename));
        File dstPathName = new File(dstFile, dstFilename);
        Logger.logInfo(ImageFiles.class, String.format("orig: %s, dst: %s", origFilename, dstFilename));
        Logger.logInfo(ImageFiles.class, String.format("root: %s, dst: %s", dstFile.getAbsolutePath(), dstPathName.getAbsolutePath()));
        try {
            // An existing file is deleted before the stream opens, so the new JPEG fully replaces
            // it; the method returns the absolute path, or null if any step throws.
            if (dstPathName.exists()) {
                dstPathName.delete();
            } else {
                dstPathName.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(dstPathName)) {
                // Quality 100 is the highest JPEG setting; the stream is flushed here and then
                // closed by try-with-resources.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (Exception ex) {
            Logger.logError(ImageFiles.class, String.format("Original: %s, Destination %s", origFilename, dstFilename), ex);
            return null;
        }
        return dstPathName.getAbsolutePath();
    }

    public static void addPicToGallery(String mCurrentPhotoPath, Context context) {
        Logger.logDebug("addPicToGallery", "mCurrentPhotoPath=" + mCurrentPhotoPath);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static void viewFile(Context context, String path) {
        Uri src;
        File file = new File(path);
        try {
            // FileProvider throws when the file lies outside its configured paths; the fallback
            // then uses the DocumentFile URI from FileUtils.
            src = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_share_authority), file);
        } catch (Exception ex) {
            DocumentFile documentFile = FileUtils.getDocumentFile(file, false, context);
            src = documentFile.getUri();
        }
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, src);
        // NEW_TASK lets a non-activity context start the viewer, and the grant flags give the
        // viewer read and write access to the URI.
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(viewIntent);
    }
}
