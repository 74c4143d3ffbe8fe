/*
 * Waits SPLASH_DELAY_MILLIS, then navigates to the Destination whose code AppPrefs holds and
 * finishes itself.
 */
package luma.hevc.heif.image.viewer.converter.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import luma.hevc.heif.image.viewer.converter.util.AppPrefs;
import luma.hevc.heif.image.viewer.converter.util.routing.Destination;
import luma.hevc.heif.image.viewer.converter.util.routing.Navigator;

/**
 * The launcher: after a short delay opens the gallery last chosen and finishes.
 */
public class SplashActivity extends BaseActivity {
    public static final int SPLASH_DELAY_MILLIS = 1500;

    /**
     * Bound to the main looper, so openGallery runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable openGallery = () -> {
        Navigator.navigate(Destination.fromCode(AppPrefs.getFragmentId()), null);
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.postDelayed(openGallery, SPLASH_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable means that leaving during the 1.5 s delay starts no
        // navigation after this activity is gone.
        handler.removeCallbacks(openGallery);
        super.onDestroy();
    }
}
