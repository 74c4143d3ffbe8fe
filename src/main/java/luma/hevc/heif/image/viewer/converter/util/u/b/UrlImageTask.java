/*
 * Thumbnail loader for file paths; NativeLibTest shows a 400 x 200 file giving a 320 x 160
 * thumbnail.
 */
package luma.hevc.heif.image.viewer.converter.util.u.b;

import android.os.Handler;
import android.widget.ImageView;

import luma.hevc.heif.image.viewer.converter.HeifImageDecoder;
import luma.hevc.heif.image.viewer.converter.entity.Image;

/**
 * Puts the thumbnail of a HEIC file into an ImageView.
 */
public class UrlImageTask extends ImageTask {
    private final ImageView imageView;

    public UrlImageTask(String url, ImageView imageView, Handler mainHandler) {
        super(url, mainHandler);
        this.imageView = imageView;
    }

    @Override
    protected void load() {
        final Image image = HeifImageDecoder.loadThumbnail(getUrl());
        // When decoding gives null nothing is posted, and the view keeps what it showed.
        if (image != null) {
            mainHandler.post(() -> imageView.setImageBitmap(image.getBitmap()));
        }
    }
}
