/*
 * Every activity extending this one keeps ActivityTracker current, which LumaActivityManager and
 * FragmentLoader rely on. Each also gets a processLaunchIntent hook that runs after creation.
 */
package luma.hevc.heif.image.viewer.converter.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import luma.hevc.heif.image.viewer.converter.util.tracking.ActivityTracker;

/**
 * Base of the app's activities: tells ActivityTracker which activity is current and hands the
 * launch intent to processLaunchIntent once the activity is created.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        processLaunchIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so returning to an older activity makes it current once more.
        ActivityTracker.getInstance().setCurrentActivity(this);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    protected void processLaunchIntent() {
    }
}
