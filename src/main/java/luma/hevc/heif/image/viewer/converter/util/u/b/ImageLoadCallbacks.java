/*
 * A task whose work is a file conversion rather than a view update; the listener only learns which
 * source finished.
 */
package luma.hevc.heif.image.viewer.converter.util.u.b;

import android.os.Handler;

import luma.hevc.heif.image.viewer.converter.HeifImageDecoder;
import luma.hevc.heif.image.viewer.converter.util.ImageFiles;
import luma.hevc.heif.image.viewer.converter.util.ImageListing;

/**
 * Converts a HEIC file to a JPEG in the images directory, then tells the listener on the main
 * thread.
 */
public class ImageLoadCallbacks extends ImageTask {
    private final ImageLoadListener listener;

    public interface ImageLoadListener {
        void onTaskCompleted(String taskKey);
    }

    public ImageLoadCallbacks(String url, ImageLoadListener listener, Handler mainHandler) {
        super(url, mainHandler);
        this.listener = listener;
    }

    @Override
    protected void load() {
        // The JPEG path comes from the images directory and the source path, with the jpg
        // extension.
        String destination = ImageFiles.buildFilePath(ImageListing.getImagesDirectory(), getUrl(), "jpg");
        HeifImageDecoder.convertToDestination(getUrl(), destination);
        // The key is getUrl, the source path the task was made with.
        mainHandler.post(() -> listener.onTaskCompleted(getUrl()));
    }
}
