package com.garrilin.streannott.util;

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
import java.util.List;

/**
 * A GridView that can show views above its items, each one across the full width of the grid.
 *
 * With headers, the adapter given to setAdapter is wrapped: every header takes one whole row of
 * the grid (the header in the first column and invisible fillers in the others), and the items
 * follow. Positions passed to listeners count these header cells, so getItemAtPosition gives null
 * for them and the right item for the others, and header cells are not clickable. getAdapter then
 * returns the wrapping adapter.
 */
public class HeaderGridView extends GridView {

    private final List<FullWidthContainer> mHeaders = new ArrayList<>();
    private ListAdapter mAdapter;
    private HeaderAdapter mHeaderAdapter;
    /**
     * Columns used for the header rows. Set through setNumColumns, and after each measure from
     * the columns the grid really has (needed for auto-fit).
     */
    private int mColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a view above the items. Headers show in the order they were added.
     */
    public void addHeaderView(View view) {
        FullWidthContainer container = new FullWidthContainer(getContext());
        container.addView(view);
        mHeaders.add(container);
        // An adapter set earlier is wrapped again so the new header shows at once.
        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    public int getHeaderViewCount() {
        return mHeaders.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (adapter != null && !mHeaders.isEmpty()) {
            mHeaderAdapter = new HeaderAdapter(adapter);
            super.setAdapter(mHeaderAdapter);
        } else {
            mHeaderAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // This also runs from the GridView constructor, before the fields of this class are set.
        if (numColumns > 0) {
            updateColumns(numColumns);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getNumColumns() > 0) {
            updateColumns(getNumColumns());
        }
    }

    private void updateColumns(int columns) {
        if (mColumns != columns) {
            mColumns = columns;
            if (mHeaderAdapter != null) {
                mHeaderAdapter.notifyDataSetChanged();
            }
        }
    }

    private int getColumns() {
        return mColumns > 0 ? mColumns : 1;
    }

    /**
     * Holds a header. It is measured at the full inner width of the grid instead of one column.
     */
    private class FullWidthContainer extends FrameLayout {

        FullWidthContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth();
            if (width > 0) {
                width = width - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Fills the other columns of a header row. It is as tall as the header in the same row, so
     * the next row starts below the header.
     */
    private static class Filler extends View {
        private final View header;

        Filler(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerCells() {
            return mHeaders.size() * getColumns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                return null;
            }
            return adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCells()) {
                return AdapterView.INVALID_ROW_ID;
            }
            return adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                return false;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                return position % getColumns() == 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : IGNORE_ITEM_VIEW_TYPE;
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                FullWidthContainer header = mHeaders.get(position / getColumns());
                if (position % getColumns() == 0) {
                    return header;
                }
                return new Filler(parent.getContext(), header);
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }

        /**
         * Observers hear both about changes of the wrapped adapter and about header rows that
         * change with the number of columns.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
