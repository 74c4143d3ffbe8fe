/*
 * Decodes the resource on the thread that runs the task, then hands the bitmap to the main
 * handler.
 */
package luma.hevc.heif.image.viewer.converter.util.u.b;

import android.os.Handler;
import android.widget.ImageView;

import luma.hevc.heif.image.viewer.converter.HeifImageDecoder;
import luma.hevc.heif.image.viewer.converter.entity.Image;
import luma.hevc.heif.image.viewer.converter.util.ResourceUtil;

/**
 * Puts a drawable resource, drawn to a bitmap, into an ImageView.
 */
public class ResourceImageTask extends ImageTask {
    private final int resourceId;
    private final ImageView imageView;

    public ResourceImageTask(int resourceId, ImageView imageView, Handler mainHandler) {
        // The resource Uri from ResourceUtil serves as the url, so getUrl has a value for resource
        // tasks as it does for file tasks.
        super(ResourceUtil.getResourceUri(resourceId), mainHandler);
        this.resourceId = resourceId;
        this.imageView = imageView;
    }

    @Override
    protected void load() {
        final Image image = HeifImageDecoder.fromResource(resourceId);
        // Views may only be touched on the main thread.
        mainHandler.post(() -> imageView.setImageBitmap(image.getBitmap()));
    }
}
