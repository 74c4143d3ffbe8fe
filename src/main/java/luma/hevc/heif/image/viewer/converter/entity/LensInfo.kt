/*
 * Holds lens and focal plane values from Exif and lists them through ImageMetadataInterface as
 * eleven labelled rows, or as one line through toDisplayString. Row labels are string resources
 * looked up through the Context on each call. Because this is a plain class, equality, hashing and
 * its text form are written by hand over all eleven fields.
 */
package luma.hevc.heif.image.viewer.converter.entity

import android.content.Context
import java.io.Serializable
import luma.hevc.heif.image.viewer.converter.R

class LensInfo(private val fStopMin: Double,
    private val fStopMax: Double,
    private val focalLengthMin: Double,
    private val focalLengthMax: Double,
    private val digitalZoomRatio: Double,
    private val focalLength35mm: Double,
    private val focalPlaneXResolution: Double,
    private val focalPlaneYResolution: Double,
    private val focalPlaneResolutionUnit: Int,
    private val make: String?,
    private val model: String?
) : ImageMetadataInterface, Serializable {

    /**
     * Must match the number of indexes that describeItem handles, 0 through 10; an index past that
     * falls to the Unknown pair.
     */
    override val itemCount: Int
        get() = 11

    /**
     * Doubles print through Double.toString, so 1.8 shows as 1.8. The resolution unit code is
     * turned into words, and a null make or model becomes N/A.
     */
    override fun describeItem(index: Int, ctx: Context): Pair<CharSequence, String> {
        return when (index) {
            0 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_f_stop_min), fStopMin.toString())
            1 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_f_stop_max), fStopMax.toString())
            2 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_focal_length_min), focalLengthMin.toString())
            3 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_focal_length_max), focalLengthMax.toString())
            4 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_digital_zoom_ratio), digitalZoomRatio.toString())
            5 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_focal_length_35mm), focalLength35mm.toString())
            6 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_focal_plane_x_resolution), focalPlaneXResolution.toString())
            7 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_focal_plane_y_resolution), focalPlaneYResolution.toString())
            8 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_focal_plane_resolution_unit), describeResolutionUnit())
            9 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_make), if(make !=null) make else "N/A")
            10 -> Pair(ctx.getText(R.string.exif_data_item_lens_info_model), if(model!=null) model else "N/A")
            else -> getDefaultPair()
        }
    }

    /**
     * Every row is a single value, whatever the index.
     */
    override fun getItemType(index: Int): ImageMetadataInterface.ItemType? {
        return ImageMetadataInterface.ItemType.SIMPLE
    }

    /**
     * Maps the unit code to text: for example, 3 gives Centimeter, and any code outside 0 to 3,
     * such as 7, gives Unknown.
     */
    private fun describeResolutionUnit(): String {
        return when (focalPlaneResolutionUnit) {
            0 -> "Unspecified in EXIF data"
            1 -> "No absolute unit of measurement"
            2 -> "Inch"
            3 -> "Centimeter"
            else -> "Unknown"
        }
    }

    /**
     * Builds one line of label:value pairs in the same row order as describeItem. Unlike
     * describeItem, it formats each double with %f, so 1.8 appears as 1.800000 under the default
     * locale, and it prints the unit as its raw code rather than the words from
     * describeResolutionUnit.
     */
    fun toDisplayString(ctx: Context): String {
        val pFstopMin = ctx.getText(R.string.exif_data_item_lens_info_f_stop_min)
        val pFstopMax = ctx.getText(R.string.exif_data_item_lens_info_f_stop_max)
        val pFlMin = ctx.getText(R.string.exif_data_item_lens_info_focal_length_min)
        val pFlMax = ctx.getText(R.string.exif_data_item_lens_info_focal_length_max)
        val pDzr = ctx.getText(R.string.exif_data_item_lens_info_digital_zoom_ratio)
        val pFl35mm = ctx.getText(R.string.exif_data_item_lens_info_focal_length_35mm)
        val pFPXres = ctx.getText(R.string.exif_data_item_lens_info_focal_plane_x_resolution)
        val pFPYres = ctx.getText(R.string.exif_data_item_lens_info_focal_plane_y_resolution)
        val pFPUnit = ctx.getText(R.string.exif_data_item_lens_info_focal_plane_resolution_unit)
        val pMake = ctx.getText(R.string.exif_data_item_lens_info_make)
        val pModel = ctx.getText(R.string.exif_data_item_lens_info_model)

        return String.format(
            "%s:%f %s:%f %s:%f %s:%f %s:%f %s:%f %s:%f %s:%f %s:%d %s:%s %s:%s",
            pFstopMin,
            fStopMin,
            pFstopMax,
            fStopMax,
            pFlMin,
            focalLengthMin,
            pFlMax,
            focalLengthMax,
            pDzr,
            digitalZoomRatio,
            pFl35mm,
            focalLength35mm,
            pFPXres,
            focalPlaneXResolution,
            pFPYres,
            focalPlaneYResolution,
            pFPUnit,
            focalPlaneResolutionUnit,
            pMake,
            make,
            pModel,
            model
        )
    }

    /**
     * Compares doubles with compareTo rather than ==, so two NaN values count as equal while 0.0
     * and -0.0 do not. Strings compare by content, with null matching null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LensInfo) return false
        return fStopMin.compareTo(other.fStopMin) == 0 &&
                fStopMax.compareTo(other.fStopMax) == 0 &&
                focalLengthMin.compareTo(other.focalLengthMin) == 0 &&
                focalLengthMax.compareTo(other.focalLengthMax) == 0 &&
                digitalZoomRatio.compareTo(other.digitalZoomRatio) == 0 &&
                focalLength35mm.compareTo(other.focalLength35mm) == 0 &&
                focalPlaneXResolution.compareTo(other.focalPlaneXResolution) == 0 &&
                focalPlaneYResolution.compareTo(other.focalPlaneYResolution) == 0 &&
                focalPlaneResolutionUnit == other.focalPlaneResolutionUnit &&
                make == other.make &&
                model == other.model
    }

    /**
     * Combines the fields in the same order as equals, using the usual multiplier of 31.
     * Double.hashCode hashes the bit pattern, which keeps it in step with the compareTo equality
     * above, and a null string adds 0.
     */
    override fun hashCode(): Int {
        var result = fStopMin.hashCode()
        result = 31 * result + fStopMax.hashCode()
        result = 31 * result + focalLengthMin.hashCode()
        result = 31 * result + focalLengthMax.hashCode()
        result = 31 * result + digitalZoomRatio.hashCode()
        result = 31 * result + focalLength35mm.hashCode()
        result = 31 * result + focalPlaneXResolution.hashCode()
        result = 31 * result + focalPlaneYResolution.hashCode()
        // The Int unit code is added as it is, with no separate hash step.
        result = 31 * result + focalPlaneResolutionUnit
        result = 31 * result + (make?.hashCode() ?: 0)
        result = 31 * result + (model?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every field with its raw value, including the unit as its number and a null make or
     * model as null.
     */
    override fun toString(): String {
        return "LensInfo(" +
                "fStopMin=" + fStopMin +
                ", fStopMax=" + fStopMax +
                ", focalLengthMin=" + focalLengthMin +
                ", focalLengthMax=" + focalLengthMax +
                ", digitalZoomRatio=" + digitalZoomRatio +
                ", focalLength35mm=" + focalLength35mm +
                ", focalPlaneXResolution=" + focalPlaneXResolution +
                ", focalPlaneYResolution=" + focalPlaneYResolution +
                ", focalPlaneResolutionUnit=" + focalPlaneResolutionUnit +
                ", Make=" + make +
                ", Model=" + model +
                ")"
    }
}
