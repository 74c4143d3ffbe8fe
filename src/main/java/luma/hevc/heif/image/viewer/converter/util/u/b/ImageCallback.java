/*
 * Implemented by callers of UrlImageWithCallbackTask, which calls it even when decoding gave null.
 */
package luma.hevc.heif.image.viewer.converter.util.u.b;

import luma.hevc.heif.image.viewer.converter.entity.Image;

/**
 * Told on the main thread when a full image has been decoded; image is null when it failed.
 */
public interface ImageCallback {
    void onImageLoaded(Image image, String filePath);
}
