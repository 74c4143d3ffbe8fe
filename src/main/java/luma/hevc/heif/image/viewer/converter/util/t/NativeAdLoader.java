package luma.hevc.heif.image.viewer.converter.util.t;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * A class that represents a native ad loader
 */
class NativeAdLoader {

    /**
     * Shared by all loaders: setCallback fires right away only once this many ads are held.
     */
    private static int maxAds = 5;
    private AdCallback callback;
    private ArrayList loadedAds = new ArrayList<>();
    private Context context;
    private String placeId;
    private AdSettings config;

    NativeAdLoader(Context context, String placeId, AdSettings config) {
        this.context = context;
        this.placeId = placeId;
        this.config = config;
    }

    void load() {
        startLoading();
    }

    /**
     * Returns the list held by this loader itself, so later additions show up for callers.
     */
    ArrayList getLoadedAds() {
        return loadedAds;
    }

    void startLoading() {
        Log.d("Native ads", "Start loading");
    }

    /**
     * Sets the callback and notifies it right away if enough ads are already loaded.
     */
    public void setCallback(AdCallback callback) {

        this.callback = callback;
        if (loadedAds.size() >= maxAds) {
            this.callback.onAdLoaded();
        }
    }
}
