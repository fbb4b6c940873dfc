/*
 * Each header is wrapped in a FullWidthLayout and kept in a list. If setAdapter is called while at
 * least one header exists, the given adapter is wrapped in a HeaderAdapter. That adapter reserves
 * headers.size() * columns() positions in front of the wrapped items. It serves the header
 * wrappers and Placeholders there and forwards every other call with the position shifted back.
 */
package com.evrotia.wpalbum.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header spans a whole row: it takes the
 * row's first position and empty placeholders take the others, so the items' adapter positions
 * start at headers * columns.
 */
public class HeaderGridView extends GridView {

    private final ArrayList<View> headers = new ArrayList<View>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before setAdapter().
     */
    public void addHeaderView(View view) {
        // The wrapper, not the given view, is stored and later returned by getView, so the header
        // is measured at the grid's inner width.
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        headers.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the adapter is used unchanged, so headers added after this call are not
        // shown.
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // A column count below 1 is treated as one, which keeps the division and modulo in getView
        // valid.
        return Math.max(1, getNumColumns());
    }

    /** Measured over the grid's whole inner width instead of one column. */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For example, a grid 1080 px wide with 20 px of padding on each side measures the
            // header at exactly 1040 px.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }

    /** Fills the rest of a header's row, as tall as the header. */
    private static class Placeholder extends View {

        private final View header;

        Placeholder(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Copies the header's last measured height so the row's cells line up with it.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerPositions() {
            // For example, 2 headers in a 3-column grid reserve positions 0 to 5, and wrapped item
            // 0 sits at position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerPositions() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            // Header positions have no item and, in getItemId, the id -1; other positions are
            // shifted back by the reserved count.
            return position < headerPositions() ? null : adapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            return position < headerPositions() ? -1 : adapter.getItemId(position - headerPositions());
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returns false because the header and placeholder positions are disabled, as
            // isEnabled reports.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerPositions() && adapter.isEnabled(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            return adapter == null ? 1 : adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // header rows are never recycled
            return position < headerPositions() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : adapter.getItemViewType(position - headerPositions());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerPositions()) {
                return adapter.getView(position - headerPositions(), convertView, parent);
            }
            // In a 3-column grid, position 4 gives header 1 with remainder 1, so a new Placeholder
            // is returned; position 3 returns header 1 itself.
            View header = headers.get(position / columns());
            return position % columns() == 0 ? header : new Placeholder(getContext(), header);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are passed to the wrapped adapter, so its notifyDataSetChanged updates the
            // grid; when there is no wrapped adapter, nothing is registered.
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }
    }
}
