/*
 * Puts a BaseFragment into R.id.container of whichever activity ActivityTracker holds, optionally
 * with a fade.
 */
package luma.hevc.heif.image.viewer.converter.util.tracking;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.fragment.BaseFragment;

/**
 * Shows a screen in the container of the current activity.
 */
public class FragmentLoader {
    private static final FragmentLoader instance = new FragmentLoader();

    public static FragmentLoader getInstance() {
        return instance;
    }

    public void load(BaseFragment fragment, Bundle arguments, boolean animated) {
        // Arguments are attached before the transaction, so the fragment has them when it is
        // created.
        fragment.setArguments(arguments);
        FragmentTransaction transaction = ActivityTracker.getInstance().getCurrentActivity()
                .getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (animated) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        // commit runs the swap later on the main thread, and throws IllegalStateException once the
        // activity's state has been saved.
        transaction.commit();
    }
}
