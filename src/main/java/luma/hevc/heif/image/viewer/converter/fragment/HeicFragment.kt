/*
 * Configures the shared gallery screen for HEIC input. It supplies an image selection adapter
 * built with this fragment's conversion type, names HeicDecoderService as the service class and
 * reports DirectoryType.HEIC. onDestroyView only defers to the base class.
 */
package luma.hevc.heif.image.viewer.converter.fragment

import luma.hevc.heif.image.viewer.converter.service.HeicDecoderService
import luma.hevc.heif.image.viewer.converter.adapter.ImageSelectionAdapter
import luma.hevc.heif.image.viewer.converter.util.AppPrefs.DirectoryType

class HeicFragment : GalleryFragment() {
    override fun createAdapter(list: List<String>, listener: ImageSelectionAdapter.OnItemSelectListener): ImageSelectionAdapter {
        return ImageSelectionAdapter(list, listener, conversionType)
    }

    override fun getServiceClass(): Class<HeicDecoderService> = HeicDecoderService::class.java

    override fun getConversionType(): DirectoryType = DirectoryType.HEIC

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
