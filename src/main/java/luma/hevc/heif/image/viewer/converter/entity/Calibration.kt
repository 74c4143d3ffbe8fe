/*
 * Holds three camera calibration numbers and shows them two ways. describe joins them into one
 * bracketed line, with labels taken from string resources. itemCount, describeItem and getItemType
 * expose the same numbers as indexed label/value rows.
 */
package luma.hevc.heif.image.viewer.converter.entity

import android.content.Context
import java.io.Serializable
import luma.hevc.heif.image.viewer.converter.R

/**
 * Exposes three fixed rows through ImageMetadataInterface. itemCount and the describeItem indices
 * must change together.
 */
data class Calibration(
    val focalLength: Double,
    val opticalCenterX: Double,
    val opticalCenterY: Double
): ImageMetadataInterface, Serializable {

    /**
     * getString returns plain strings, so any styling in the resources is dropped. A focal length
     * of 1234.5 prints as 1234.500000 in an English locale.
     */
    fun describe(ctx: Context): String {
        val fieldFocalLength = ctx.getString(R.string.exif_data_item_calibration_focal_length)
        val fieldOpticalCenterX = ctx.getString(R.string.exif_data_item_calibration_optical_center_x)
        val fieldOpticalCenterY = ctx.getString(R.string.exif_data_item_calibration_optical_center_y)
        // Here and in describeItem, String.format uses the default locale, so the decimal separator may
        // be a comma. Six decimals are always printed.
        return String.format(
            "[%s:%.6f %s:%.6f %s:%.6f]",
            fieldFocalLength, focalLength,
            fieldOpticalCenterX, opticalCenterX,
            fieldOpticalCenterY, opticalCenterY
        )
    }

    override val itemCount: Int
        get() = 3

    /**
     * An index outside 0..2, such as 3 or -1, goes to the interface's getDefaultPair() and does
     * not throw.
     */
    override fun describeItem(
        index: Int,
        ctx: Context
    ): Pair<CharSequence, String> = when (index) {
        0 -> Pair(
            ctx.getText(R.string.exif_data_item_calibration_focal_length),
            String.format("%.6f", focalLength)
        )
        1 -> Pair(
            ctx.getText(R.string.exif_data_item_calibration_optical_center_x),
            String.format("%.6f", opticalCenterX)
        )
        2 -> Pair(
            ctx.getText(R.string.exif_data_item_calibration_optical_center_y),
            String.format("%.6f", opticalCenterY)
        )
        else -> getDefaultPair()
    }

    /**
     * Every index is SIMPLE, even one past itemCount, because none of these rows has nested items.
     */
    override fun getItemType(
        index: Int
    ): ImageMetadataInterface.ItemType {
        return ImageMetadataInterface.ItemType.SIMPLE
    }

}
