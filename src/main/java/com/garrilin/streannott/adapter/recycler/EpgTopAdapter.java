/*
 * Fills an EPG program strip in which each TvProgramDTO row shows a start time and a title.
 * Entries with a null id are drawn as date header rows, with a day-format time, an empty title and
 * fixed colours. Other entries are striped by position parity and coloured with the active colour
 * while the current time falls between their start and end. In portrait orientation each item view
 * is sized to a third of the display width, which is computed once in the constructor.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.TvProgramDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;

import java.util.Date;
import java.util.List;

public class EpgTopAdapter extends RecyclerView.Adapter<EpgTopAdapter.ViewHolder> {

    private Context context;
    private List<TvProgramDTO> programs;
    /**
     * One listener is shared by every item view in onCreateViewHolder, and it only logs.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Logger.log("ONCLICK VIEW2 2 2 2  22 ");

        }
    };
    /**
     * Fixed at construction from the default display, falling back to 100 px when no WindowManager
     * is returned.
     */
    private final int width;

    public EpgTopAdapter(Context context, List<TvProgramDTO> programs) {
        this.context = context;
        this.programs = programs;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            // E.g. a 1080 px wide display gives 360 px per item.
            width = display.getWidth() / 3;
        } else
            width = 100;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_programs_top_epg, parent, false);
        view.setOnClickListener(mOnClickListener);
        // Orientation is checked when a holder is created, so a holder keeps the width it got
        // then; in landscape the width from the layout file is kept.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TvProgramDTO program = this.programs.get(position);

        // A null id marks a date header row, whose title colour is not set here, so a recycled
        // holder keeps its old title colour behind an empty title.
        if (program.getId() == null) {

            holder.item_programs_top_epg_time.setText(DateTimeParser.parseStartTimeEEEMMMdd(program.getStartDateTime()));
            holder.item_programs_top_epg_title.setText((""));
            holder.item_programs_top_epg_time.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.item_programs_top_epg_time_wrapper.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
            holder.item_programs_top_epg_title_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));

        } else {

            // Header rows still count toward the parity, e.g. a header at 0 then programs at 1 and
            // 2 gives 1 light and 2 dark.
            if (position % 2 == 0) {
                holder.item_programs_top_epg_time_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
                holder.item_programs_top_epg_title_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
            } else {
                holder.item_programs_top_epg_time_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
                holder.item_programs_top_epg_title_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
            }

            // Reset to white first because a recycled holder may still carry the active colour.
            holder.item_programs_top_epg_time.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.item_programs_top_epg_time.setText(DateTimeParser.parseStartTimeHHmmAMPM(program.getStartDateTime()));
            holder.item_programs_top_epg_title.setText(program.getTitle());

            // Start and end are epoch milliseconds compared strictly with the current time, e.g.
            // start 1000, end 2000, now 1500 is active, while now equal to 1000 is not.
            if (program.getStartDateTime() < new Date().getTime() && program.getEndDateTime() > new Date().getTime()) {

                // Looks up an optional colour named epg_active_color by name and uses
                // default_theme_color when it does not exist.
                if (Helper.isResource(context, "epg_active_color", "color")) {
                    holder.item_programs_top_epg_time.setTextColor(context.getResources().getColor(Helper.getResourceId(context, "epg_active_color", "color")));
                    holder.item_programs_top_epg_title.setTextColor(context.getResources().getColor(Helper.getResourceId(context, "epg_active_color", "color")));
                } else {
                    holder.item_programs_top_epg_time.setTextColor(context.getResources().getColor(R.color.default_theme_color));
                    holder.item_programs_top_epg_title.setTextColor(context.getResources().getColor(R.color.default_theme_color));
                }

            } else {
                // set color for events that are not currently airing
                holder.item_programs_top_epg_time.setTextColor(context.getResources().getColor(R.color.color_white));
                holder.item_programs_top_epg_title.setTextColor(context.getResources().getColor(R.color.color_white));
            }

        }
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView item_programs_top_epg_time;
        private final TextView item_programs_top_epg_title;
        private final LinearLayout item_programs_top_epg_time_wrapper;
        private final LinearLayout item_programs_top_epg_title_wrapper;

        public ViewHolder(View view) {
            super(view);

            item_programs_top_epg_time = view.findViewById(R.id.item_programs_top_epg_time);
            item_programs_top_epg_title = view.findViewById(R.id.item_programs_top_epg_title);
            item_programs_top_epg_time_wrapper = view.findViewById(R.id.item_programs_top_epg_time_wrapper);
            item_programs_top_epg_title_wrapper = view.findViewById(R.id.item_programs_top_epg_title_wrapper);
        }
    }
}
