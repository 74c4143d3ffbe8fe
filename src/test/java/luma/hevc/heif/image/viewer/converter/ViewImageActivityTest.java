/*
 * End-to-end tests of ViewImageActivity through its view intents. Each test makes files with
 * TestFiles, opens the viewer with open() and waits in decodedPage until a page's background
 * decoding ends, either with an image or with its error text. It then clicks and checks what
 * follows. Saving goes through pickExportFolder, which answers the folder picker that the save
 * button starts; the outcome is awaited as the latest toast's text. setUp calls deviceReady before
 * every test, so the FileProvider cache and the service bindings start fresh.
 */
package luma.hevc.heif.image.viewer.converter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import androidx.exifinterface.media.ExifInterface;

import luma.hevc.heif.image.viewer.converter.entity.Exif;
import luma.hevc.heif.image.viewer.converter.entity.ImageMetadataInterface;
import luma.hevc.heif.image.viewer.converter.fragment.MetadataFragment;
import luma.hevc.heif.image.viewer.converter.ui.activity.FilePickerActivity;
import luma.hevc.heif.image.viewer.converter.ui.activity.NavigationActionBarActivity;
import luma.hevc.heif.image.viewer.converter.ui.widget.ImageItemView;
import luma.hevc.heif.image.viewer.converter.util.HeicFilenameFilter;
import luma.hevc.heif.image.viewer.converter.util.ImageFileFilter;
import luma.hevc.heif.image.viewer.converter.util.IntentKeys;
import luma.hevc.heif.image.viewer.converter.util.routing.Destination;

import static luma.hevc.heif.image.viewer.converter.TestFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The viewer: opening images, their metadata, save as JPEG or HEIC, and share. */
@RunWith(RobolectricTestRunner.class)
public class ViewImageActivityTest {

    @Before
    public void setUp() {
        // No service is passed, so the viewer's bindings to both conversion services find nothing
        // running.
        deviceReady();
    }

    private static ViewImageActivity open(Intent intent) {
        // Setting the class here means any intent, even one built from only an action and data,
        // reaches the viewer.
        intent.setClass(app(), ViewImageActivity.class);
        // visible() attaches the window so the pager lays out its pages; without it
        // findViewWithTag finds no page.
        return Robolectric.buildActivity(ViewImageActivity.class, intent).setup().visible().get();
    }

