/*
 * Shows the metadata of one image as a list. setUpViews reads an Exif object passed in the
 * arguments under the key "Exif". When one is there, it fills the recycler view through
 * MetadataAdapter; otherwise it hides the list and shows the empty-state text. The action bar
 * title is set in both cases.
 */
package luma.hevc.heif.image.viewer.converter.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import luma.hevc.heif.image.viewer.converter.R
import luma.hevc.heif.image.viewer.converter.ResourceIds
import luma.hevc.heif.image.viewer.converter.entity.Exif
import luma.hevc.heif.image.viewer.converter.adapter.MetadataAdapter
import luma.hevc.heif.image.viewer.converter.util.t.AdManager

class MetadataFragment : BaseFragment() {
     override fun onStart() {
        super.onStart()
        val manager = AdManager.getInstance()

        val container =
            view?.findViewById<View>(ResourceIds.fragment_view_image_metadata_banner_view)
    }

    override fun getLayoutId(): Int = R.layout.fragment_view_image_metadata

    override fun setUpViews(view: View) {
        // The as? cast yields null both for a missing argument and for one of another type, so
        // either case leads to the empty-state branch.
        val exif = arguments?.getSerializable("Exif") as? Exif
        if (exif != null) {
            val adapter = MetadataAdapter(exif)
            requireView().findViewById<RecyclerView>(ResourceIds.fragment_view_image_metadata_recycler_view)
                .setAdapter(adapter)
            // LinearLayoutManager(context) lays the items out vertically, one metadata entry per
            // row.
            requireView().findViewById<RecyclerView>(ResourceIds.fragment_view_image_metadata_recycler_view)
                .setLayoutManager(LinearLayoutManager(context))
        } else {
            // GONE removes the list from layout entirely, so the empty-state text takes its place.
            requireView().findViewById<RecyclerView>(ResourceIds.fragment_view_image_metadata_recycler_view).setVisibility(
                View.GONE
            )
            requireView().findViewById<TextView>(ResourceIds.fragment_view_image_metadata_empty_text_view).setVisibility(
                View.VISIBLE
            )
        }
        supportActionBar.setTitle(R.string.fragment_view_image_metadata_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
