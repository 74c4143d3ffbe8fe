/*
 * Builds one intent per navigation, carrying the Destination, its arguments and a back flag. The
 * intent is started from the tracked activity, or from the application context when none is
 * tracked.
 */
package luma.hevc.heif.image.viewer.converter.util.tracking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import luma.hevc.heif.image.viewer.converter.util.AppContextHolder;
import luma.hevc.heif.image.viewer.converter.util.IntentKeys;
import luma.hevc.heif.image.viewer.converter.util.routing.Destination;

/**
 * Starts the activity that hosts a Destination, telling it which screen to show.
 */
public class LumaActivityManager {
    private static final LumaActivityManager instance = new LumaActivityManager();

    public static LumaActivityManager getInstance() {
        return instance;
    }

    public AppCompatActivity getCurrentActivity() {
        return ActivityTracker.getInstance().getCurrentActivity();
    }

    public void navigate(Destination destination, Bundle bundle) {
        // Animated unless the three-argument form says otherwise.
        navigate(destination, bundle, true);
    }

    public void navigate(Destination destination, Bundle bundle, boolean animated) {
        AppCompatActivity activity = getCurrentActivity();
        // With no tracked activity, the application context from AppContextHolder starts the
        // activity.
        Context context = activity != null ? activity : AppContextHolder.getAppContext();
        Intent intent = new Intent(context, destination.getActivityClass());
        intent.putExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY, destination);
        intent.putExtra(IntentKeys.ARGS_NAV_KEY, bundle);
        intent.putExtra(IntentKeys.ARGS_NAV_KEY_WITH_BACK, true);
        if (activity == null) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (activity != null && !animated) {
            // A zero transition right after startActivity suppresses the animation; without an
            // activity this step is skipped, so animated has no effect.
            activity.overridePendingTransition(0, 0);
        }
    }
}
