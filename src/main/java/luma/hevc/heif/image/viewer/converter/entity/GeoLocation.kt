/*
 * Holds GPS position, orientation, speed, accuracy and timing values, plus two nested coordinate
 * lists. describe turns them into one long labelled line. itemCount, describeItem and getItemType
 * present them as a flat list of indexed rows: the plain fields come first, then a header row and
 * the delegated rows for each coordinate list. The index fields are derived from the coordinates'
 * item counts, and these three members must use the same mapping so that each row's label, value
 * and type match.
 */
package luma.hevc.heif.image.viewer.converter.entity

import android.content.Context
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import luma.hevc.heif.image.viewer.converter.R

/**
 * Each coordinate is itself an ImageMetadataInterface list. Its itemCount decides where the
 * longitude rows begin.
 */
data class GeoLocation(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val altitudeRef: Int,
    val relativeAltitude: Double,
    val rollDegree: Double,
    val pitchDegree: Double,
    val yawDegree: Double,
    val speedX: Double,
    val speedY: Double,
    val speedZ: Double,
    val accuracyXY: Double,
    val accuracyZ: Double,
    val GPSDOP: Double,
    val GPSDifferential: Int,
    val GPSMapDatum: String,
    val GPSTimeStamp: String,
    val GPSDateStamp: String,
    val latComponents: GeoLocationCoordinate,
    val lonComponents: GeoLocationCoordinate
): ImageMetadataInterface, Serializable {

    // Item layout: 18 plain fields, then a header and the items of each coordinate
    val latComponentsIndex = 18
    /**
     * Example with three items in each coordinate: lat header 18, lat rows 19..21, lon header 22,
     * lon rows 23..25, and itemCount is 26. With zero lat items the lat range is empty (19..18)
     * and the lon header moves to 19.
     */
    val latRangeStart = 19
    /**
     * These index fields are computed once, when the object is built. They assume the coordinates'
     * itemCount stays the same for the life of this object.
     */
    val latRangeEnd = 18 + latComponents.itemCount
    val lonComponentsIndex = latRangeEnd + 1
    val lonRangeStart = lonComponentsIndex + 1
    /**
     * The range is inclusive, so lonRangeEnd is 19 + lat + lon, which equals itemCount - 1
     * (itemCount is 20 + lat + lon).
     */
    val lonRangeEnd = lonComponentsIndex + lonComponents.itemCount

    /**
     * Turns the integer code into a fixed English phrase that does not come from resources. Any
     * value other than 0 or 1, such as 2 or -1, reads Unknown.
     */
    private val gpsDifferentialDescription: String
        get() = when (GPSDifferential) {
            0 -> "Measurement without differential correction"
            1 -> "Differential correction applied"
            else -> "Unknown"
        }

    /**
     * Builds one space-separated line of twenty label:value pairs, in the same order as the
     * indexed rows. The labels come from getText and are turned into plain strings by %s.
     */
    fun describe(ctx: Context): String {
        val latitudeText = ctx.getText(R.string.exif_data_item_geolocation_latitude)
        val longitudeText = ctx.getText(R.string.exif_data_item_geolocation_longitude)
        val altitudeText = ctx.getText(R.string.exif_data_item_geolocation_altitude)
        val altitudeRefText = ctx.getText(R.string.exif_data_item_geolocation_altitude_ref)
        val relativeAltitudeText = ctx.getText(R.string.exif_data_item_geolocation_related_altitude)
        val rollDegreeText = ctx.getText(R.string.exif_data_item_geolocation_roll_degree)
        val pitchDegreeText = ctx.getText(R.string.exif_data_item_geolocation_pitch_degree)
        val yawDegreeText = ctx.getText(R.string.exif_data_item_geolocation_yaw_degree)
        val speedXText = ctx.getText(R.string.exif_data_item_geolocation_speed_x)
        val speedYText = ctx.getText(R.string.exif_data_item_geolocation_speed_y)
        val speedZText = ctx.getText(R.string.exif_data_item_geolocation_speed_z)
        val accuracyXYText = ctx.getText(R.string.exif_data_item_geolocation_accuracy_xy)
        val accuracyZText = ctx.getText(R.string.exif_data_item_geolocation_accuracy_z)
        val gpsDopText = ctx.getText(R.string.exif_data_item_geolocation_gpsdop)
        val gpsDifferentialText = ctx.getText(R.string.exif_data_item_geolocation_gps_differential)
        val gpsMapDatumText = ctx.getText(R.string.exif_data_item_geolocation_gps_map_datum)
        val gpsTimeStampText = ctx.getText(R.string.exif_data_item_geolocation_gps_timestamp)
        val gpsDateStampText = ctx.getText(R.string.exif_data_item_geolocation_gps_date_Stamp)
        val latComponentsText = ctx.getText(R.string.exif_data_item_geolocation_lat_components)
        val lonComponentsText = ctx.getText(R.string.exif_data_item_geolocation_lon_components)
        // A plain %f also prints six decimals, so every Double here shows six places, unlike
        // describeItem. Each %d must receive an Int (altitudeRef, GPSDifferential), or
        // String.format throws IllegalFormatConversionException.
        return String.format("%s:%.6f %s:%.6f %s:%.6f %s:%d %s:%.6f %s:%.6f %s:%f %s:%f %s:%f %s:%f %s:%f %s:%f %s:%f %s:%f %s:%d %s:%s %s:%s %s:%s %s:%s %s:%s",
            latitudeText, latitude,
            longitudeText, longitude,
            altitudeText, altitude,
            altitudeRefText, altitudeRef,
            relativeAltitudeText, relativeAltitude,
            rollDegreeText, rollDegree,
            pitchDegreeText, pitchDegree,
            yawDegreeText, yawDegree,
            speedXText, speedX,
            speedYText, speedY,
            speedZText, speedZ,
            accuracyXYText, accuracyXY,
            accuracyZText, accuracyZ,
            gpsDopText, GPSDOP,
            gpsDifferentialText, GPSDifferential,
            gpsMapDatumText, GPSMapDatum,
            gpsTimeStampText, GPSTimeStamp,
            gpsDateStampText, GPSDateStamp,
            latComponentsText, latComponents.toDisplayString(ctx),
            lonComponentsText, lonComponents.toDisplayString(ctx))
    }

    /**
     * The 20 counts the 18 plain rows plus the two header rows. It must change together with
     * latComponentsIndex and latRangeStart whenever a plain row is added or removed.
     */
    override val itemCount: Int
        get() = 20 + latComponents.itemCount + lonComponents.itemCount

    override fun describeItem(
        index: Int,
        ctx: Context
    ): Pair<CharSequence, String> {
        // Date stamps are read year first with colons and shown day first with slashes, both in
        // the default locale. New SimpleDateFormat instances are made on each call, so no instance
        // with mutable state is shared between callers.
        val gpsDateStampInputFormat = SimpleDateFormat("yyyy:MM:dd")
        val gpsDateStampOutputFormat = SimpleDateFormat("dd/MM/yyyy")
        // Parsing runs for every index, not only row 17. The result is declared nullable and is
        // passed to formatOrNa as is.
        val gpsDateStamp: Date? = gpsDateStampInputFormat.safeParse(GPSDateStamp)
        // Indices 0..17 are literal constants, while the later branches use the computed fields.
        // Branches are tested top to bottom, so each header index is matched before the range that
        // follows it.
        return when (index) {
            0 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_latitude),
                String.format("%.6f", latitude)
            )
            1 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_longitude),
                String.format("%.6f", longitude)
            )
            // Both altitude rows show three decimals, while latitude and longitude show six.
            2 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_altitude),
                String.format("%.3f", altitude)
            )
            3 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_altitude_ref),
                String.format("%d", altitudeRef)
            )
            4 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_related_altitude),
                String.format("%.3f", relativeAltitude)
            )
            // Orientation and speed rows go through formatDoubleOrNa. The accuracy and DOP rows
            // below use Double.toString, so 5.0 prints as 5.0 and not with fixed decimals.
            5 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_roll_degree),
                formatDoubleOrNa(rollDegree)
            )
            6 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_pitch_degree),
                formatDoubleOrNa(pitchDegree)
            )
            7 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_yaw_degree),
                formatDoubleOrNa(yawDegree)
            )
            8 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_speed_x),
                formatDoubleOrNa(speedX)
            )
            9 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_speed_y),
                formatDoubleOrNa(speedY)
            )
            10 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_speed_z),
                formatDoubleOrNa(speedZ)
            )
            11 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_accuracy_xy),
                accuracyXY.toString()
            )
            12 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_accuracy_z),
                accuracyZ.toString()
            )
            13 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_gpsdop),
                GPSDOP.toString()
            )
            // The row shows the phrase from gpsDifferentialDescription, not the raw code that
            // describe prints.
            14 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_gps_differential),
                gpsDifferentialDescription
            )
            15 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_gps_map_datum),
                GPSMapDatum
            )
            16 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_gps_timestamp),
                GPSTimeStamp
            )
            17 -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_gps_date_Stamp),
                gpsDateStampOutputFormat.formatOrNa(gpsDateStamp)
            )
            // Header rows have a label and an empty value. getItemType marks them COMPOSITE so
            // they can be shown as group titles.
            latComponentsIndex -> Pair(
                ctx.getText(R.string.exif_data_item_geolocation_lat_components),
                ""
            )
            in latRangeStart..latRangeEnd -> latComponents.describeItem((index - latRangeStart), ctx)
            // Range rows are passed to a coordinate list with a zero-based index. With three
            // latitude items, index 20 becomes latComponents item 1 and index 23 becomes
            // lonComponents item 0.
            lonComponentsIndex -> Pair(ctx.getText(R.string.exif_data_item_geolocation_lon_components), "")
            in lonRangeStart..lonRangeEnd -> lonComponents.describeItem((index - lonRangeStart), ctx)
            else -> getDefaultPair()
        }
    }

    /**
     * Uses the same index mapping as describeItem. Nested rows take the type chosen by their
     * coordinate list, and every other index is SIMPLE, including one beyond itemCount.
     */
    override fun getItemType(
        index: Int
    ): ImageMetadataInterface.ItemType = when(index){
        latComponentsIndex -> ImageMetadataInterface.ItemType.COMPOSITE
        in latRangeStart..latRangeEnd -> latComponents.getItemType(index - latRangeStart)
        lonComponentsIndex -> ImageMetadataInterface.ItemType.COMPOSITE
        in lonRangeStart..lonRangeEnd -> lonComponents.getItemType(index - lonRangeStart)
        else -> ImageMetadataInterface.ItemType.SIMPLE
    }

}
