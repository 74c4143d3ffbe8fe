package luma.hevc.heif.image.viewer.converter.util.t;

/**
 * Callback for ad events.
 */
public abstract class AdCallback {

    public abstract void onAdFailed();

    /**
     * The default does nothing, unlike onAdFailed, which subclasses must implement.
     */
    public void onAdLoaded() {
    }
}
