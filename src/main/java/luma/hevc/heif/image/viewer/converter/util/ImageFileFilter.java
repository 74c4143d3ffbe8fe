/*
 * Accepts file names ending in .jpg, .jpeg, .gif, .bmp, .png or .webp in any letter case; the
 * directory argument is ignored.
 */
package luma.hevc.heif.image.viewer.converter.util;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File directory, String name) {
        if (name.matches("(?i).*\\.((jpe?g)|(gif)|(bmp)|(png)|(webp))$")) {
            return true;
        }
        return false;
    }
}
