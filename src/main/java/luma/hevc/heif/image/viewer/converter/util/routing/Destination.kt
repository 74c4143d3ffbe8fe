package luma.hevc.heif.image.viewer.converter.util.routing

import luma.hevc.heif.image.viewer.converter.fragment.BaseFragment
import luma.hevc.heif.image.viewer.converter.fragment.ConversionProgressFragment
import luma.hevc.heif.image.viewer.converter.fragment.ConversionResultFragment
import luma.hevc.heif.image.viewer.converter.fragment.RegularFragment
import luma.hevc.heif.image.viewer.converter.fragment.HeicFragment
import luma.hevc.heif.image.viewer.converter.fragment.MetadataFragment
import luma.hevc.heif.image.viewer.converter.ui.activity.NavigationActionBarActivity
import luma.hevc.heif.image.viewer.converter.ui.activity.NavigationActionBarBottomBarActivity

/**
 * [Destination] represents a screen route. It contains the [activityClass] that hosts the screen,
 * the [screenClass] that will be loaded into that activity and the [code] by which the route is
 * passed around as an int.
 */
enum class Destination private constructor(
    val screenClass: Class<out BaseFragment>,
    val activityClass: Class<out NavigationActionBarActivity?>,
    val code: Int
) {
    /**
     * fromCode matches these codes by value, so each code must stay unique.
     */
    GALLERY_HEIC(
        HeicFragment::class.java,
        NavigationActionBarBottomBarActivity::class.java,
        1
    ),
    GALLERY_REGULAR(
        RegularFragment::class.java,
        NavigationActionBarBottomBarActivity::class.java,
        2
    ),
    IMAGE_METADATA(
        MetadataFragment::class.java,
        NavigationActionBarActivity::class.java,
        3
    ),
    CONVERSION_PROGRESS(
        ConversionProgressFragment::class.java,
        NavigationActionBarActivity::class.java,
        4
    ),
    CONVERSION_RESULT(
        ConversionResultFragment::class.java,
        NavigationActionBarActivity::class.java,
        5
    );

    companion object {
        /**
         * This lets Java callers use Destination.fromCode without going through Companion.
         */
        @JvmStatic
        fun fromCode(code: Int): Destination {
            // Any unknown code resolves to GALLERY_HEIC.
            return when (code) {
                GALLERY_HEIC.code -> GALLERY_HEIC
                GALLERY_REGULAR.code -> GALLERY_REGULAR
                IMAGE_METADATA.code -> IMAGE_METADATA
                CONVERSION_PROGRESS.code -> CONVERSION_PROGRESS
                CONVERSION_RESULT.code -> CONVERSION_RESULT
                else -> GALLERY_HEIC
            }
        }
    }
}
