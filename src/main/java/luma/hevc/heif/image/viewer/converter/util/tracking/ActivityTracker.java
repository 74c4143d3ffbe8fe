/*
 * Process-wide holder of one weakly held activity, written by BaseActivity and read by
 * LumaActivityManager and FragmentLoader.
 */
package luma.hevc.heif.image.viewer.converter.util.tracking;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * Knows the activity that was last created or resumed; BaseActivity tells it.
 */
public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();

    /**
     * Weak, so a finished activity can still be collected; get() then returns null, as it does
     * before any set.
     */
    private WeakReference<AppCompatActivity> currentActivity = new WeakReference<>(null);

    public static ActivityTracker getInstance() {
        return instance;
    }

    public AppCompatActivity getCurrentActivity() {
        return currentActivity.get();
    }

    public void setCurrentActivity(AppCompatActivity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
