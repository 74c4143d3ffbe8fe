/*
 * Shows image paths in a sectioned RecyclerView grid where a tap either opens a path or toggles
 * its check mark. The constructor wraps each path in a SelectableItem and splits the list into
 * AdRowItem sections. Each section holds a subList view of the same items, so checked state set
 * through selectAll, clearSelection or exitSelectionMode is what every section shows on its next
 * bind. ImageViewHolder reads the adapter's selectionMode and loaderType when it binds and on each
 * click, and reports taps to the OnItemSelectListener.
 */
package luma.hevc.heif.image.viewer.converter.adapter;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.util.AppPrefs.DirectoryType;
import luma.hevc.heif.image.viewer.converter.util.t.AdManager;
import luma.hevc.heif.image.viewer.converter.util.u.ImageLoader;

public class ImageSelectionAdapter extends SectionedRecyclerViewAdapter {
    /**
     * One entry per constructor path, in the same order. The sections hold subList views of this
     * list, so adding or removing entries after construction would invalidate them.
     */
    private List<SelectableItem> items;
    private ImageSelectionAdapter.OnItemSelectListener listener;
    private DirectoryType loaderType;
    /**
     * When false, taps go to onPathClicked and check icons are hidden. When true, taps toggle the
     * tapped item's checked flag.
     */
    private boolean selectionMode;

    public ImageSelectionAdapter(List<String> paths, ImageSelectionAdapter.OnItemSelectListener listener, DirectoryType loaderType) {
        this.items = new ArrayList<>();
        this.listener = listener;
        this.loaderType = loaderType;
        this.selectionMode = false;
        Iterator<String> iterator = paths.iterator();

        while (iterator.hasNext()) {
            String path = iterator.next();
            this.items.add(new ImageSelectionAdapter.SelectableItem(path));
        }

        AdManager.getInstance();
        // Items are grouped into sections of 15, each with an ad footer; an empty list still gets one section
        int start = 0;
        while (true) {
            int end = start + 15;
            // For 32 paths the slices are [0,15), [15,30) and [30,32), and the loop stops once end
            // reaches 45. For exactly 30 paths it stops at end 30, so no empty third section is
            // added.
            this.addSection(new ImageSelectionAdapter.AdRowItem(this.items.subList(start, Math.min(end, paths.size()))));
            if (end >= paths.size()) {
                return;
            }
            start = end;
        }
    }

    /**
     * Unchecks every item but leaves selectionMode as it is. Nothing is notified, so check icons
     * on screen change only when rows rebind.
     */
    public void clearSelection() {
        this.setAllChecked(false);
    }

    /**
     * Does the same unchecking as clearSelection and also turns selection mode off. Rows hide
     * their icons once rebound.
     */
    public void exitSelectionMode() {
        this.selectionMode = false;
        Iterator<SelectableItem> iterator = this.items.iterator();

        while (iterator.hasNext()) {
            SelectableItem item = iterator.next();
            item.setChecked(false);
        }

    }

    public void enterSelectionMode() {
        // Only the flag changes here. Rows already on screen show check icons after they rebind,
        // because setCheckVisible reads this flag.
        this.selectionMode = true;
    }

    /**
     * Paths come back in list order. The result is an empty array when nothing is checked.
     */
    public String[] getSelectedPaths() {
        List<String> list = new ArrayList<>();

        SelectableItem item;
        for (Iterator<SelectableItem> iterator = this.items.iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            if (item.isChecked()) {
                list.add(item.getPath());
            }
        }

        return list.toArray(new String[0]);
    }

    public int getSelectedCount() {
        int count = 0;

        SelectableItem item;
        for (Iterator<SelectableItem> iterator = this.items.iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            if (item.isChecked()) {
                ++count;
            }
        }

        return count;
    }

    public void selectAll() {
        this.setAllChecked(true);
    }

    private void setAllChecked(boolean state) {
        Iterator<SelectableItem> iterator = this.items.iterator();

        while (iterator.hasNext()) {
            ImageSelectionAdapter.SelectableItem item = iterator.next();
            item.setChecked(state);
        }

    }

    /**
     * Visits the first min(section count, ads.size()) sections and rebinds each one's footer. With
     * 3 sections and 2 ads, only the first two footers are refreshed.
     */
    public void addNativeAds(ArrayList ads) {
        int sectionCount = this.getSectionCount();
        for (int i = 0; i < sectionCount && i < ads.size(); i++) {
            AdRowItem row = (AdRowItem) this.getSection(i);
            // The ad for a full row is looked up but not attached yet
            if (row.getContentItemsTotal() >= 15) {
                ads.get(i);
            }
            this.getAdapterForSection(row).notifyFooterChanged();
        }
        Log.e("Native ads", "Add some ads");
    }

