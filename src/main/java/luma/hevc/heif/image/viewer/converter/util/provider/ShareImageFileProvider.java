package luma.hevc.heif.image.viewer.converter.util.provider;

import androidx.core.content.FileProvider;

/**
 * File provider for sharing images.
 */
public class ShareImageFileProvider extends FileProvider {
}
