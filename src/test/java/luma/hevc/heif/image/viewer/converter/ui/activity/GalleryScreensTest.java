/*
 * Walks from the splash screen into the bottom-bar activity and checks both galleries. Picking a
 * folder fills the grid and the saved directory, thumbnails load, clicks open the viewer, and an
 * empty folder or missing permissions show their errors. Switching tabs stops the decoder service
 * and is remembered for the next start, and the gallery menu opens app info and the format link.
 * start() and pickFolder() are the shared path. setUp keeps the ShadowApplication that
 * deviceReady() returns, which is used to deny permissions and to read started services and
 * bindings.
 */
package luma.hevc.heif.image.viewer.converter.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.ViewImageActivity;
import luma.hevc.heif.image.viewer.converter.fragment.RegularFragment;
import luma.hevc.heif.image.viewer.converter.fragment.HeicFragment;
import luma.hevc.heif.image.viewer.converter.service.BaseConversionService;
import luma.hevc.heif.image.viewer.converter.service.HeicDecoderService;
import luma.hevc.heif.image.viewer.converter.util.AppPrefs;
import luma.hevc.heif.image.viewer.converter.util.IntentKeys;
import luma.hevc.heif.image.viewer.converter.util.routing.Destination;

import static luma.hevc.heif.image.viewer.converter.TestFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, the two galleries and the gallery menu. */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {
    private ShadowApplication application;

    @Before
    public void setUp() {
        application = deviceReady();
    }

    /** The launcher's splash leads to the bottom-bar activity. */
    private NavigationActionBarBottomBarActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the looper clock forward by SPLASH_DELAY_MILLIS so the delayed navigation
        // runs; after that the splash must be finishing and must have started the bottom-bar
        // activity.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY_MILLIS));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationActionBarBottomBarActivity.class.getName(), next.getComponent().getClassName());
        NavigationActionBarBottomBarActivity activity =
                Robolectric.buildActivity(NavigationActionBarBottomBarActivity.class, next).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(NavigationActionBarBottomBarActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Picks a folder through the gallery's folder button and the picker's answer. */
    private static void pickFolder(Activity activity, File folder) {
        // The folder button opens the picker in mode 2. The test answers with the folder and the
        // same mode, then idles so the gallery can list it.
        activity.findViewById(R.id.shared_fab_pick_folder_fab).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("EXTRA_SELECTION_MODE_KEY", 0));
        Intent result = new Intent().putExtra("RESULT_PATH_EXTRA_KEY", folder.getPath())
                .putExtra("EXTRA_SELECTION_MODE_KEY", 2);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheHeicGallery() {
        NavigationActionBarBottomBarActivity activity = start();
        assertTrue(shown(activity) instanceof HeicFragment);
        assertEquals(R.id.bottom_navigation_convert_from_action,
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void heicGalleryListsAPickedFolderWithThumbnails() throws Exception {
        File folder = folder("heic-gallery");
        heic(folder, "one.heic", 64, 48);
        heic(folder, "two.HEIF", 64, 48);
        jpeg(folder, "other.jpg", 8, 8);
        NavigationActionBarBottomBarActivity activity = start();
        pickFolder(activity, folder);

        RecyclerView grid = activity.findViewById(R.id.fragment_gallery_recycler_view);
        // one.heic and two.HEIF are both listed, so the extension match ignores case, while
        // other.jpg is not. Two images plus the one extra item give 3, and the folder is saved as
        // the HEIC directory.
        assertEquals(2 + 1, grid.getAdapter().getItemCount());
        assertEquals(folder.getAbsolutePath(), AppPrefs.getDirectoryPath(AppPrefs.DirectoryType.HEIC));
        // Thumbnails load asynchronously, so every poll redoes the layout and waits until the
        // first holder's image view has a drawable.
        waitFor(() -> {
            grid.measure(0, 0);
            grid.layout(0, 0, 1000, 1000);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(0);
            return holder != null && ((ImageView) holder.itemView.findViewById(
                    R.id.recycler_item_image_thumbnail_image_view)).getDrawable() != null;
        });

        // a click opens the viewer on the folder, at the clicked image
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        // Clicking position 1 opens the viewer on the whole folder, at start index 1, with the
        // format heic.
        assertTrue(viewer.getBooleanExtra(IntentKeys.IS_DIRECTORY_INTENT_KEY, false));
        assertEquals(1, viewer.getIntExtra(IntentKeys.START_IMAGE_INTENT_KEY, -1));
        assertEquals("heic", viewer.getStringExtra("img_format"));
    }

    @Test
    public void anEmptyFolderShowsItsError() {
        NavigationActionBarBottomBarActivity activity = start();
        // An empty folder shows the empty-directory toast and no HEIC directory is saved, so the
        // preference stays null.
        pickFolder(activity, folder("empty"));
        assertEquals(activity.getString(R.string.gallery_fragment_the_directory_is_empty_error),
                ShadowToast.getTextOfLatestToast());
        assertNull(AppPrefs.getDirectoryPath(AppPrefs.DirectoryType.HEIC));
    }

    @Test
    public void withoutStoragePermissionTheGrantViewsShow() {
        application.denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationActionBarBottomBarActivity activity = start();
        // READ_EXTERNAL_STORAGE must be the first permission requested. The test feeds two denials
        // for request code 1 straight to the fragment.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);

        shown(activity).onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After the denial, the grant button is visible and the shared button is invisible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_gallery_grant_permissions_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.shared_fab).getVisibility());
    }

    @Test
    public void regularTabListsImagesWithThumbnailsStopsTheOtherServiceAndIsRemembered() throws Exception {
        File folder = folder("regular");
        jpeg(folder, "a.jpg", 40, 30);
        picture(folder, "b.PNG", "png", 30, 40);
        webp(folder, "c.webp");
        // d.heic and e.txt are empty files that the regular gallery must not list, which leaves
        // three images plus the one extra item.
        assertTrue(new File(folder, "d.heic").createNewFile());
        assertTrue(new File(folder, "e.txt").createNewFile());
        NavigationActionBarBottomBarActivity activity = start();
        Fragment heicGallery = shown(activity);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.bottom_navigation_convert_to_action);
        shadowOf(activity.getMainLooper()).idle();

        assertTrue(shown(activity) instanceof RegularFragment);
        // the HEIC gallery let go of its binding to the service, which never ran
        assertFalse(application.getBoundServiceConnections().contains(heicGallery));
        // Switching tabs sends STOP_ACTION to HeicDecoderService and saves GALLERY_REGULAR's code
        // as the fragment id, which the next start() reads back.
        Intent stop = application.getNextStartedService();
        assertEquals(HeicDecoderService.class.getName(), stop.getComponent().getClassName());
        assertEquals(BaseConversionService.STOP_ACTION, stop.getAction());
        assertEquals(Destination.GALLERY_REGULAR.getCode(), AppPrefs.getFragmentId());

        pickFolder(activity, folder);
        RecyclerView grid = activity.findViewById(R.id.fragment_gallery_recycler_view);
        assertEquals(3 + 1, grid.getAdapter().getItemCount());
        ImageView[] thumbnails = new ImageView[3];
        waitFor(() -> {
            // Picasso hands its results over in batches after a short delay of the host's clock
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (int i = 0; i < thumbnails.length; i++) {
                RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
                thumbnails[i] = holder.itemView.findViewById(R.id.recycler_item_image_thumbnail_image_view);
                // Returning false as soon as any of the three lacks a BitmapDrawable makes waitFor
                // poll again.
                if (!(thumbnails[i].getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
        for (ImageView thumbnail : thumbnails) {
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // Each bitmap must be as wide as its view, with RED at (1, 1) and BLUE two pixels in
            // from the bottom-right corner.
            assertEquals(thumbnail.getWidth(), bitmap.getWidth());
            assertColour(RED, bitmap.getPixel(1, 1));
            assertColour(BLUE, bitmap.getPixel(bitmap.getWidth() - 2, bitmap.getHeight() - 2));
        }

        // the connectivity notice's OK hides it, also on the next visit
        View notice = activity.findViewById(R.id.fragment_gallery_connectivity_view);
        assertEquals(View.VISIBLE, notice.getVisibility());
        activity.findViewById(R.id.fragment_gallery_connectivity_view_ok_button).performClick();
        // OK hides the connectivity notice with GONE rather than INVISIBLE, so it no longer takes
        // space.
        assertEquals(View.GONE, notice.getVisibility());

        // the next start opens the regular gallery again, without the notice
        NavigationActionBarBottomBarActivity again = start();
        assertTrue(shown(again) instanceof RegularFragment);
        assertEquals(View.GONE, again.findViewById(R.id.fragment_gallery_connectivity_view).getVisibility());
        assertEquals(R.id.bottom_navigation_convert_to_action,
                ((BottomNavigationView) again.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void galleryMenuOpensAppInfoAndTheFormatLink() {
        NavigationActionBarBottomBarActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.fragment_gallery_menu_item_info);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), info.getComponent().getClassName());
        AppInfoActivity infoActivity = Robolectric.buildActivity(AppInfoActivity.class, info).setup().get();
        String text = ((TextView) infoActivity.findViewById(R.id.activity_app_info_text_view)).getText().toString();
        // The info text must contain the app name and the literal 1.0; the assert message prints
        // the whole text on failure.
        assertTrue(text, text.contains(infoActivity.getString(R.string.app_name)) && text.contains("1.0"));
        // The home item finishes the info activity.
        shadowOf(infoActivity).clickMenuItem(android.R.id.home);
        assertTrue(infoActivity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.fragment_gallery_about_format);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The format menu item opens a fixed URI with ACTION_VIEW.
        assertEquals(Uri.parse("https://fileinfo.com/extension/heic"), link.getData());
    }
}