    /** The page of the path, once its decoding has finished. */
    private static ImageItemView decodedPage(ViewImageActivity activity, String path) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.activity_view_image_view_pager);
        waitFor(() -> {
            // Pages are tagged with their file path; the pager may not have created the page yet,
            // hence the null check.
            ImageItemView page = pager.findViewWithTag(path);
            // Either a drawable or a visible error text ends the wait, so an undecodable file does
            // not time out.
            return page != null && (page.imageView.getDrawable() != null
                    || page.findViewById(R.id.view_pager_item_image_error_text_view).getVisibility() == View.VISIBLE);
        });
        return pager.findViewWithTag(path);
    }

    private static String metadataText(View page) {
        return ((TextView) page.findViewById(R.id.view_pager_item_metadata_text_view)).getText().toString();
    }

    /** Answers the folder picker the save button opened with the export folder. */
    private static void pickExportFolder(ViewImageActivity activity, File export) {
        // The same button saves as JPEG or as HEIC depending on the page; either way it first
        // starts the folder picker.
        activity.findViewById(R.id.activity_view_image_save_to_jpeg_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The keys are written as literal strings here, so they must match what the viewer and the
        // picker use; 3 is the selection mode the viewer is expected to ask for.
        assertEquals(3, picker.getIntExtra("EXTRA_SELECTION_MODE_KEY", 0));
        // receiveResult calls onActivityResult at once with the chosen folder; the save itself
        // then runs in the background.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH_EXTRA_KEY", export.getPath()));
    }

    @Test
    public void aFileOpensWithItsMetadataTextAndScreen() throws Exception {
        File jpeg = jpeg(folder("viewer"), "single.jpg", 64, 48);
        // The tags are written into the file in place before the viewer opens it, so the metadata
        // it reads includes them.
        ExifInterface writer = new ExifInterface(jpeg.getPath());
        writer.setAttribute(ExifInterface.TAG_MAKE, "TestMaker");
        writer.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2021:06:05 14:03:09");
        writer.saveAttributes();
        ViewImageActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(jpeg)).putExtra("img_format", "jpeg"));
        ImageItemView page = decodedPage(activity, jpeg.getPath());
        // 64 is the width passed to jpeg, so the page shows the bitmap at the file's own width.
        assertEquals(64, ((android.graphics.drawable.BitmapDrawable) page.imageView.getDrawable()).getBitmap().getWidth());
        assertTrue(metadataText(page), metadataText(page).contains("Make:TestMaker"));
        Button save = activity.findViewById(R.id.activity_view_image_save_to_jpeg_button);
        // On a JPEG page this button, despite its id, offers saving as HEIC.
        assertEquals(activity.getString(R.string.activity_view_image_save_as_heic_button_text), save.getText());
        assertTrue(save.isEnabled());

        page.seeMetadataButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActionBarActivity.class.getName(), next.getComponent().getClassName());
        // The metadata screen is then built from this same intent, so the destination and the Exif
        // bundle travel only through its extras.
        assertEquals(Destination.IMAGE_METADATA, next.getSerializableExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY));
        NavigationActionBarActivity screen = Robolectric.buildActivity(NavigationActionBarActivity.class, next).setup().get();
        shadowOf(screen.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MetadataFragment);

        Exif exif = (Exif) next.getBundleExtra(IntentKeys.ARGS_NAV_KEY).getSerializable("Exif");
        RecyclerView list = screen.findViewById(R.id.fragment_view_image_metadata_recycler_view);
        assertEquals(exif.getItemCount(), list.getAdapter().getItemCount());
        // Position 32 follows the 32 plain fields, so it is the first nested section's header.
        assertEquals(ImageMetadataInterface.ItemType.COMPOSITE.getValue(), list.getAdapter().getItemViewType(32));
        // RecyclerView binds rows only after measure and layout; the 4000-pixel height is enough
        // for row 15 to get a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals("Make=TestMaker", row(list, 5));
        // The value is shown reformatted from Exif's colon form to day/month/year, not as written.
        assertEquals("Date time original=05/06/2021 14:03:09", row(list, 15));
    }

    /** The name and value a metadata row shows. */
    private static String row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, which
        // would throw here.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.image_metadata_item_view_metadata_entry_name)).getText() + "="
                + ((TextView) item.findViewById(R.id.image_metadata_item_view_metadata_entry_value)).getText();
    }

    @Test
    public void aGalleryFolderOpensAtTheClickedImageAndPagesDecodeWhenSelected() throws Exception {
        File folder = folder("viewer-folder");
        heic(folder, "a.heic", 32, 32);
        heic(folder, "b.heic", 40, 20);
        heic(folder, "c.heic", 20, 40);
        jpeg(folder, "skip.jpg", 8, 8);
        // the viewer lists the folder as it comes, with the app's own filter
        String[] heics = folder.list(new HeicFilenameFilter());
        // The listing order is whatever the file system returns, so widths are looked up by name
        // rather than assumed by index.
        java.util.Map<String, Integer> widths = java.util.Map.of("a.heic", 32, "b.heic", 40, "c.heic", 20);
        // The start index 1 matches heics[1], so the pager must open at the file given as the
        // intent's data.
        ViewImageActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder, heics[1])))
                .putExtra(IntentKeys.IS_DIRECTORY_INTENT_KEY, true)
                .putExtra(IntentKeys.START_IMAGE_INTENT_KEY, 1)
                .putExtra("img_format", "heic"));
        ViewPager pager = activity.findViewById(R.id.activity_view_image_view_pager);
        // The JPEG in the folder is left out by the HEIC filter, leaving three pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        String current = new File(folder.getAbsolutePath(), heics[1]).getPath();
        assertNotNull(decodedPage(activity, current).imageView.getDrawable());

        // Selecting page 2 makes it decode; its width is checked by name to prove the matching
        // file was decoded.
        pager.setCurrentItem(2);
        String next = new File(folder.getAbsolutePath(), heics[2]).getPath();
        assertEquals((int) widths.get(heics[2]), ((android.graphics.drawable.BitmapDrawable)
                decodedPage(activity, next).imageView.getDrawable()).getBitmap().getWidth());

        // a regular gallery's folder: its PNG, GIF, BMP and WebP at their size and colours
        File regular = folder("viewer-regular");
        picture(regular, "a.png", "png", 32, 20);
        picture(regular, "b.gif", "gif", 20, 32);
        picture(regular, "c.bmp", "bmp", 24, 12);
        File first = webp(regular, "d.webp");
        ViewImageActivity viewer = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(first))
                .putExtra(IntentKeys.IS_DIRECTORY_INTENT_KEY, true)
                .putExtra("img_format", "jpeg"));
        ViewPager pages = viewer.findViewById(R.id.activity_view_image_view_pager);
        // The same filter the viewer uses, so indices here line up with its pages.
        String[] listed = regular.list(new ImageFileFilter());
        java.util.Map<String, int[]> sizes = java.util.Map.of("a.png", new int[]{32, 20}, "b.gif", new int[]{20, 32},
                "c.bmp", new int[]{24, 12}, "d.webp", new int[]{120, 120});
        // PNG, GIF, BMP and WebP all pass the filter, giving four pages.
        assertEquals(4, pages.getAdapter().getCount());
        for (int i = 0; i < listed.length; i++) {
            pages.setCurrentItem(i);
            String path = new File(regular.getAbsolutePath(), listed[i]).getPath();
            android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable)
                    decodedPage(viewer, path).imageView.getDrawable()).getBitmap();
            int[] size = sizes.get(listed[i]);
            assertEquals(path, size[0], bitmap.getWidth());
            assertEquals(path, size[1], bitmap.getHeight());
            // (1, 1) lies in the left half and (width - 2, height - 2) in the right one for every
            // size; for the 24x12 BMP that is (22, 10), and 22 is past the half at 12.
            assertColour(RED, bitmap.getPixel(1, 1));
            assertColour(BLUE, bitmap.getPixel(size[0] - 2, size[1] - 2));
        }
    }

    @Test
    public void anotherAppsContentUriIsCopiedAndShown() throws Exception {
        File heic = heic(folder("viewer-content"), "shared.heic", 30, 20);
        // The resolver hands back these bytes for this URI, so the viewer must read a stream
        // rather than a file path.
        Uri uri = Uri.parse("content://other.app.files/images/42");
        shadowOf(app().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(Files.readAllBytes(heic.toPath())));
        ViewImageActivity activity = open(new Intent(Intent.ACTION_VIEW, uri));
        ViewPager pager = activity.findViewById(R.id.activity_view_image_view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        // The save button is enabled only after a successful decode, which serves as the sign that
        // the copy was shown.
        waitFor(() -> activity.findViewById(R.id.activity_view_image_save_to_jpeg_button).isEnabled());

        // the app's own FileProvider hands out a file descriptor, which the copy closes
        Uri provided = FileProvider.getUriForFile(app(), app().getString(R.string.file_provider_share_authority), heic);
        // Here the type comes with the data and the img_format extra is left out.
        ViewImageActivity viewer = open(new Intent(Intent.ACTION_VIEW).setDataAndType(provided, "image/heic"));
        ViewPager pages = viewer.findViewById(R.id.activity_view_image_view_pager);
        assertEquals(1, pages.getAdapter().getCount());
        waitFor(() -> viewer.findViewById(R.id.activity_view_image_save_to_jpeg_button).isEnabled());
        // With a single page the pager's first child is that page.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) ((ImageItemView)
                pages.getChildAt(0)).imageView.getDrawable()).getBitmap();
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
    }

    @Test
    public void anUndecodableFileShowsTheError() throws Exception {
        File junk = new File(folder("viewer"), "junk.heic");
        // A few bytes that no decoder accepts, so the page must end in its error state.
        Files.write(junk.toPath(), new byte[]{0, 0, 0, 8, 'j', 'u', 'n', 'k'});
        ViewImageActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(junk)));
        View page = decodedPage(activity, junk.getPath());
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_pager_item_image_error_text_view).getVisibility());
        // With nothing decoded the save button stays disabled.
        assertFalse(activity.findViewById(R.id.activity_view_image_save_to_jpeg_button).isEnabled());
    }

    @Test
    public void noUriShowsNotFoundAndFinishes() {
        // Without data the viewer shows the toast and finishes during setup, so no waiting is
        // needed.
        ViewImageActivity activity = open(new Intent(Intent.ACTION_VIEW));
        assertEquals(activity.getString(R.string.activity_view_file_not_found_error_text), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExifTheMetadataScreenShowsItsEmptyText() {
        // No arguments bundle is passed, so the metadata screen has no Exif to list.
        Intent intent = new Intent(app(), NavigationActionBarActivity.class)
                .putExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY, Destination.IMAGE_METADATA);
        NavigationActionBarActivity screen = Robolectric.buildActivity(NavigationActionBarActivity.class, intent).setup().get();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_view_image_metadata_empty_text_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fragment_view_image_metadata_recycler_view).getVisibility());
    }

    @Test
    public void saveAsJpegFromAHeicPage() throws Exception {
        File heic = heic(folder("viewer-save"), "holiday.heic", 48, 32);
        File export = folder("export-jpeg");
        ViewImageActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(heic)));
        decodedPage(activity, heic.getPath());
        pickExportFolder(activity, export);

        // The saved file keeps the picture's base name and swaps the extension for the new format.
        File saved = new File(export, "holiday.jpg");
        // The success toast carries the absolute path, and the whole text must match.
        waitFor(() -> activity.getString(R.string.activity_view_image_image_successfully_saved_at_text,
                saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(48, javax.imageio.ImageIO.read(saved).getWidth());
    }

    @Test
    public void saveAsHeicFromAJpegPage() throws Exception {
        File jpeg = jpeg(folder("viewer-save"), "sunset.jpg", 48, 32);
        File export = folder("export-heic");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(jpeg), app(), ViewImageActivity.class);
        // a turned device recreates the viewer, which keeps converting to HEIC
        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class, intent.putExtra("img_format", "jpeg"))
                .setup().recreate().get();
        // After recreate the activity in use is the new instance, so waiting and clicking go to
        // it.
        decodedPage(activity, jpeg.getPath());
        pickExportFolder(activity, export);

        File saved = new File(export, "sunset.heic");
        waitFor(() -> activity.getString(R.string.activity_view_image_image_successfully_saved_at_text,
                saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        // Height 32 read back through the app's own HEIC reader shows that the picture's size
        // survived the conversion.
        assertEquals(32, HeifImageDecoder.loadThumbnail(saved.getPath()).getBitmap().getHeight());
    }

    @Test
    public void shareSendsTheJpegAsContentUri() throws Exception {
        File heic = heic(folder("viewer-share"), "share.heic", 48, 32);
        ViewImageActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(heic)));
        decodedPage(activity, heic.getPath());
        // Sharing converts to JPEG in the background and only then starts the send intent.
        shadowOf(activity).clickMenuItem(R.id.activity_view_image_menu_item_share);

        Intent[] sent = new Intent[1];
        // The one-element array carries the started intent out of the lambda, whose locals must be
        // effectively final.
        waitFor(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("image/jpeg", sent[0].getType());
        Uri stream = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getString(R.string.file_provider_share_authority), stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/share.jpg"));
        // The shared file is written to the app's files directory under the page's name with a
        // .jpg extension.
        assertTrue(new File(activity.getFilesDir(), "share.jpg").length() > 0);
    }
}
