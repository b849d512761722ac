/*
 * Lists DVR recordings as a mix of date header rows and program rows. An item with a null id is
 * treated as a header for the day of its start time, and any other item as a playable program.
 * getView formats times with DateTimeParser and reuses rows through a ViewHolder kept in the view
 * tag. Views are recycled, so each branch sets the text colour, play visibility and background it
 * needs; a row once used as a header can later show a program, and the reverse.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.TvProgramDTO;
import com.garrilin.streannott.util.DateTimeParser;

public class DVRProgramsAdapter extends ArrayAdapter<TvProgramDTO> {
    private final Context context;


    public DVRProgramsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TvProgramDTO currentItem = getItem(position);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dvr_programs, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Default stripe by position parity. The header branch below replaces it with gray.
        if (position % 2 == 0) {
            holder.dvr_programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.dvr_programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        if (currentItem.getId() == null) {
            // Header row: the title shows the day taken from the start time, the time column is
            // cleared, and the play icon is removed from layout with GONE.
            holder.dvr_programs_title.setText(DateTimeParser.parseStartTimeEEEEMMMMdd(currentItem.getStartDateTime()));
            holder.dvr_programs_title.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.dvr_programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
            holder.dvr_programs_time.setText("");
            holder.dvr_programs_play.setVisibility(View.GONE);
        } else {

            // For program rows, this sets the position stripe again.
            if (position % 2 != 0) {
                // Example: position 3 gets stripes_dark and position 4 gets stripes_light,
                // matching the default stripe set above.
                holder.dvr_programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
            } else {
                holder.dvr_programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
            }

            // Made visible again in case this recycled row was last used as a header.
            holder.dvr_programs_play.setVisibility(View.VISIBLE);
            holder.dvr_programs_title.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.dvr_programs_title.setText(currentItem.getTitle());
            // The time column shows the start time as hours and minutes with AM/PM, as formatted
            // by parseStartTimeHHmmAMPM.
            holder.dvr_programs_time.setText(DateTimeParser.parseStartTimeHHmmAMPM(currentItem.getStartDateTime()));

        }


        return convertView;
    }


    /**
     * Holds the row's four child views, looked up once when the row is inflated.
     */
    public static class ViewHolder {
        private final LinearLayout dvr_programs_wrapper;
        private final TextView dvr_programs_time;
        private final TextView dvr_programs_title;
        private final ImageView dvr_programs_play;

        public ViewHolder(View view) {

            dvr_programs_wrapper = (LinearLayout) view.findViewById(R.id.dvr_programs_wrapper);
            dvr_programs_time = (TextView) view.findViewById(R.id.dvr_programs_time);
            dvr_programs_title = (TextView) view.findViewById(R.id.dvr_programs_title);
            dvr_programs_play = (ImageView) view.findViewById(R.id.dvr_programs_play);
        }
    }
}
