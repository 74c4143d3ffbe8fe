package luma.hevc.heif.image.viewer.converter.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import luma.hevc.heif.image.viewer.converter.R
import luma.hevc.heif.image.viewer.converter.ResourceIds

/**
The layout for one item of the image [androidx.viewpager.widget.ViewPager] inside the
ImageViewer.

It contains the image, an error, a metadata button and a progress bar and metadata text view
 */
class ImageItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attributeSet, defStyleAttr) {

    lateinit var imageView: ImageView
    private val loadingProgressBar: ProgressBar
    lateinit var decodingProgressText: TextView
    private val errorText: TextView
    private val metadataText: TextView
    private val metadataTitleText: TextView
    lateinit var seeMetadataButton: Button

    // The metadata views stay invisible while there is no metadata text to show
    private fun setMetadataTextVisibility(visibility: Int) {
        // Blank metadata text forces INVISIBLE even when VISIBLE is asked for, so the title and
        // button only appear once real text has been set.
        val newVisibility = if (metadataText.text.isNullOrBlank()) INVISIBLE else visibility
        metadataText.visibility = newVisibility
        metadataTitleText.visibility = newVisibility
        seeMetadataButton.visibility = newVisibility
    }

    /**
     * Shows the decoding progress views and hides the metadata views, or the other way round.
     * Also hides the error.
     *
     * @param visible whether the decoding progress views are shown
     */
    fun setDecodingVisible(visible: Boolean) {
        // The decoding and metadata groups are always given opposite visibilities, so only one of
        // them shows at a time.
        val decodingVisibility = if (visible) VISIBLE else INVISIBLE
        val normalVisibility = if (visible) INVISIBLE else VISIBLE
        decodingProgressText.visibility = decodingVisibility
        loadingProgressBar.visibility = decodingVisibility
        setMetadataTextVisibility(normalVisibility)
        // Every state change here and in setMetadataText clears the error, so showError must be
        // called after them for the error to stay shown.
        hideError()
    }

    fun showError() {
        errorText.visibility = VISIBLE
    }

    fun setMetadataText(text: String?) {
        if (text.isNullOrBlank()) {
            // The earlier text is cleared too, so a later setDecodingVisible(false) keeps the
            // metadata views hidden.
            metadataText.text = text
            setMetadataTextVisibility(INVISIBLE)
        } else {
            metadataText.text = text
            setMetadataTextVisibility(VISIBLE)
        }
        hideError()
    }

    fun hideError() {
        // GONE, unlike the INVISIBLE used elsewhere, also frees the error's space in the layout.
        errorText.visibility = GONE
    }

    init {
        // Attaching to this view makes the inflated views its children, which the findViewById
        // calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_pager_item_image_view, this, true)
        decodingProgressText =
            findViewById(ResourceIds.view_pager_item_image_decoding_progress_text_view)
        loadingProgressBar = findViewById(ResourceIds.view_pager_item_image_loading_progress_bar)
        imageView = findViewById(ResourceIds.view_pager_item_image_view)
        metadataText = findViewById(ResourceIds.view_pager_item_metadata_text_view)
        metadataTitleText = findViewById(ResourceIds.view_pager_item_metadata_title_text_view)
        seeMetadataButton = findViewById(ResourceIds.view_pager_item_see_metadata_button)
        errorText = findViewById(ResourceIds.view_pager_item_image_error_text_view)
    }
}
