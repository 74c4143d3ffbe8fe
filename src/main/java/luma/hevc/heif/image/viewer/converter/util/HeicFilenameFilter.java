/*
 * Decides on the name alone and ignores the directory: photo.HEIF passes, heic.jpg does not.
 */
package luma.hevc.heif.image.viewer.converter.util;

import java.io.File;
import java.io.FilenameFilter;

public class HeicFilenameFilter implements FilenameFilter {
    @Override
    public boolean accept(File directory, String name) {
        // Case-insensitive: accepts names ending in .heic or .heif.
        return name.matches("(?i).*\\.(heic|heif)$");
    }
}
