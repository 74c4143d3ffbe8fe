/*
 * Stand-in for the SectionParameters class of the sectioned RecyclerView adapter library, which no
 * package registry here serves. Only the members this app calls.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * The layouts of a section's items and of its footer (0: no footer).
 */
public final class SectionParameters {
    final int itemResourceId;
    /**
     * Here 0 means no footer; the library keeps a nullable Integer and treats null as none.
     */
    final int footerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.footerResourceId = builder.footerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int itemResourceId;
        private int footerResourceId;

        public Builder itemResourceId(int resourceId) {
            this.itemResourceId = resourceId;
            return this;
        }

        public Builder footerResourceId(int resourceId) {
            this.footerResourceId = resourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
