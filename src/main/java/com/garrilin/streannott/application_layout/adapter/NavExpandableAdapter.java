/*
 * Feeds an ExpandableListView from a list of header strings and a SparseArray of child string
 * lists keyed by group position. One colour, given at construction, tints every header, every
 * child label and every arrow icon. Group and child rows are inflated on first use and rebound
 * when recycled, and a header shows an up or down arrow only when its group has children. expand
 * and collapse let a caller swap the arrow on a header that is already on screen, and addItem
 * appends a group and refreshes the list.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.AppLayoutUtils;

import java.util.List;

public class NavExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Applied as the text colour of headers and children and as the tint of the arrow drawable.
     */
    private final int mColor;
    private Context mContext;
    private List<String> mListDataHeader;
    /**
     * Keyed by group position, not by header text; a position with no entry counts as a group with
     * no children.
     */
    private SparseArray<List<String>> mListDataChild;
    /**
     * Read and written only through the accessor pair; it starts at -1, before any group position
     * has been stored.
     */
    private int mLastExpandedPosition = -1;

    public NavExpandableAdapter(Context context, List<String> listDataHeader,
                                SparseArray<List<String>> listChildData, int color){
        mContext=context;
        mListDataHeader=listDataHeader;
        mListDataChild=listChildData;
        mColor=color;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.mListDataChild.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        // A recycled row is rebound as is; only a fresh row is inflated, with no parent, which is
        // what the InflateParams suppression covers.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.item_nav_expandable_list, null);
            }
        }

        if (convertView != null) {
            TextView txtListChild = convertView.findViewById(R.id.lblListItem);
            txtListChild.setTextColor(mColor);
            txtListChild.setText(childText);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // SparseArray.get returns null for a missing key, so a header added without children
        // reports 0 and gets no arrow.
        if(this.mListDataChild.get(groupPosition)==null){
            return 0;
        }
        return this.mListDataChild.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.group_nav_expandable, null);
            }
        }

        if (convertView != null) {
            TextView tvHeader = (TextView) convertView.findViewById(R.id.nav_list_header);
            tvHeader.setTextColor(mColor);
            tvHeader.setText(headerTitle);
            // The else branch clears the drawable because a recycled header may still carry the
            // arrow of a group that had children.
            if (this.getChildrenCount(groupPosition) > 0){
                // Shows the up arrow for an expanded group and the down arrow for a collapsed one;
                // the padding separates the arrow from the title.
                tvHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, isExpanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down), null);
                tvHeader.setCompoundDrawablePadding((int)mContext.getResources().getDimension(R.dimen.default_margin));
                AppLayoutUtils.setTextViewDrawableColor(tvHeader, mColor);
            }
            else{
                tvHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Appends the header to the end of the list but stores the children under the given key, so
     * getChildrenCount finds them only when position equals the header's new index, e.g. 3 for a
     * fourth header; notifyDataSetChanged then redraws the list.
     */
    public void addItem(String header, List<String> child, int position){
        this.mListDataHeader.add(header);
        this.mListDataChild.put(position,child);
        this.notifyDataSetChanged();
    }

    /**
     * Swaps the arrow on a header view the caller already holds, without waiting for getGroupView
     * to rebind it. Groups without children are left untouched, and any exception from the lookup
     * or cast is printed and swallowed.
     */
    public void collapse(int groupPosition, View view){
        if (getChildrenCount(groupPosition) > 0){
            try {
                ((TextView)view.findViewById(R.id.nav_list_header)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_down), null);
                AppLayoutUtils.setTextViewDrawableColor((TextView)view.findViewById(R.id.nav_list_header), mColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of collapse that shows the up arrow.
     */
    public void expand(int groupPosition, View view){
        if (getChildrenCount(groupPosition) > 0){
            try {
                ((TextView)view.findViewById(R.id.nav_list_header)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_up), null);
                AppLayoutUtils.setTextViewDrawableColor((TextView)view.findViewById(R.id.nav_list_header), mColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getLastExpandedPosition() {
        return mLastExpandedPosition;
    }

    public void setLastExpandedPosition(int lastExpandedPosition) {
        mLastExpandedPosition = lastExpandedPosition;
    }
}
