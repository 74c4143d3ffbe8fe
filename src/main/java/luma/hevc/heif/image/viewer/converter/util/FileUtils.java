/*
 * Thin wrappers over commons-io that turn an IOException into a logged error and a false result.
 */
package luma.hevc.heif.image.viewer.converter.util;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;

/**
 * Copies and moves files, replacing what is at the destination.
 */
public class FileUtils {

    public static boolean copyFile(File src, File dst, Context context) {
        try {
            // An existing dst is overwritten.
            org.apache.commons.io.FileUtils.copyFile(src, dst);
            return true;
        } catch (IOException ex) {
            Logger.logError(FileUtils.class, "Can not copy " + src, ex);
            return false;
        }
    }

    public static boolean moveFile(File src, File dst) {
        try {
            // commons-io moveFile refuses an existing destination, so it is deleted first; if that
            // delete fails, the move throws and false comes back.
            if (dst.exists()) {
                dst.delete();
            }
            org.apache.commons.io.FileUtils.moveFile(src, dst);
            return true;
        } catch (IOException ex) {
            Logger.logError(FileUtils.class, "Can not move " + src, ex);
            return false;
        }
    }

    public static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        // Wraps the path in a DocumentFile that works on the file system directly.
        return DocumentFile.fromFile(file);
    }
}