    /**
     * Holds one slice of items. The position given to onBindItemViewHolder indexes rowItems, so it
     * is relative to the slice, not to the whole list.
     */
    private class AdRowItem extends Section {
        /**
         * A subList view of the adapter's items, so toggling an item here changes the same object
         * that getSelectedPaths reads.
         */
        private List<ImageSelectionAdapter.SelectableItem> rowItems;

        public AdRowItem(List<ImageSelectionAdapter.SelectableItem> rowItems) {
            // Each section uses the image item layout and adds one ad footer after its items.
            super(SectionParameters.builder().itemResourceId(R.layout.recycler_item_image).footerResourceId(R.layout.recycler_view_ad_footer).build());
            this.rowItems = rowItems;
        }

        /**
         * Passes a null drawable, so bind clears the old thumbnail before the loader fills it. The
         * position passed on is slice-relative, so the path at overall index 16 is reported to the
         * listener as position 1.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImageViewHolder) holder).bind(this.rowItems.get(position), position, null);
        }

        @Override
        public int getContentItemsTotal() {
            return this.rowItems.size();
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        }

        @Override
        public RecyclerView.ViewHolder getFooterViewHolder(View view) {
            return ImageSelectionAdapter.this.new FooterViewHolder(view);

        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return ImageSelectionAdapter.this.new ImageViewHolder(view);
        }
    }

    /**
     * Holds one thumbnail cell and its check icon. A recycled holder is rebound through bind each
     * time it shows a new item.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        private ImageView checkView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.thumbnailView = itemView.findViewById(R.id.recycler_item_image_thumbnail_image_view);
            this.checkView = itemView.findViewById(R.id.recycler_item_check_image_view);
            // In selection mode this shows the unchecked icon rather than hiding it. bind then
            // sets the real state.
            this.setCheckVisible(false);
        }

        public void bind(ImageSelectionAdapter.SelectableItem item, int position, Drawable drawable) {
            // A new click listener is set on every bind, so a recycled view always refers to its
            // current item and position.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ImageSelectionAdapter.this.listener != null) {
                        if (ImageSelectionAdapter.this.selectionMode) {
                            // Toggles the flag, tells the listener the new state, and updates the
                            // icon directly without waiting for a rebind.
                            item.setChecked(!item.isChecked());
                            ImageSelectionAdapter.this.listener.onPathSelectionChanged(item.getPath(), item.isChecked(), position);
                            ImageSelectionAdapter.ImageViewHolder.this.setCheckVisible(item.isChecked());
                        } else {
                            ImageSelectionAdapter.this.listener.onPathClicked(item.getPath(), position);
                        }
                    }

                }
            });
            this.setCheckVisible(item.isChecked());
            if (drawable != null) {
                this.thumbnailView.setImageDrawable(drawable);
            } else {
                // Clears the recycled view so it does not keep the previous image while the new
                // one loads.
                this.thumbnailView.setImageBitmap(null);
            }

            // Only HEIC and REGULAR load a thumbnail here.
            switch (ImageSelectionAdapter.this.loaderType) {
                case HEIC:
                    ImageLoader.getInstance().display(item.getPath(), this.thumbnailView);
                    break;
                case REGULAR:
                    // fit and centerCrop scale the file to the view's size and crop any overflow.
                    Picasso.get().load(new File(item.getPath())).fit().centerCrop().into(this.thumbnailView);
            }

        }

        /**
         * The argument picks the checked or unchecked icon. Whether the icon shows at all depends
         * only on selectionMode.
         */
        public void setCheckVisible(boolean visible) {
            if (ImageSelectionAdapter.this.selectionMode) {
                this.checkView.setVisibility(View.VISIBLE);
                this.checkView.setImageResource(visible ? R.drawable.ic_check_circle_black_24dp : R.drawable.ic_check_circle_unchecked_black_24dp);
            } else {
                this.checkView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A path plus a checked flag that starts false. Sections and the adapter share these objects.
     */
    private class SelectableItem {
        private String path;
        private boolean checked;

        public SelectableItem(String path) {
            this.path = path;
            this.checked = false;
        }

        public boolean isChecked() {
            return this.checked;
        }

        public String getPath() {
            return this.path;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * onPathClicked fires outside selection mode. onPathSelectionChanged fires after a toggle,
     * with the new checked state. Both pass the position within the section.
     */
    public interface OnItemSelectListener {
        void onPathClicked(String path, int position);

        void onPathSelectionChanged(String path, boolean checked, int position);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            View adContent = itemView.findViewById(R.id.recycler_view_ad_footer_content);
        }

    }
}
