/*
 * Shared set-up and fixtures for the Robolectric tests. Each test calls deviceReady before
 * building any activity: it clears FileProvider's static cache, creates Picasso's provider and
 * decides which conversion service, if any, answers a bind. The picture helpers write files under
 * the emulated external storage, all split into a red left half and a blue right half. Tests can
 * therefore check colours near the two corners with assertColour. heic builds its file through the
 * app's own JPEG conversion. waitFor pumps the main looper while polling, because decoding and
 * saving run on background threads and post their results to the main thread.
 */
package luma.hevc.heif.image.viewer.converter;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import luma.hevc.heif.image.viewer.converter.service.HeicDecoderService;
import luma.hevc.heif.image.viewer.converter.service.HeicEncoderService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test pictures made on the spot, and the Robolectric host's set-up: storage permission, no
 * conversion service running, waiting on the app's background work.
 */
public final class TestFiles {
    /**
     * The two halves of every test picture; pixels read back are compared against these with
     * assertColour, not for equality.
     */
    public static final int RED = 0xFFFF0000;
    public static final int BLUE = 0xFF0000FF;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Storage granted, the services not running, as on a device before any conversion, and
     * Picasso's provider created, which a device does before the application starts.
     */
    public static ShadowApplication deviceReady() {
        return deviceReady(null);
    }

    /** The same, with the given conversion service running, so binding to it connects. */
    public static ShadowApplication deviceReady(Service running) {
        // FileProvider keeps the folders of the first app it served; each test's app has new ones
        try {
            // The static cache is reached by reflection because it survives between tests while
            // each test gets a new app with new folders; a missing field becomes an AssertionError
            // so the test stops instead of running with stale roots.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }

        // Creating the provider here sets Picasso up before any activity runs, so the first
        // thumbnail load finds it ready.
        Robolectric.setupContentProvider(PicassoProvider.class, app().getPackageName() + ".com.squareup.picasso");
        ShadowApplication application = shadowOf(app());
        application.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each service not passed in is declared unbindable, so binding to it connects to nothing;
        // the one whose exact runtime class matches (a subclass would not) answers with its own
        // binder from onBind(null).
        for (Class<?> service : new Class<?>[]{HeicDecoderService.class, HeicEncoderService.class}) {
            ComponentName name = new ComponentName(app(), service);
            if (running != null && running.getClass() == service) {
                application.setComponentNameAndServiceForBindService(name, running.onBind(null));
            } else {
                application.declareComponentUnbindable(name);
            }
        }
        return application;
    }

    public static File folder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs returns false when the folder already exists, which is ignored, so a second call
        // with the same name reuses it and keeps earlier files.
        folder.mkdirs();
        return folder;
    }

    /** A JPEG whose left half is red and right half blue. */
    public static File jpeg(File folder, String name, int width, int height) throws IOException {
        return picture(folder, name, "jpg", width, height);
    }

    /** The same picture in a format that ImageIO writes: jpg, png, gif or bmp. */
    public static File picture(File folder, String name, String format, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Columns below width / 2 are red; for width 5, width / 2 is 2, so columns 0 and 1
                // are red and 2 to 4 blue, giving odd widths the extra column in blue.
                image.setRGB(x, y, x < width / 2 ? RED : BLUE);
            }
        }
        File file = new File(folder, name);
        // ImageIO.write returns false when it has no writer for the format, so an unsupported
        // format fails the test here rather than leaving an empty file.
        assertTrue(ImageIO.write(image, format, file));
        return file;
    }

    /** The same picture, 120x120, as a lossless WebP (made with cwebp -lossless). */
    public static File webp(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // The bytes are written exactly as given; no width or height is taken, so this picture
        // always has the size its bytes encode.
        Files.write(file.toPath(), Base64.getDecoder().decode(
                "UklGRioAAABXRUJQVlA4TB4AAAAvd8AdAA8Q87//8x8OCCRtbPD+aZfiENH/qKoGOD4="));
        return file;
    }

    /** The same picture as a HEIC, made by the app's own JPEG to HEIC conversion. */
    public static File heic(File folder, String name, int width, int height) throws IOException {
        // The source JPEG goes to the cache directory so the target folder holds only the HEIC,
        // which keeps folder listings in the viewer tests free of extra files.
        File sources = new File(app().getCacheDir(), "sources");
        sources.mkdirs();
        File source = jpeg(sources, name + ".jpg", width, height);
        File file = new File(folder, name);
        // The conversion reports failure as false, which fails the test before a missing or broken
        // file is returned.
        assertTrue(HeifImageDecoder.convertToHeicFile(source.getPath(), file.getPath()));
        return file;
    }

    /** Each channel within a lossy codec's error of the expected colour. */
    public static void assertColour(int expected, int actual) {
        // Shifts 0, 8, 16 and 24 cover all four bytes, alpha included; an expected channel of 0xFF
        // passes against 0xD8 (difference 39) but fails against 0xD7 (difference 40).
        for (int shift = 0; shift < 32; shift += 8) {
            int difference = ((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF);
            assertTrue(String.format("%08x != %08x", expected, actual), Math.abs(difference) < 40);
        }
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, 30 seconds from now, since background threads run in
        // real time rather than on the paused looper.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper is idled before each check so results posted by background threads are
            // applied; the condition is tested before the timeout, so one met at the last moment
            // still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping briefly hands the processor to the background work instead of spinning.
            Thread.sleep(20);
        }
    }
}
