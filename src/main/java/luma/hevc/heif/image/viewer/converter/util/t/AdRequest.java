/*
 * Carries one ad placement's context, id and shared AdSettings; load keeps the listener it is
 * given, and both load and isLoaded answer false.
 */
package luma.hevc.heif.image.viewer.converter.util.t;

import android.content.Context;

/**
 * Represents a request for a single ad.
 */
class AdRequest {

    private AdCallback listener;
    private Context context;
    private String placeId;
    private AdSettings config;

    AdRequest(Context context, String placeId, AdSettings config) {
        this.context = context;
        this.placeId = placeId;
        this.config = config;
    }

    public void prepare() {
    }

    public boolean load(AdCallback listener) {
        this.listener = listener;
        isLoaded();
        return false;
    }

    public boolean isLoaded() {
        return false;
    }
}
