/*
 * Robolectric tests that write small HEIC and JPEG files with the TestFiles helpers, then check
 * what HeifImageDecoder returns for them. Decodes are checked by size and by the colour of sample
 * pixels, and progress by the last listener call. Failure is checked as null or false results
 * rather than exceptions. The last test also writes EXIF tags with ExifInterface before reading
 * them back through the decoder.
 */
package luma.hevc.heif.image.viewer.converter;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import luma.hevc.heif.image.viewer.converter.entity.Exif;
import luma.hevc.heif.image.viewer.converter.entity.Image;

import static luma.hevc.heif.image.viewer.converter.TestFiles.*;
import static org.junit.Assert.*;

/** native-lib through HeifImageDecoder: decoding, conversion both ways and EXIF. */
@RunWith(RobolectricTestRunner.class)
public class NativeLibTest {

    @Test
    public void jpegBecomesHeicThatDecodesToTheSamePicture() throws IOException {
        File heic = heic(folder("native"), "picture.heic", 64, 48);
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(heic)) {
            in.read(head);
        }
        // Bytes 4 to 7 of an ISO base media file hold the type of its first box, which is ftyp.
        assertEquals("ftyp", new String(head, 4, 4));

        // A bound of 0 keeps the full 64 x 48 size.
        Image image = HeifImageDecoder.decodeWithProgress(heic.getPath(), (path, loaded, total) -> false, 0);
        Bitmap bitmap = image.getBitmap();
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        // Both pixels lie on the middle row, one near each side.
        assertColour(RED, bitmap.getPixel(8, 24));
        assertColour(BLUE, bitmap.getPixel(56, 24));
    }

    @Test
    public void thumbnailsAndBoundedDecodesKeepTheAspect() throws IOException {
        File heic = heic(folder("native"), "large.heic", 400, 200);
        Image thumbnail = HeifImageDecoder.loadThumbnail(heic.getPath());
        // Scaling 400 x 200 so the long side is 320 gives 320 x 160, keeping 2:1.
        assertEquals(320, thumbnail.getBitmap().getWidth());
        assertEquals(160, thumbnail.getBitmap().getHeight());
        assertNull(thumbnail.getExif());

        Image bounded = HeifImageDecoder.decodeWithProgress(
                jpeg(folder("native"), "large.jpg", 400, 200).getPath(), (path, loaded, total) -> false, 100);
        // Bound 100 on the long side: 400 becomes 100 and 200 becomes 50.
        assertEquals(100, bounded.getBitmap().getWidth());
        assertEquals(50, bounded.getBitmap().getHeight());
    }

    @Test
    public void progressIsReportedAndCancelStopsTheDecode() throws IOException {
        File jpeg = jpeg(folder("native"), "progress.jpg", 64, 64);
        // An array, because the lambda can only capture effectively final locals.
        int[] last = new int[2];
        HeifImageDecoder.decodeWithProgress(jpeg.getPath(), (path, loaded, total) -> {
            last[0] = loaded;
            last[1] = total;
            return false;
        }, 0);
        // The final report has loaded equal to total, 64 here.
        assertEquals(64, last[0]);
        assertEquals(64, last[1]);
        // A listener returning true cancels, and the decode then gives null.
        assertNull(HeifImageDecoder.decodeWithProgress(jpeg.getPath(), (path, loaded, total) -> true, 0));
    }

    @Test
    public void undecodableFilesGiveNull() throws IOException {
        File junk = new File(folder("native"), "junk.heic");
        java.nio.file.Files.write(junk.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9});
        // Bytes that are no image give null from decoding and from EXIF reading, and false from
        // conversion, not an exception.
        assertNull(HeifImageDecoder.decodeWithProgress(junk.getPath(), (path, loaded, total) -> false, 0));
        assertNull(HeifImageDecoder.readExif(junk.getPath()));
        assertFalse(HeifImageDecoder.convertToHeicFile(junk.getPath(), new File(junk.getParent(), "x.heic").getPath()));
    }

    @Test
    public void exifOfAJpegIsReadAndItsOrientationApplied() throws IOException, ClassNotFoundException {
        File jpeg = jpeg(folder("native"), "exif.jpg", 64, 48);
        ExifInterface writer = new ExifInterface(jpeg.getPath());
        writer.setAttribute(ExifInterface.TAG_MAKE, "TestMaker");
        writer.setAttribute(ExifInterface.TAG_MODEL, "Model 7");
        writer.setAttribute(ExifInterface.TAG_DATETIME, "2020:01:02 03:04:05");
        writer.setAttribute(ExifInterface.TAG_F_NUMBER, "2.8");
        // Orientation 6 is a quarter turn in the EXIF standard.
        writer.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        writer.saveAttributes();

        Exif exif = HeifImageDecoder.readExif(jpeg.getPath());
        assertEquals("TestMaker", exif.getMake());
        assertEquals("Model 7", exif.getModel());
        assertEquals("2020:01:02 03:04:05", exif.getDateTime());
        assertEquals(2.8, exif.getFNumber(), 1e-9);
        assertEquals(6, exif.getOrientation());
        // Tags never written read back as Double.MAX_VALUE for a number and null for a string.
        assertEquals(Double.MAX_VALUE, exif.getExposureTime(), 0);
        assertNull(exif.getCopyright());

        Image image = HeifImageDecoder.decodeWithProgress(jpeg.getPath(), (path, loaded, total) -> false, 0);
        // The quarter turn is applied: 64 x 48 decodes as 48 x 64.
        assertEquals(48, image.getBitmap().getWidth());
        assertEquals(64, image.getBitmap().getHeight());
        assertEquals("TestMaker", image.getExif().getMake());

        // an Image serializes with its Exif; the bitmap, which is not Serializable, stays out
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(image);
        Image copy = (Image) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("TestMaker", copy.getExif().getMake());
    }
}
