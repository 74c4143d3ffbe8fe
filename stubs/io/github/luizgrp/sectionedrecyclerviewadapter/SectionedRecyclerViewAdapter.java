/*
 * Stand-in for the SectionedRecyclerViewAdapter of the sectioned RecyclerView adapter library,
 * which no package registry here serves. Only the members this app calls. Content items have view
 * type 0 and footers view type 1, so all sections share the first section's layouts.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the rows of its sections one after another.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final List<Section> sections = new ArrayList<>();

    /**
     * Returns nothing, unlike the library, which returns a generated key for the added section.
     */
    public void addSection(Section section) {
        sections.add(section);
    }

    public int getSectionCount() {
        return sections.size();
    }

    public Section getSection(int index) {
        return sections.get(index);
    }

    public SectionAdapter getAdapterForSection(Section section) {
        return new SectionAdapter(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /**
     * Index of the row within its section; footers are at getContentItemsTotal().
     */
    private int positionInSection(int position, Section[] found) {
        int start = 0;
        for (Section section : sections) {
            int size = section.getSectionItemsTotal();
            if (position < start + size) {
                found[0] = section;
                return position - start;
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        Section[] found = new Section[1];
        int index = positionInSection(position, found);
        return index < found[0].getContentItemsTotal() ? VIEW_TYPE_ITEM : VIEW_TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always uses the first section's layouts and holders, whereas the library gives each
        // section its own view types.
        Section section = sections.get(0);
        int layout = viewType == VIEW_TYPE_FOOTER
                ? section.parameters.footerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return viewType == VIEW_TYPE_FOOTER ? section.getFooterViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section[] found = new Section[1];
        int index = positionInSection(position, found);
        if (index < found[0].getContentItemsTotal()) {
            found[0].onBindItemViewHolder(holder, index);
        } else {
            found[0].onBindFooterViewHolder(holder);
        }
    }

    /**
     * Notifies the adapter of changes inside one section.
     */
    public class SectionAdapter {
        private final Section section;

        SectionAdapter(Section section) {
            this.section = section;
        }

        public void notifyFooterChanged() {
            int start = 0;
            for (Section other : sections) {
                if (other == section) {
                    // With no footer this notifies the row after the content instead; the library
                    // throws IllegalStateException.
                    notifyItemChanged(start + section.getContentItemsTotal());
                    return;
                }
                start += other.getSectionItemsTotal();
            }
        }
    }
}
