/*
 * Holds one image's metadata as an immutable, serializable record and shows it either as a single
 * formatted line or as a flat list of label/value pairs addressed by index. The list has 32 simple
 * items first. Then come the calibration, lens-info and geo-location sections in that order, each
 * as one header item followed by that section's own items. describeItem and getItemType find the
 * section an index falls in, subtract that section's first index and delegate to it. The section
 * boundaries are fixed when the object is built, from each section's itemCount, and itemCount must
 * agree with them. Numeric codes become names through private lookups, and labels come from the
 * Context's string resources.
 */
package luma.hevc.heif.image.viewer.converter.entity

import android.content.Context
import luma.hevc.heif.image.viewer.converter.R
import java.io.Serializable
import java.text.SimpleDateFormat

/**
 * As a data class, equals, hashCode and copy use only the constructor parameters, and each copy
 * recomputes the section boundaries below from its own sections.
 */
data class Exif(
    val width: Int,
    val height: Int,
    val relatedImageWidth: Int,
    val relatedImageHeight: Int,
    val imageDescription: String?,
    val Make: String?,
    val Model: String?,
    val serialNumber: String?,
    val orientation: Int,
    val resolutionX: Double,
    val resolutionY: Double,
    val resolutionUnit: Int,
    val bitsPerSample: Int,
    val software: String?,
    val dateTime: String?,
    val dateTimeOriginal: String?,
    val DateTimeDigitized: String?,
    val SubSecTimeOriginal: String?,
    val copyright: String?,
    val exposureTime: Double,
    val fNumber: Double,
    val exposureProgram: Int,
    val isoSpeedRatings: Int,
    val shutterSpeedValue: Double,
    val apertureValue: Double,
    val BrightnessValue: Double,
    val ExposureBiasValue: Double,
    val FocalLength: Double,
    val Flash: Int,
    val meteringMode: Int,
    val lightSource: Int,
    val projectionType: Int,
    val calibration: Calibration,
    val lensInfo: LensInfo,
    val geoLocation: GeoLocation
) : ImageMetadataInterface, Serializable {

    // After the 32 simple items, each nested section has a header item followed by its own items.
    private val calibrationIndex = 32
    /**
     * Boundaries are inclusive: with calibration.itemCount 4, the calibration items sit at 33..36.
     * A count of 0 gives first 33 and last 32, which is an empty range, so index 33 becomes the
     * lens-info header.
     */
    private val calibrationFirst = calibrationIndex + 1
    private val calibrationLast = calibrationIndex + calibration.itemCount
    /**
     * Each header sits right after the previous section's last item. With counts 4, 3 and 5 the
     * headers are 32, 37 and 41, and the children start at 33, 38 and 42.
     */
    private val lensInfoIndex = calibrationLast + 1
    private val lensInfoFirst = lensInfoIndex + 1
    private val lensInfoLast = lensInfoIndex + lensInfo.itemCount
    private val geoLocationIndex = lensInfoLast + 1
    private val geoLocationFirst = geoLocationIndex + 1
    /**
     * These bounds are computed once, when the object is built. itemCount, by contrast, reads the
     * sections' counts on every access.
     */
    private val geoLocationLast = geoLocationIndex + geoLocation.itemCount

    /**
     * Codes 0..8 have names; any other value, including a negative one, reads "Unknown".
     */
    private fun describeExposureProgram(): String {
        return when (exposureProgram) {
            0 -> "Not defined"
            1 -> "Manual"
            2 -> "Normal program"
            3 -> "Aperture priority"
            4 -> "Shutter priority"
            5 -> "Creative program"
            6 -> "Action program"
            7 -> "Portrait mode"
            8 -> "Landscape mode"
            else -> "Unknown"
        }
    }

    /**
     * Code 0 and every unlisted code, such as 5..8 or 16, both yield "Unknown", so the shown text
     * does not separate a stated unknown source from an unlisted code.
     */
    private fun describeLightSource(): String {
        return when (lightSource) {
            0 -> "Unknown"
            1 -> "Daylight"
            2 -> "Fluorescent"
            3 -> "Tungsten (incandescent light)"
            4 -> "Flash"
            9 -> "Fine weather"
            10 -> "Cloudy weather"
            11 -> "Shade"
            12 -> "Daylight fluorescent (D 5700 - 7100K)"
            13 -> "Day white fluorescent (N 4600 - 5400K)"
            14 -> "Cool white fluorescent (W 3900 - 4500K)"
            15 -> "White fluorescent (WW 3200 - 3700K)"
            17 -> "Standard light A"
            18 -> "Standard light B"
            19 -> "Standard light C"
            20 -> "D55"
            21 -> "D65"
            22 -> "D75"
            23 -> "D50"
            24 -> "ISO studio tungsten"
            else -> "Unknown"
        }
    }


    /**
     * Code 0 has no case of its own and, like 255 or any other unlisted value, shows "Unknown".
     */
    private fun describeMeteringMode(): String {
        return when (meteringMode) {
            1 -> "Average"
            2 -> "Center weighted average"
            3 -> "Spot"
            4 -> "Multi-spot"
            5 -> "Pattern"
            6 -> "Partial"
            else -> "Unknown"
        }
    }

    /**
     * Codes 0..8 are named, with 0 shown as "Undefined"; anything else, such as 9, reads
     * "Unknown".
     */
    private fun describeOrientation(): String {
        return when (orientation) {
            0 -> "Undefined"
            1 -> "Normal"
            2 -> "Flip horizontal"
            3 -> "Rotated by 180 degree clockwise"
            4 -> "Upside down mirror"
            5 -> "Flipped about top-left"
            6 -> "Rotated by 90 degree clockwise"
            7 -> "Flipped about top-right"
            8 -> "Rotated by 270 degree clockwise"
            else -> "Unknown"
        }
    }

    /**
     * Code 0 reads "Unknown projection", while codes below 0 or above 2 read plain "Unknown".
     */
    private fun describeProjectionType(): String {
        return when (projectionType) {
            0 -> "Unknown projection"
            1 -> "Perspective projection"
            2 -> "Equirectangular/spherical projection"
            else -> "Unknown"
        }
    }

    /**
     * Only codes 1..3 have names, as the metadata standard numbers them: 1 no unit, 2 inch, 3
     * centimeter. Everything else reads "Unknown".
     */
    private fun describeResolutionUnit(): String {
        return when (resolutionUnit) {
            1 -> "No absolute unit of measurement"
            2 -> "Inch"
            3 -> "Centimeter"
            else -> "Unknown"
        }
    }

    /**
     * Builds one space-separated line of label:value pairs in field order. Coded fields such as
     * orientation and flash appear as raw numbers, not the names describeItem shows. String.format
     * uses the default locale, so %f prints six decimals with that locale's separator, and a null
     * text field prints as "null" rather than "N/A".
     */
    fun formatDetails(ctx: Context): String{

        // Labels are fetched as CharSequence and rendered through %s, which uses their plain
        // toString text.
        val widthText = ctx.getText(R.string.exif_data_item_exif_width)
        val heightText = ctx.getText(R.string.exif_data_item_exif_height)
        val relatedImageWidthText = ctx.getText(R.string.exif_data_item_exif_related_image_width)
        val relatedImageHeightText = ctx.getText(R.string.exif_data_item_exif_related_image_height)
        val imageDescriptionText = ctx.getText(R.string.exif_data_item_exif_image_description)
        val makeText = ctx.getText(R.string.exif_data_item_exif_make)
        val modelText = ctx.getText(R.string.exif_data_item_exif_model)
        val serialNumberText = ctx.getText(R.string.exif_data_item_exif_serial_number)
        val orientationText = ctx.getText(R.string.exif_data_item_exif_orientation)
        val resolutionXText = ctx.getText(R.string.exif_data_item_exif_resolution_x)
        val resolutionYText = ctx.getText(R.string.exif_data_item_exif_resolution_y)
        val resolutionUnitText = ctx.getText(R.string.exif_data_item_exif_resolution_unit)
        val bitsPerSampleText = ctx.getText(R.string.exif_data_item_exif_bits_per_sample)
        val softwareText = ctx.getText(R.string.exif_data_item_exif_software)
        val dateTimeText = ctx.getText(R.string.exif_data_item_exif_date_time)
        val dateTimeOriginalText = ctx.getText(R.string.exif_data_item_exif_date_time_original)
        val dateTimeDigitizedText = ctx.getText(R.string.exif_data_item_exif_date_time_digitized)
        val subSecTimeOriginalText = ctx.getText(R.string.exif_data_item_exif_subsec_time_original)
        val copyrightText = ctx.getText(R.string.exif_data_item_exif_copyright)
        val exposureTimeText = ctx.getText(R.string.exif_data_item_exif_exposure_time)
        val fNumberText = ctx.getText(R.string.exif_data_item_exif_fnumber)
        val exposureProgramText = ctx.getText(R.string.exif_data_item_exif_exposure_program)
        val isoSpeedRatingsText = ctx.getText(R.string.exif_data_item_exif_iso_speed_ratings)
        val shutterSpeedValueText = ctx.getText(R.string.exif_data_item_exif_shutter_speed_value)
        val apertureValueText = ctx.getText(R.string.exif_data_item_exif_aperture_value)
        val brightnessValueText = ctx.getText(R.string.exif_data_item_exif_brightness_value)
        val exposureBiasValueText = ctx.getText(R.string.exif_data_item_exif_exposure_bias_value)
        val focalLengthText = ctx.getText(R.string.exif_data_item_exif_focal_length)
        val flashText = ctx.getText(R.string.exif_data_item_exif_flash)
        val meteringModeText = ctx.getText(R.string.exif_data_item_exif_metering_mode)
        val lightSourceText = ctx.getText(R.string.exif_data_item_exif_light_source)
        val projectionTypeText = ctx.getText(R.string.exif_data_item_exif_projection_type)
        val calibrationText = ctx.getText(R.string.exif_data_item_exif_calibration)
        val lensInfoText = ctx.getText(R.string.exif_data_item_exif_lens_info)
        val geoLocationText = ctx.getText(R.string.exif_data_item_exif_geo_location)

        // The specifiers pair up in order with the 35 label/value arguments. %d needs an Int and
        // %f a Double, so reordering arguments or changing a field's type without changing its
        // specifier throws IllegalFormatConversionException at run time. The three sections are
        // inserted as text from their own describe and toDisplayString calls.
        return String.format(
            "%s:%d px %s:%d px %s:%d %s:%d %s:%s %s:%s %s:%s %s:%s %s:%d %s:%f %s:%f %s:%d %s:%d %s:%s %s:%s %s:%s %s:%s %s:%s %s:%s %s:%f %s:%f %s:%d %s:%d %s:%f %s:%f %s:%f %s:%f %s:%f %s:%d %s:%d %s:%d %s:%d %s:%s %s:%s %s:%s",
            widthText, width,
            heightText, height,
            relatedImageWidthText, relatedImageWidth,
            relatedImageHeightText, relatedImageHeight,
            imageDescriptionText, imageDescription,
            makeText, Make,
            modelText, Model,
            serialNumberText, serialNumber,
            orientationText, orientation,
            resolutionXText, resolutionX,
            resolutionYText, resolutionY,
            resolutionUnitText, resolutionUnit,
            bitsPerSampleText, bitsPerSample,
            softwareText, software,
            dateTimeText, dateTime,
            dateTimeOriginalText, dateTimeOriginal,
            dateTimeDigitizedText, DateTimeDigitized,
            subSecTimeOriginalText, SubSecTimeOriginal,
            copyrightText, copyright,
            exposureTimeText, exposureTime,
            fNumberText, fNumber,
            exposureProgramText, exposureProgram,
            isoSpeedRatingsText, isoSpeedRatings,
            shutterSpeedValueText, shutterSpeedValue,
            apertureValueText, apertureValue,
            brightnessValueText, BrightnessValue,
            exposureBiasValueText, ExposureBiasValue,
            focalLengthText, FocalLength,
            flashText, Flash,
            meteringModeText, meteringMode,
            lightSourceText, lightSource,
            projectionTypeText, projectionType,
            calibrationText, calibration.describe(ctx),
            lensInfoText, lensInfo.toDisplayString(ctx),
            geoLocationText, geoLocation.describe(ctx)
        )
    }

    /**
     * Maps a flat index to a label and display text. Indices 0..31 are answered directly; any
     * other index goes through the section routing, where a header returns an empty value and a
     * child item is delegated with an index relative to its section. Example with counts 4, 3 and
     * 5: i = 39 is past 36 and is not 37, lies in 38..40, and becomes lensInfo.describeItem(1,
     * ctx).
     */
    override fun describeItem(i: Int, ctx: Context): Pair<CharSequence, String> {
        // Both formats use HH, the 24-hour field. The parsed date strings
        // use colons in the date part.
        val exifDateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
        val displayDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        // All three dates are parsed before the index is examined, so every call does this work
        // even for indices that show no date. The results are used only by cases 14 to 16.
        val localDateTime = exifDateFormat.safeParse(dateTime)
        val localDateTimeOriginal = exifDateFormat.safeParse(dateTimeOriginal)
        val localDateTimeDigitized = exifDateFormat.safeParse(DateTimeDigitized)
        return when(i) {
            // Width and height carry a "px" suffix, while the related-image sizes at 2 and 3 are
            // shown as bare numbers.
            0 -> Pair(ctx.getText(R.string.exif_data_item_exif_width), String.format("%d px", width))
            1 -> Pair(ctx.getText(R.string.exif_data_item_exif_height), String.format("%d px", height))
            2 -> Pair(ctx.getText(R.string.exif_data_item_exif_related_image_width), relatedImageWidth.toString())
            3 -> Pair(ctx.getText(R.string.exif_data_item_exif_related_image_height), relatedImageHeight.toString())
            // A null text field falls back to "N/A", while an empty string is shown as it is.
            4 -> Pair(ctx.getText(R.string.exif_data_item_exif_image_description), imageDescription ?: "N/A")
            5 -> Pair(ctx.getText(R.string.exif_data_item_exif_make), Make ?: "N/A")
            6 -> Pair(ctx.getText(R.string.exif_data_item_exif_model), Model ?: "N/A")
            7 -> Pair(ctx.getText(R.string.exif_data_item_exif_serial_number), serialNumber ?: "N/A")
            8 -> Pair(ctx.getText(R.string.exif_data_item_exif_orientation), describeOrientation())
            9 -> Pair(ctx.getText(R.string.exif_data_item_exif_resolution_x), resolutionX.toString())
            10 -> Pair(ctx.getText(R.string.exif_data_item_exif_resolution_y), resolutionY.toString())
            11 -> Pair(ctx.getText(R.string.exif_data_item_exif_resolution_unit), describeResolutionUnit())
            12 -> Pair(ctx.getText(R.string.exif_data_item_exif_bits_per_sample), bitsPerSample.toString())
            13 -> Pair(ctx.getText(R.string.exif_data_item_exif_software), software ?: "N/A")
            // The display pattern reorders yyyy:MM:dd into dd/MM/yyyy and leaves the time part in
            // the same order.
            14 -> Pair(ctx.getText(R.string.exif_data_item_exif_date_time), displayDateFormat.formatOrNa(localDateTime))
            15 -> Pair(ctx.getText(R.string.exif_data_item_exif_date_time_original), displayDateFormat.formatOrNa(localDateTimeOriginal))
            16 -> Pair(ctx.getText(R.string.exif_data_item_exif_date_time_digitized), displayDateFormat.formatOrNa(localDateTimeDigitized))
            17 -> Pair(ctx.getText(R.string.exif_data_item_exif_subsec_time_original), SubSecTimeOriginal ?: "N/A")
            18 -> Pair(ctx.getText(R.string.exif_data_item_exif_copyright), copyright ?: "N/A")
            19 -> Pair(ctx.getText(R.string.exif_data_item_exif_exposure_time), exposureTime.toString())
            20 -> Pair(ctx.getText(R.string.exif_data_item_exif_fnumber), fNumber.toString())
            21 -> Pair(ctx.getText(R.string.exif_data_item_exif_exposure_program), describeExposureProgram())
            22 -> Pair(ctx.getText(R.string.exif_data_item_exif_iso_speed_ratings), isoSpeedRatings.toString())
            // Only the shutter speed is fixed at six decimals, using the default locale's
            // separator. The other doubles use toString, which gives forms such as 2.8 or 1.0E-4.
            23 -> Pair(ctx.getText(R.string.exif_data_item_exif_shutter_speed_value), String.format("%.6f", shutterSpeedValue))
            24 -> Pair(ctx.getText(R.string.exif_data_item_exif_aperture_value), apertureValue.toString())
            25 -> Pair(ctx.getText(R.string.exif_data_item_exif_brightness_value), BrightnessValue.toString())
            26 -> Pair(ctx.getText(R.string.exif_data_item_exif_exposure_bias_value), ExposureBiasValue.toString())
            27 -> Pair(ctx.getText(R.string.exif_data_item_exif_focal_length), FocalLength.toString())
            // Bit 0 of the code says whether the flash fired: 1, 9 or 25 show ON, 0, 16 or 24 OFF.
            28 -> Pair(ctx.getText(R.string.exif_data_item_exif_flash), if ((Flash and 1) == 1) "ON" else "OFF")
            29 -> Pair(ctx.getText(R.string.exif_data_item_exif_metering_mode), describeMeteringMode())
            30 -> Pair(ctx.getText(R.string.exif_data_item_exif_light_source), describeLightSource())
            31 -> Pair(ctx.getText(R.string.exif_data_item_exif_projection_type), describeProjectionType())
            else -> when {
                // A header row returns the section label with an empty value, and getItemType
                // reports COMPOSITE for the same indices.
                i == calibrationIndex -> Pair(ctx.getText(R.string.exif_data_item_exif_calibration), "")
                // A section's header is tested before its range, and indices outside the range
                // fall through to the next section. The order must follow the index layout, or
                // headers would be routed into a child describeItem.
                calibrationFirst > i || calibrationLast < i -> when {
                    // Negative indices are below every section's first index, so they pass each
                    // range test and reach getDefaultPair() too.
                    i == lensInfoIndex -> Pair(ctx.getText(R.string.exif_data_item_exif_lens_info), "")
                    // With lensInfo.itemCount 0, lensInfoFirst exceeds lensInfoLast, so this test
                    // is true for every i and no index reaches lensInfo.describeItem.
                    lensInfoFirst > i || lensInfoLast < i -> when {
                        i == geoLocationIndex -> Pair(ctx.getText(R.string.exif_data_item_exif_geo_location), "")
                        // Indices past the last geoLocation item match no section, so they get
                        // getDefaultPair() instead of an exception.
                        geoLocationFirst > i || geoLocationLast < i -> getDefaultPair()
                        else -> geoLocation.describeItem(i - geoLocationFirst, ctx)
                    }
                    else -> lensInfo.describeItem(i - lensInfoFirst, ctx)
                }
                else -> calibration.describeItem(i - calibrationFirst, ctx)
            }
        }
    }

    /**
     * Uses the same routing as describeItem's else branch but has no cases for 0..31. An index
     * such as 5 is below all three first indices, passes every range test and reaches SIMPLE, as
     * do negative and past-the-end indices. Headers report COMPOSITE, and child items take their
     * own section's answer.
     */
    override fun getItemType(i: Int): ImageMetadataInterface.ItemType? {
        return when {
            // The tests must keep the same order and bounds as in describeItem, or the two methods
            // would disagree about which rows are headers and which are delegated.
            i == calibrationIndex -> ImageMetadataInterface.ItemType.COMPOSITE
            calibrationFirst > i || calibrationLast < i -> when {
                i == lensInfoIndex -> ImageMetadataInterface.ItemType.COMPOSITE
                lensInfoFirst > i || lensInfoLast < i -> when {
                    i == geoLocationIndex -> ImageMetadataInterface.ItemType.COMPOSITE
                    geoLocationFirst > i || geoLocationLast < i -> ImageMetadataInterface.ItemType.SIMPLE
                    else -> geoLocation.getItemType(i - geoLocationFirst)
                }
                else -> lensInfo.getItemType(i - lensInfoFirst)
            }
            else -> calibration.getItemType(i - calibrationFirst)
        }
    }

    /**
     * This must equal geoLocationLast + 1 so the last child item is reachable. With item counts 4,
     * 3 and 5 it gives 47, with indices 0..46.
     */
    // 32 simple items plus one header item per nested section
    override val itemCount: Int
        get() = calibration.itemCount + 35 + lensInfo.itemCount + geoLocation.itemCount
}
