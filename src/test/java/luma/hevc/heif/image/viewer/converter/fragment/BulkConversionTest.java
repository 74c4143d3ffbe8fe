/*
 * Drives whole bulk conversions under Robolectric. A gallery opened on a saved folder enters
 * selection mode and selects every image. It then asks the file picker for an export folder, and
 * the service start it emits is run to completion, after which the tests read the exported files
 * back to check sizes and pixels. selectAllAndConvert and runService are the shared path for the
 * first two tests. The progress test binds a gallery to an already running decoder, holds the
 * image loader's worker so the run cannot finish early, and follows the progress screen, the
 * results list and the finished notification. AppPrefs is state shared by every step.
 */
package luma.hevc.heif.image.viewer.converter.fragment;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import luma.hevc.heif.image.viewer.converter.HeifImageDecoder;
import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.ViewImageActivity;
import luma.hevc.heif.image.viewer.converter.adapter.ImageSelectionAdapter;
import luma.hevc.heif.image.viewer.converter.service.BaseConversionService;
import luma.hevc.heif.image.viewer.converter.service.HeicDecoderService;
import luma.hevc.heif.image.viewer.converter.service.HeicEncoderService;
import luma.hevc.heif.image.viewer.converter.ui.activity.FilePickerActivity;
import luma.hevc.heif.image.viewer.converter.ui.activity.NavigationActionBarActivity;
import luma.hevc.heif.image.viewer.converter.ui.activity.NavigationActionBarBottomBarActivity;
import luma.hevc.heif.image.viewer.converter.util.AppPrefs;
import luma.hevc.heif.image.viewer.converter.util.ImageListing;
import luma.hevc.heif.image.viewer.converter.util.IntentKeys;
import luma.hevc.heif.image.viewer.converter.util.routing.Destination;
import luma.hevc.heif.image.viewer.converter.util.u.ImageLoader;

