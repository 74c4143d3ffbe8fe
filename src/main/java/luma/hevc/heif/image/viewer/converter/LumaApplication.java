/*
 * Sets up the app at process start. onCreate enables vector drawables from resources, stores the
 * Context in AppContextHolder, records the display size, starts ad preparation and finally calls
 * the native initialiser. The static block loads native-lib before any instance exists, so
 * initNative can bind.
 */
package luma.hevc.heif.image.viewer.converter;

import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.multidex.MultiDexApplication;

import luma.hevc.heif.image.viewer.converter.ui.activity.SplashActivity;
import luma.hevc.heif.image.viewer.converter.util.DisplayUtils;
import luma.hevc.heif.image.viewer.converter.util.AppContextHolder;
import luma.hevc.heif.image.viewer.converter.util.t.AdManager;

public class LumaApplication extends MultiDexApplication {

    static {
        System.loadLibrary("native-lib");
    }

    private native void initNative(boolean isRelease);

    private void initSplash() {
        // The splash ad is prepared at once and the rest after half the splash delay, posted
        // through a Handler on the main thread's looper, since onCreate runs there.
        AdManager adManager = AdManager.getInstance();
        adManager.init(this);
        adManager.prepareSplash();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adManager.prepareAll();
            }
        }, SplashActivity.SPLASH_DELAY_MILLIS / 2);
    }

    private void initLibraries() {
        DisplayUtils.initDisplaySize(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Set before initLibraries and initSplash, so any code they reach that reads
        // AppContextHolder finds the application.
        AppContextHolder.setAppContext(this);

        setUpStub();
        initLibraries();
        initSplash();
        initNative(false);
    }

    private void setUpStub() {
    }
}
