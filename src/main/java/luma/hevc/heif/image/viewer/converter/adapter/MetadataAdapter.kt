/*
 * Feeds the entries of an Exif object into a RecyclerView. The item count and each position's view
 * type come from the Exif object. The type's numeric value is handed to RecyclerView and turned
 * back into an ItemType when a holder is created. Binding asks the Exif object for a label and
 * value pair for the position and passes it to the holder, which shows either the label alone or
 * the label and the value, depending on its class.
 */
package luma.hevc.heif.image.viewer.converter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import luma.hevc.heif.image.viewer.converter.R
import luma.hevc.heif.image.viewer.converter.entity.Exif
import luma.hevc.heif.image.viewer.converter.entity.ImageMetadataInterface.ItemType

class MetadataAdapter(private val exif: Exif) :
    RecyclerView.Adapter<MetadataAdapter.MetadataHolder>() {
    /**
     * The Context comes from the holder's own view because describeItem needs one.
     */
    override fun onBindViewHolder(holder: MetadataHolder, position: Int) {
        val context = holder.itemView.context
        holder.bind(exif.describeItem(position, context))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MetadataHolder {
        // An unknown value gives a null type, and COMPOSITE and SIMPLE are the only types handled.
        // Every other case falls through to EmptyHolder, whose bind throws, so getItemViewType
        // must only report those two types.
        val type: ItemType? = ItemType.fromValue(viewType)
        if (type != null) {
            when (type) {
                // The view is inflated with attachToRoot set to false because RecyclerView
                // attaches holder views itself.
                ItemType.SIMPLE -> return MetadataAdapter.ValueHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.image_metadata_item_view,
                            parent,
                            false
                        )
                )
                ItemType.COMPOSITE -> return MetadataAdapter.EntryHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.image_metadata_item_header_view,
                            parent,
                            false
                        )
                )
                else -> {
                }
            }
        }
        return MetadataAdapter.EmptyHolder(parent.rootView)
    }

    override fun getItemCount(): Int {
        return exif.itemCount
    }

    override fun getItemViewType(position: Int): Int {
        // The !! makes a non-null type a precondition for every position in 0 until itemCount; a
        // null throws NullPointerException during layout.
        return exif.getItemType(position)!!.value
    }

    /**
     * This holder fills only the name TextView, and it is open so that ValueHolder can add the
     * value.
     */
    open class EntryHolder(itemView: View) : MetadataHolder(itemView) {
        private val nameView: TextView

        init {
            nameView =
                itemView.findViewById<TextView>(R.id.image_metadata_item_view_metadata_entry_name)
        }

        override fun bind(entry: Pair<CharSequence, String>) {
            nameView.setText(entry.first)
        }
    }

    class ValueHolder(itemView: View) :
        MetadataAdapter.EntryHolder(itemView) {
        private val valueView: TextView

        init {
            valueView =
                itemView.findViewById<TextView>(R.id.image_metadata_item_view_metadata_entry_value)
        }

        /**
         * The name is set by super.bind first, then the second element of the pair goes into the
         * value view.
         */
        override fun bind(entry: Pair<CharSequence, String>) {
            super.bind(entry)
            valueView.setText(entry.second)
        }
    }

    abstract class MetadataHolder(itemView: View) :
        RecyclerView.ViewHolder(
            itemView
        ) {
        abstract fun bind(entry: Pair<CharSequence, String>)
    }

    /**
     * This is the fallback for unrecognised view types, and binding it always throws.
     */
    class EmptyHolder(itemView: View) : MetadataHolder(itemView) {
        override fun bind(entry: Pair<CharSequence, String>) {
            throw RuntimeException("This view holder must not newer appear")
        }
    }
}