import static luma.hevc.heif.image.viewer.converter.TestFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bulk conversions from the galleries' selection mode through the services, the progress screen,
 * the results screen and the finished notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkConversionTest {

    /**
     * Writes the destination to AppPrefs and also passes it as the navigation extra, so the
     * bottom-bar activity opens that gallery whichever of the two it reads. Idling the main looper
     * lets posted fragment work finish before the caller touches any view.
     */
    private static NavigationActionBarBottomBarActivity gallery(Destination destination) {
        AppPrefs.setFragmentId(destination);
        Intent intent = new Intent(app(), NavigationActionBarBottomBarActivity.class)
                .putExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY, destination);
        NavigationActionBarBottomBarActivity activity =
                Robolectric.buildActivity(NavigationActionBarBottomBarActivity.class, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static void menu(GalleryFragment fragment, int itemId) {
        // performIdentifierAction returns false when no handler takes the id, so this assert fails
        // the test on a menu item the action mode does not handle, instead of silently doing
        // nothing.
        assertTrue(fragment.actionMode.getMenu().performIdentifierAction(itemId, 0));
    }

    /**
     * Selects every image in selection mode, converts to the export folder and returns the service
     * start the gallery asked for.
     */
    private static Intent selectAllAndConvert(NavigationActionBarBottomBarActivity activity, File export) {
        GalleryFragment fragment = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Entering selection mode through the options menu is what creates fragment.actionMode;
        // every later menu() call dereferences it and would throw without this step.
        shadowOf(activity).clickMenuItem(R.id.fragment_gallery_menu_select_item);
        assertNotNull(fragment.actionMode);
        RecyclerView grid = activity.findViewById(R.id.fragment_gallery_recycler_view);
        ImageSelectionAdapter adapter = (ImageSelectionAdapter) grid.getAdapter();

        // A RecyclerView has no view holders until it is measured and laid out. Laying it out in
        // 1000 by 1000 makes position 0 exist, so findViewHolderForAdapterPosition does not return
        // null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        // One click in selection mode toggles one image, so the count is 1. Deselect-all must
        // bring it back to 0 before select-all is tried, so both menu items are exercised in turn.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, adapter.getSelectedCount());
        menu(fragment, R.id.fragment_gallery_context_menu_deselect_all_item);
        assertEquals(0, adapter.getSelectedCount());
        menu(fragment, R.id.fragment_gallery_context_menu_select_all_item);
        // Once every image is selected, the select-all item is hidden; that hidden item is the
        // test's proof that select-all took effect.
        assertFalse(fragment.actionMode.getMenu().findItem(R.id.fragment_gallery_context_menu_select_all_item).isVisible());

        menu(fragment, R.id.fragment_gallery_context_menu_convert_item);
        // Convert opens the file picker for the destination folder. The test answers it directly
        // with receiveResult instead of running the picker, passing the export path and mode 3,
        // which is the mode the picker returns when a folder is chosen with its select button.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_PATH_EXTRA_KEY", export.getPath()).putExtra("EXTRA_SELECTION_MODE_KEY", 3));
        // Handling that result ends the action mode, stores the path as the export directory, and
        // starts the conversion service, which is then taken from the application's queue of
        // started services.
        assertNull("selection mode ends", fragment.actionMode);
        assertEquals(export.getPath(), AppPrefs.getExportDirectory());
        return shadowOf(app()).getNextStartedService();
    }

    /**
     * Checks that the intent targets the expected service and carries DECODE_IMAGES_ACTION, which
     * the encoder is started with as well. It then creates the service and delivers the intent
     * once with start id 1. waitFor polls until getState reports COMPLETED, so the caller only
     * reads output once every file is written.
     */
    private static <T extends BaseConversionService> T runService(Class<T> type, Intent start) throws Exception {
        assertEquals(type.getName(), start.getComponent().getClassName());
        assertEquals(BaseConversionService.DECODE_IMAGES_ACTION, start.getAction());
        ServiceController<T> controller = Robolectric.buildService(type, start).create();
        T service = controller.get();
        controller.startCommand(0, 1);
        waitFor(() -> service.getState() == BaseConversionService.ServiceState.COMPLETED);
        return service;
    }

    @Test
    public void bulkHeicToJpeg() throws Exception {
        deviceReady();
        File folder = folder("bulk-heic");
        heic(folder, "one.heic", 40, 30);
        heic(folder, "two.heic", 30, 40);
        ImageListing.saveDirectory(folder.getAbsolutePath(), AppPrefs.DirectoryType.HEIC);
        File export = folder("bulk-heic-out");

        Intent start = selectAllAndConvert(gallery(Destination.GALLERY_HEIC), export);
        // The saved folder holds two HEIC files, so exactly two paths must reach the service in
        // the start intent.
        assertEquals(2, start.getStringArrayExtra(BaseConversionService.IMAGE_PATHS_EXTRA_KEY).length);
        runService(HeicDecoderService.class, start);
        // Output is read back with the JVM's ImageIO rather than the app's own decoder. one.heic,
        // made at 40 by 30, must become one.jpg of width 40 whose pixel at (35, 15) matches BLUE.
        // two.heic, made at 30 by 40, must keep its height of 40.
        java.awt.image.BufferedImage one = javax.imageio.ImageIO.read(new File(export, "one.jpg"));
        assertEquals(40, one.getWidth());
        assertColour(BLUE, one.getRGB(35, 15));
        assertEquals(40, javax.imageio.ImageIO.read(new File(export, "two.jpg")).getHeight());
    }

    @Test
    public void bulkJpegToHeic() throws Exception {
        deviceReady();
        File folder = folder("bulk-jpeg");
        jpeg(folder, "a.jpg", 40, 30);
        jpeg(folder, "b.jpeg", 30, 40);
        // c.JPG checks an upper-case extension, and the png, gif, bmp and webp files check that
        // the regular gallery lists those formats too. All seven convert, each with its extension
        // replaced, so b.jpeg becomes b.heic and c.JPG becomes c.heic.
        jpeg(folder, "c.JPG", 16, 16);
        picture(folder, "d.png", "png", 32, 20);
        picture(folder, "e.gif", "gif", 20, 32);
        picture(folder, "f.bmp", "bmp", 24, 12);
        webp(folder, "g.webp");
        ImageListing.saveDirectory(folder.getAbsolutePath(), AppPrefs.DirectoryType.REGULAR);
        File export = folder("bulk-jpeg-out");

        Intent start = selectAllAndConvert(gallery(Destination.GALLERY_REGULAR), export);
        assertEquals(HeicEncoderService.class.getName(), start.getComponent().getClassName());
        runService(HeicEncoderService.class, start);
        assertEquals(Arrays.asList("a.heic", "b.heic", "c.heic", "d.heic", "e.heic", "f.heic", "g.heic"),
                sorted(export.list()));
        // Expected width and height per letter from a to g, in that order. The last pair is the
        // webp's 120 by 120, since webp() is called without a size.
        int[][] sizes = {{40, 30}, {30, 40}, {16, 16}, {32, 20}, {20, 32}, {24, 12}, {120, 120}};
        for (int i = 0; i < sizes.length; i++) {
            // 'a' + i rebuilds each name, so index 0 is a.heic and index 6 is g.heic; the rows of
            // sizes must stay in letter order. Each file is decoded as a thumbnail, whose bitmap
            // must keep the source dimensions.
            File heic = new File(export, (char) ('a' + i) + ".heic");
            Bitmap bitmap = HeifImageDecoder.loadThumbnail(heic.getPath()).getBitmap();
            assertEquals(heic.getName(), sizes[i][0], bitmap.getWidth());
            assertEquals(heic.getName(), sizes[i][1], bitmap.getHeight());
        }
    }

    private static java.util.List<String> sorted(String[] names) {
        // Sorts the array in place and wraps that same array. The comparison above therefore does
        // not depend on the order File.list returns, which is not fixed.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** Keeps the image loader's one worker busy until released, so that conversions wait for it. */
    private static CountDownLatch occupyImageLoaderWorker() throws ReflectiveOperationException {
        // Reads the private executor field by reflection, so renaming it makes this throw
        // NoSuchFieldException. The submitted task blocks on the latch, and work queued behind it
        // waits until the caller counts the latch down.
        Field executor = ImageLoader.class.getDeclaredField("executor");
        executor.setAccessible(true);
        CountDownLatch busy = new CountDownLatch(1);
        ((Executor) executor.get(ImageLoader.getInstance())).execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so an interrupt during the wait is not lost to the
                // executor's thread.
                Thread.currentThread().interrupt();
            }
        });
        return busy;
    }

    @Test
    public void progressScreenFollowsTheServiceToCompleteAndShowsTheResults() throws Exception {
        File folder = folder("progress");
        String[] sources = {heic(folder, "p1.heic", 24, 24).getPath(), heic(folder, "p2.heic", 24, 24).getPath()};
        File export = folder("progress-out");
        AppPrefs.setExportDirectory(export.getPath());
        Intent start = new Intent(BaseConversionService.DECODE_IMAGES_ACTION, null, app(), HeicDecoderService.class)
                .putExtra(BaseConversionService.IMAGE_PATHS_EXTRA_KEY, sources);
        ServiceController<HeicDecoderService> controller = Robolectric.buildService(HeicDecoderService.class, start).create();
        HeicDecoderService service = controller.get();
        deviceReady(service);

        // the gallery, connected to the running service, opens the progress screen
        AppPrefs.setFragmentId(Destination.GALLERY_HEIC);
        ActivityController<NavigationActionBarBottomBarActivity> galleryController = Robolectric.buildActivity(
                NavigationActionBarBottomBarActivity.class, new Intent(app(), NavigationActionBarBottomBarActivity.class)
                        .putExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY, Destination.GALLERY_HEIC)).setup();
        NavigationActionBarBottomBarActivity gallery = galleryController.get();
        shadowOf(gallery.getMainLooper()).idle();
        // The worker is occupied before startCommand, so the conversion cannot complete before the
        // gallery connects and the progress screen is built. It is released only by countDown,
        // after the progress screen is up.
        CountDownLatch workerBusy = occupyImageLoaderWorker();
        controller.startCommand(0, 1);
        GalleryFragment fragment = (GalleryFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.container);
        // Delivers the connection directly with the service's own binder instead of waiting for
        // the platform to bind. With the service running, the gallery starts the progress
        // destination, read back as the next started activity.
        fragment.onServiceConnected(new ComponentName(app(), HeicDecoderService.class), service.onBind(start));
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Destination.CONVERSION_PROGRESS, next.getSerializableExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY));

        // as on a device: the gallery pauses, the progress screen comes up and binds, then the gallery stops
        galleryController.pause();
        NavigationActionBarActivity progress = Robolectric.buildActivity(NavigationActionBarActivity.class, next).setup().get();
        shadowOf(progress.getMainLooper()).idle();
        galleryController.stop();
        // Releasing the worker only after the progress screen is bound means that screen sees the
        // run finish. Completion is then judged from the UI: the done button shows, the complete
        // text is set and the progress view is invisible.
        workerBusy.countDown();
        waitFor(() -> progress.findViewById(R.id.fragment_conversion_progress_done_button).getVisibility() == View.VISIBLE);
        assertEquals(progress.getString(R.string.fragment_conversion_progress_conversion_complete_text),
                ((android.widget.TextView) progress.findViewById(R.id.fragment_conversion_progress_complete_text_view)).getText());
        assertEquals(View.INVISIBLE, progress.findViewById(R.id.fragment_conversion_progress_progress_view).getVisibility());
        // The finished run must also release the latest wake lock.
        assertFalse("the finished conversion lets the wake lock go",
                org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        // The last foreground notification is kept here, because its content intent is tested
        // after the service has stopped itself.
        Notification finished = shadowOf(service).getLastForegroundNotification();

        // show results: the converted files in the same activity
        progress.findViewById(R.id.fragment_conversion_progress_show_results_button).performClick();
        shadowOf(progress.getMainLooper()).idle();
        assertTrue(progress.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConversionResultFragment);
        RecyclerView results = progress.findViewById(R.id.fragment_conversion_result_recycler_view);
        // The results list has one item more than the converted files, so two sources give three
        // items.
        assertEquals(sources.length + 1, results.getAdapter().getItemCount());
        results.measure(0, 0);
        results.layout(0, 0, 1000, 1000);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(progress).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Clicking a converted file sends ACTION_VIEW with a content URI rather than a file path.
        assertEquals("content", view.getData().getScheme());

        // close leaves and stops the service
        shadowOf(progress).clickMenuItem(R.id.fragment_conversion_result_close_menu_item);
        assertTrue(progress.isFinishing());
        // The close menu item both finishes the activity and makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // the finished notification leads back to the progress screen
        Intent reopen = shadowOf(finished.contentIntent).getSavedIntent();
        // The notification's intent carries FINISHED_ACTION. Launching the bottom-bar activity
        // with it forwards to the progress destination, and the args bundle carries
        // HeicDecoderService as the service class so the screen knows which service to follow.
        assertEquals(BaseConversionService.FINISHED_ACTION, reopen.getAction());
        NavigationActionBarBottomBarActivity fromNotification =
                Robolectric.buildActivity(NavigationActionBarBottomBarActivity.class, reopen).setup().get();
        Intent reopened = shadowOf(fromNotification).getNextStartedActivity();
        assertEquals(Destination.CONVERSION_PROGRESS, reopened.getSerializableExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY));
        assertEquals(HeicDecoderService.class, reopened.getBundleExtra(IntentKeys.ARGS_NAV_KEY)
                .getSerializable(ConversionProgressFragment.SERVICE_CLASS_KEY));
    }

    @Test
    public void resultsOfTheEncoderOpenInTheViewer() throws Exception {
        deviceReady();
        File export = folder("results-heic");
        // The export folder is filled directly with two HEIC files, so no conversion runs. The
        // results screen reads them from the export directory set two lines below.
        heic(export, "r1.heic", 16, 16);
        heic(export, "r2.heic", 16, 16);
        AppPrefs.setExportDirectory(export.getPath());
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable(ConversionResultFragment.SERVICE_CLASS_KEY, HeicEncoderService.class);
        Intent intent = new Intent(app(), NavigationActionBarActivity.class)
                .putExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY, Destination.fromCode(Destination.CONVERSION_RESULT.getCode()))
                .putExtra(IntentKeys.ARGS_NAV_KEY, args);
        NavigationActionBarActivity activity = Robolectric.buildActivity(NavigationActionBarActivity.class, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        RecyclerView results = activity.findViewById(R.id.fragment_conversion_result_recycler_view);
        // Two files give three items, the same one-extra rule as after a real conversion.
        assertEquals(2 + 1, results.getAdapter().getItemCount());
        results.measure(0, 0);
        results.layout(0, 0, 1000, 1000);
        // Clicking position 1 must start the viewer with start index 1, so the position reaches
        // START_IMAGE_INTENT_KEY unchanged.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra(IntentKeys.START_IMAGE_INTENT_KEY, -1));

        // On the results screen, back finishes the activity at once, with no confirmation dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
