/*
 * Locates and lists image files on disk. The listImages overloads go from directory type to stored
 * path to File. They return absolute paths of the names that the type's FilenameFilter accepts.
 * They return an empty list when the path is unset, missing or not a directory, or when nothing
 * matches.
 */
package luma.hevc.heif.image.viewer.converter.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import luma.hevc.heif.image.viewer.converter.R;

public class ImageListing {

    /**
     * Uses the saved export directory only if it still exists. Otherwise it builds external
     * storage root + separator + app name, without creating that directory.
     */
    public static String getImagesDirectory() {
        String directoryPath = AppPrefs.getExportDirectory();
        if (directoryPath != null && new File(directoryPath).exists()) {
            return directoryPath;
        }
        Context context = AppContextHolder.getAppContext();
        directoryPath = String.format("%s%s%s",
                Environment.getExternalStorageDirectory().toString(),
                File.separator,
                context.getString(R.string.app_name));
        return directoryPath;
    }

    public static void saveDirectory(String directory, AppPrefs.DirectoryType directoryType) {
        AppPrefs.setDirectoryPath(directory, directoryType);
    }

    public static List<String> listImages(AppPrefs.DirectoryType directoryType) {
        return listImages(AppPrefs.getDirectoryPath(directoryType), directoryType);
    }

    public static List<String> listImages(String directoryPath, AppPrefs.DirectoryType directoryType) {
        List<String> files = null;
        if (directoryPath != null) {
            File directory = new File(directoryPath);
            files = listImages(directory, directoryType);
        } else {
            files = new ArrayList<>();
        }
        return files;
    }

    public static List<String> listImages(File directory, AppPrefs.DirectoryType directoryType) {
        if (directory.exists() && directory.isDirectory()) {
            FilenameFilter filter = FilenameFilters.getFilenameFilter(directoryType);
            String[] filePaths = directory.list(filter);
            // list returns null on an I/O error. The list from Arrays.asList is fixed-size and
            // backed by the array, while the empty results are ordinary ArrayLists.
            if (filePaths != null && filePaths.length > 0) {
                for (int i = 0; i < filePaths.length; ++i) {
                    filePaths[i] = String.format("%s%s%s", directory.getAbsolutePath(), File.separator, filePaths[i]);
                }
                return Arrays.asList(filePaths);
            }
        }
        return new ArrayList<String>();
    }
}
