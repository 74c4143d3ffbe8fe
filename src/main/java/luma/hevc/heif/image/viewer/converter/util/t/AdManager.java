/*
 * Keeps one shared set of ad placements (splash, open, exit, banner, interstitial) and two native
 * ad loaders, all built over a single AdSettings. init must run before any other instance method,
 * because it creates the settings object and every request that the prepare, show, consent and
 * tracking calls use. Each show goes through showAd, except the splash and native paths. showAd
 * needs a loaded request and no recorded purchase, and it reads a counter kept in AppPrefs so that
 * only one in five eligible calls actually shows an ad. refreshAdsState reads the purchase flag
 * again after it changes.
 */
package luma.hevc.heif.image.viewer.converter.util.t;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.adapter.ImageSelectionAdapter;
import luma.hevc.heif.image.viewer.converter.util.AppContextHolder;
import luma.hevc.heif.image.viewer.converter.util.AppPrefs;
import luma.hevc.heif.image.viewer.converter.util.Logger;

public final class AdManager {

    private static volatile AdManager instance;

    private AdSettings config;
    private Context context;

    private AdRequest splashAd;
    private AdRequest openAd;
    private AdRequest exitAd;
    private AdRequest bannerAd;
    private AdRequest interstitialAd;
    private NativeAdLoader nativeAdLoader;
    private NativeAdLoader nativeAdLoaderExtra;

    /**
     * Set from AppPrefs.hasAnyPurchase in init and refreshAdsState; when true, every show path
     * returns false without touching the request.
     */
    private boolean adsRemoved = false;

    private AdManager() {
    }

    public static AdManager getInstance() {
        // The check and the creation both run under the class lock, so only one instance is ever
        // built.
        synchronized (AdManager.class) {
            if (instance == null) {
                synchronized (AdManager.class) {
                    instance = new AdManager();
                }
            }
            return instance;
        }
    }

    public boolean showInterstitial(AdCallback callback) {
        return showAd(interstitialAd, callback);
    }

    /**
     * Needs init first; it prepares every placement except splash, which is started on its own
     * through prepareSplash.
     */
    public void prepareAll() {
        openAd.prepare();
        exitAd.prepare();
        bannerAd.prepare();
        interstitialAd.prepare();
        nativeAdLoader.load();
        nativeAdLoaderExtra.load();
    }

    public void prepareSplash() {
        splashAd.prepare();
    }

    public boolean showBanner(AdCallback callback) {
        return showAd(bannerAd, callback);
    }

    private void initColors() {
        Context context = AppContextHolder.getAppContext();

        int white = ContextCompat.getColor(context, R.color.gnt_white);
        int white2 = ContextCompat.getColor(context, R.color.gnt_white);
        int white3 = ContextCompat.getColor(context, R.color.gnt_white);
        int white4 = ContextCompat.getColor(context, R.color.gnt_white);

        new ColorDrawable(ContextCompat.getColor(context, R.color.bg_dark_black));
        new ColorDrawable(ContextCompat.getColor(context, R.color.bg_medium_black));
    }

    public void init(Context context) {

        String appId = context.getString(R.string.admob_app_id);

        this.context = context;
        // The purchase state is read once here, so after a purchase changes, call refreshAdsState
        // before later shows.
        this.adsRemoved = AppPrefs.hasAnyPurchase();

        this.config = new AdSettings();
        // Must come after config is assigned, because setTracked writes through config; every init
        // resets tracking to false.
        this.setTracked(false);

        // All seven requests and loaders get the same config instance, so later setConsented or
        // setTracked calls reach every placement.
        this.splashAd = new AdRequest(this.context, "YOUR_SPLASH_AD_UNIT_ID", config);
        this.openAd = new AdRequest(this.context, "YOUR_OPEN_AD_UNIT_ID", config);
        this.exitAd = new AdRequest(this.context, "YOUR_EXIT_AD_UNIT_ID", config);
        this.bannerAd = new AdRequest(this.context, "YOUR_BANNER_AD_UNIT_ID", config);
        this.interstitialAd = new AdRequest(this.context, "YOUR_INTERSTITIAL_AD_UNIT_ID", config);
        this.nativeAdLoader = new NativeAdLoader(this.context, "YOUR_NATIVE_AD_UNIT_ID", config);
        this.nativeAdLoaderExtra = new NativeAdLoader(this.context, "YOUR_NATIVE_EXTRA_AD_UNIT_ID", config);

        initColors();

        AppPrefs.markFirstStartDone();
    }

    public void setConsented(boolean v) {
        this.config.setConsented(v);
    }

    public boolean showSplash(AdCallback callback) {
        // Splash does not use the impression counter in showAd: it only needs a loaded request and
        // no purchase, and its result is whatever load returns.
        return splashAd.isLoaded() && !adsRemoved && splashAd.load(callback);
    }

    public boolean showOpenAd(AdCallback callback) {
        return showAd(openAd, callback);
    }

    public boolean showExitAd(AdCallback callback) {
        return showAd(exitAd, callback);
    }

    private boolean showAd(AdRequest request, AdCallback callback) {

        // The count is read before it is incremented, so the first eligible call sees 0.
        int count = AppPrefs.getAdImpressionsCount();

        if (request.isLoaded() && !adsRemoved) {

            Logger.logDebug(AdManager.class, String.format("Ad count: %d", count));

            // Only loaded requests with ads not removed advance the count; unloaded requests and
            // purchased users leave it unchanged.
            AppPrefs.incrementAdImpressionsCount();

            // Example: counts 0 and 5 show the ad, while counts 1 through 4 log a skip and fall
            // through to return false.
            if (count % 5 == 0) { // do not show every ad

                return request.load(callback);
            } else {
                String message = String.format("Skip ad count: %d", count);
                Logger.logDebug(AdManager.class, message);
            }
        }

        return false;
    }

    public void refreshAdsState() {
        this.adsRemoved = AppPrefs.hasAnyPurchase();
    }

    public void setTracked(boolean value) {
        config.setTracked(value);
    }

    /**
     * Only the main native loader gets this callback. If that loader already holds its maximum
     * number of ads, setCallback calls onAdLoaded at once and the adapter receives the loader's
     * own list.
     */
    public void loadNativeAd(final ImageSelectionAdapter adapter) {

        AdCallback callback = new AdCallback() {
            @Override
            public void onAdLoaded() {

                adapter.addNativeAds(nativeAdLoader.getLoadedAds());
            }

            @Override
            public void onAdFailed() {
            }
        };

        nativeAdLoader.setCallback(callback);
    }
}
