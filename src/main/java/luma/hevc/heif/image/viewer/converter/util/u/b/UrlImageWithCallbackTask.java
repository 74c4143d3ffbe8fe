/*
 * Decodes off the main thread, then does the view update and the callback together in one posted
 * runnable.
 */
package luma.hevc.heif.image.viewer.converter.util.u.b;

import android.os.Handler;
import android.widget.ImageView;

import luma.hevc.heif.image.viewer.converter.HeifImageDecoder;
import luma.hevc.heif.image.viewer.converter.entity.Image;
import luma.hevc.heif.image.viewer.converter.util.DisplayUtils;

/**
 * Decodes a full image no larger than the screen into an ImageView and tells the callback.
 */
public class UrlImageWithCallbackTask extends ImageTask {
    private final ImageView imageView;
    private final ImageCallback callback;

    public UrlImageWithCallbackTask(String url, ImageView imageView, Handler mainHandler, ImageCallback callback) {
        super(url, mainHandler);
        this.imageView = imageView;
        this.callback = callback;
    }

    @Override
    protected void load() {
        final Image image = HeifImageDecoder.decodeWithProgress(getUrl(),
                (path, loaded, total) -> false, DisplayUtils.getMaxDisplaySize());
        mainHandler.post(() -> {
            if (image != null) {
                imageView.setImageBitmap(image.getBitmap());
            }
            // Called on failure too, with null, so the caller can react; the view is then left as
            // it was.
            callback.onImageLoaded(image, getUrl());
        });
    }
}
