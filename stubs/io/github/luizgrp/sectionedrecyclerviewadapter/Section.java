/*
 * Stand-in for the Section class of the sectioned RecyclerView adapter library, which no package
 * registry here serves. Only the members this app calls.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A run of content items, followed by a footer when its parameters name one.
 */
public abstract class Section {
    final SectionParameters parameters;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    boolean hasFooter() {
        return parameters.footerResourceId != 0;
    }

    /**
     * Rows this section takes in the adapter: its items and its footer.
     */
    int getSectionItemsTotal() {
        // Counts no header row and ignores loading, failed and empty states, which the library
        // counts as one row.
        return getContentItemsTotal() + (hasFooter() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder getFooterViewHolder(View view);

    public abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder);
}
