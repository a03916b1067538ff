/*
 * Sets up a Section that always shows a header and a footer, each with its own fixed layout, over
 * a fixed item layout. The private constructors chain, so the public char constructor applies the
 * item layout first, then the header settings, then the footer settings.
 */
package com.evrevex.search.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrevex.osp.message.R;

/**
 * A section that can display both a header and a footer simultaneously.
 */

public abstract class HeaderFooterSection extends Section {

    private HeaderFooterSection() {
        itemResourceId = R.layout.sms_list_item;
    }

    private HeaderFooterSection(final byte unused) {
        this();
        headerResourceId = R.layout.section_ex2_header;
        hasHeader = true;
    }

    public HeaderFooterSection(final char unused) {
        this((byte) 0);
        footerResourceId = R.layout.section_ex2_footer;
        hasFooter = true;
    }

    /**
     * Both holder methods are final and only delegate to Section, so subclasses cannot change how
     * header and footer holders are built.
     */
    @Override
    public final RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return super.getHeaderViewHolder(view);
    }

    @Override
    public final RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return super.getFooterViewHolder(view);
    }

}
