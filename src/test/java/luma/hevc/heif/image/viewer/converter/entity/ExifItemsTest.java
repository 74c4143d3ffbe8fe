/*
 * Checks how Exif flattens its fields and nested sections into the numbered items the metadata
 * screen shows. A JPEG gets date, GPS, resolution-unit and flash tags and is read back through
 * HeifImageDecoder.readExif. Items are then checked by index: plain fields first, then each
 * section as a composite header followed by its children. Within geolocation, the latitude and
 * longitude components nest once more, each with its own header. item() joins the label and value
 * of one index, and formatDetails gives the one-line form of the same data.
 */
package luma.hevc.heif.image.viewer.converter.entity;

import android.content.Context;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import luma.hevc.heif.image.viewer.converter.HeifImageDecoder;

import static luma.hevc.heif.image.viewer.converter.TestFiles.*;
import static org.junit.Assert.*;

/** How an Exif lays its fields and nested sections out as the metadata screen's items. */
@RunWith(RobolectricTestRunner.class)
public class ExifItemsTest {

    private static String item(Exif exif, int index) {
        // describeItem needs a context to resolve its labels and returns a Kotlin Pair of label
        // and value.
        kotlin.Pair<CharSequence, String> pair = exif.describeItem(index, app());
        return pair.getFirst() + "=" + pair.getSecond();
    }

    @Test
    public void fieldsSectionsAndNestedCoordinatesAreIndexedInOrder() throws Exception {
        File jpeg = jpeg(folder("exif-items"), "gps.jpg", 16, 16);
        ExifInterface writer = new ExifInterface(jpeg.getPath());
        writer.setAttribute(ExifInterface.TAG_DATETIME, "2021:12:24 07:08:09");
        writer.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, "2021:12:24");
        // -2.25 is stored as a west longitude; its 0.25 degree becomes the 15 minutes checked
        // below.
        writer.setLatLong(48.5, -2.25);
        writer.setAttribute(ExifInterface.TAG_RESOLUTION_UNIT, "2");
        writer.setAttribute(ExifInterface.TAG_FLASH, "16");
        writer.saveAttributes();
        Exif exif = HeifImageDecoder.readExif(jpeg.getPath());
        Context context = app();

        // 32 fields, then calibration (3), lens info (11) and geolocation (20 + 4 + 4), each after a header
        assertEquals(32 + 1 + 3 + 1 + 11 + 1 + 28, exif.getItemCount());
        // Index 14 is the date-time field among the 32 plain ones, reformatted to day/month/year.
        assertEquals("Date time=24/12/2021 07:08:09", item(exif, 14));
        // A tag that was never written reads N/A instead of being left out, which keeps every
        // index fixed.
        assertEquals("Date time original=N/A", item(exif, 15));
        assertEquals("Make=N/A", item(exif, 5));
        // the standard's codes: 2 is inch; flash code 16 did not fire
        assertEquals("Resolution unit=Inch", item(exif, 11));
        assertEquals("Flash=OFF", item(exif, 28));
        assertEquals(ImageMetadataInterface.ItemType.COMPOSITE, exif.getItemType(32));
        assertEquals("Lens info=", item(exif, 36));
        // 48 is 32 + 1 + 3 + 1 + 11, the header after calibration and lens info; headers have an
        // empty value.
        assertEquals(ImageMetadataInterface.ItemType.COMPOSITE, exif.getItemType(48));
        assertEquals("Geolocation=", item(exif, 48));
        // Index 49 is the first child of geolocation; the latitude prints with six decimals.
        assertEquals("Latitude=48.500000", item(exif, 49));
        assertEquals("Roll degree=N/A", item(exif, 49 + 5));
        assertEquals("GPS date stamp=24/12/2021", item(exif, 49 + 17));
        assertEquals("Latitude components=", item(exif, 49 + 18));
        assertEquals(ImageMetadataInterface.ItemType.COMPOSITE, exif.getItemType(49 + 18));
        // 49 + 18 is the latitude header, followed by degrees, minutes, seconds and a direction at
        // 49 + 22; the longitude repeats this from 49 + 23, so its direction at 49 + 27 is the
        // last item, count - 1.
        assertEquals("Degrees=48°", item(exif, 49 + 19));
        assertEquals("Direction=N", item(exif, 49 + 22));
        assertEquals("Longitude components=", item(exif, 49 + 23));
        assertEquals("Minutes=15'", item(exif, 49 + 25));
        assertEquals("Direction=W", item(exif, exif.getItemCount() - 1));
        assertEquals(ImageMetadataInterface.ItemType.SIMPLE, exif.getItemType(exif.getItemCount() - 1));
        // An index equal to the count lies past the end and yields Unknown for both parts instead
        // of throwing.
        assertEquals("Unknown=Unknown", item(exif, exif.getItemCount()));

        // The one-line form joins label and value with a colon and includes the nested geolocation
        // items.
        String line = exif.formatDetails(context);
        assertTrue(line, line.contains("Latitude:48.500000") && line.contains("Direction:W"));
    }
}
