/*
 * Holds one geolocation coordinate as degrees, minutes, seconds and a direction. It exposes the
 * coordinate through ImageMetadataInterface as four labelled rows, or as one formatted line
 * through toDisplayString. Labels are string resources looked up through the given Context on each
 * call.
 */
package luma.hevc.heif.image.viewer.converter.entity

import android.content.Context
import java.io.Serializable
import luma.hevc.heif.image.viewer.converter.R

data class GeoLocationCoordinate(
    private val degrees: Double,
    private val minutes: Double,
    private val seconds: Double,
    private val direction: String?
) : ImageMetadataInterface, Serializable {

    override val itemCount: Int
        get() = 4

    /**
     * Rows 0 to 3 map to degrees, minutes, seconds and direction. Minutes round to whole numbers
     * and seconds to two places, so 12.6 minutes shows as 13' and 7.456 seconds as 7.46". Any
     * other index returns the shared Unknown pair.
     */
    override fun describeItem(index: Int, ctx: Context): Pair<CharSequence, String> {
        return when (index) {
            0 -> Pair(ctx.getText(R.string.exif_data_item_geolocation_coordinate_degrees), String.format("%.0f°", degrees))
            1 -> Pair(ctx.getText(R.string.exif_data_item_geolocation_coordinate_minutes), String.format("%.0f'", minutes))
            2 -> Pair(ctx.getText(R.string.exif_data_item_geolocation_coordinate_seconds), String.format("%.2f\"", seconds))
            3 -> Pair(ctx.getText(R.string.exif_data_item_geolocation_coordinate_direction), direction.toString())
            else -> getDefaultPair()
        }
    }

    override fun getItemType(index: Int): ImageMetadataInterface.ItemType {
        return ImageMetadataInterface.ItemType.SIMPLE
    }

    /**
     * Joins all four labels and values into one line with the same rounding as describeItem,
     * giving text of the form label:41° label:13' label:7.46" label:N.
     */
    fun toDisplayString(ctx: Context): String {
        val pDegrees = ctx.getText(R.string.exif_data_item_geolocation_coordinate_degrees)
        val pMinutes = ctx.getText(R.string.exif_data_item_geolocation_coordinate_minutes)
        val pSeconds = ctx.getText(R.string.exif_data_item_geolocation_coordinate_seconds)
        val pDirection = ctx.getText(R.string.exif_data_item_geolocation_coordinate_direction)

        return String.format(
            "%s:%.0f° %s:%.0f' %s:%.2f\" %s:%s",
            pDegrees, degrees,
            pMinutes, minutes,
            pSeconds, seconds,
            pDirection, direction
        )
    }

}
