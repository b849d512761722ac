/*
 * Adapter that shows each string item as one row of the selfie ads settings option layout. It
 * starts empty and is filled through the ArrayAdapter methods; a row the list passes back is
 * reused rather than inflated again.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrilin.streannott.R;

/**
 * The options of the selfie ads settings screen, one label per row.
 */
public class SefieAdsSettingsOptionsAdapter extends ArrayAdapter<String> {

    private final Context context;

    public SefieAdsSettingsOptionsAdapter(Context context) {
        // getView inflates its own row layout, so the 0 layout id is never used here.
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_selfie_settings_option, parent, false);
        }
        // No holder is kept, so the label is looked up on every bind, and a reused row simply gets
        // its text replaced.
        TextView item_selfie_settings_option = (TextView) view.findViewById(R.id.item_selfie_settings_option);
        item_selfie_settings_option.setText(getItem(position));
        return view;
    }

}
