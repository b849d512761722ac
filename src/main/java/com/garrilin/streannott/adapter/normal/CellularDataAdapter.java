/*
 * Shows CellularDataItem rows, each with the item's name and a switch that reflects its checked
 * flag, on alternating light and dark stripes. getView reuses recycled row views through a
 * ViewHolder stored in the view's tag, so each inflated row is searched with findViewById only
 * once. The switch only displays the state, since this adapter sets no listener on it.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.CellularDataItem;

public class CellularDataAdapter extends ArrayAdapter<CellularDataItem> {
    private Context context;

    public CellularDataAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellularDataItem currentItem = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row its layout params without
            // adding it to the parent; the list adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cellular_data, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // The stripe is set on every bind, recycled or not, so a reused row never keeps the colour
        // of its old position. Even positions get light and odd positions get dark.
        if (position % 2 == 0) {
            holder.wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        holder.name.setText(currentItem.getName());
        holder.sw.setChecked(currentItem.isChecked());
        return convertView;
    }

    /**
     * Holds the three child views found once per inflated row. The IDs must exist in
     * item_cellular_data, or the fields are null.
     */
    public static class ViewHolder {
        private final RelativeLayout wrapper;
        private final TextView name;
        private final Switch sw;

        public ViewHolder(View view) {

            wrapper = (RelativeLayout) view.findViewById(R.id.cellular_data_item_wrapper);
            name = (TextView) view.findViewById(R.id.cellular_data_item_name);
            sw = (Switch) view.findViewById(R.id.cellular_data_item_switch);
        }


    }
}
