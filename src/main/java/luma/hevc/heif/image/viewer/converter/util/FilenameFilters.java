/*
 * HEIC galleries get HeicFilenameFilter; every other type, null included, gets ImageFileFilter.
 */
package luma.hevc.heif.image.viewer.converter.util;

import java.io.FilenameFilter;

public class FilenameFilters {
    public static FilenameFilter getFilenameFilter(AppPrefs.DirectoryType directoryType) {
        return directoryType == AppPrefs.DirectoryType.HEIC ? new HeicFilenameFilter() : new ImageFileFilter();
    }
}
