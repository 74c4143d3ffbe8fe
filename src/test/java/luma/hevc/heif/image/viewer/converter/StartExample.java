/*
 * Walks the app's launch path under Robolectric and prints what the first real screen shows. It
 * grants storage, makes the decoder service unbindable, builds the splash activity and advances
 * the main looper past its delay. It then builds whichever activity the splash started, reusing
 * that same intent. Finally it prints the toolbar title, the fragment in the container and a tree
 * of the visible views. The order matters because the gallery class is only known once the splash
 * has started it. Output goes to standard out and nothing is asserted, so a changed screen shows
 * up only in what is printed.
 */
package luma.hevc.heif.image.viewer.converter;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import luma.hevc.heif.image.viewer.converter.service.HeicDecoderService;
import luma.hevc.heif.image.viewer.converter.ui.activity.SplashActivity;


import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the manifest's launcher activity under Robolectric, lets the splash pass and
 * prints what the gallery screen it leads to shows. Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No conversion is running, so the galleries' bindService (without BIND_AUTO_CREATE) finds none.
        application.declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), HeicDecoderService.class));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling for exactly the splash delay runs the delayed start of the next screen; without
        // it getNextStartedActivity returns null and the next line throws a NullPointerException.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY_MILLIS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Launcher SplashActivity opened " + next.getComponent().getShortClassName());

        // The class is loaded by name from the started intent, so whatever screen the splash picks
        // is built without naming it here; the unchecked cast holds only while that screen extends
        // AppCompatActivity.
        @SuppressWarnings("unchecked")
        Class<? extends AppCompatActivity> screen =
                (Class<? extends AppCompatActivity>) Class.forName(next.getComponent().getClassName());
        // Passing the splash's own intent keeps any extras it put there, which the gallery may
        // read in onCreate.
        AppCompatActivity gallery = Robolectric.buildActivity(screen, next).setup().get();
        // Idling lets pending fragment transactions commit; before that findFragmentById can
        // return null.
        shadowOf(gallery.getMainLooper()).idle();
        Fragment fragment = gallery.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("Title: " + ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Screen: " + fragment.getClass().getSimpleName());
        print(gallery.findViewById(android.R.id.content), "  ");
    }

    /** Prints the shown views, with their text where they have one. */
    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree, so children of an
        // invisible container never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            // Depth first, each level indented two more spaces than its parent, so the printed
            // tree mirrors the hierarchy.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
