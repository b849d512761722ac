/*
 * Binds ReminderDTO rows that show the channel logo, program title and start time, with two
 * background colours alternating by position. Every bind resets the background, both texts and the
 * image. A recycled row therefore keeps nothing from its previous reminder, and a reminder without
 * a program shows as an empty striped row.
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

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.TvProgramDTO;
import com.garrilin.streannott.model.user.ReminderDTO;
import com.garrilin.streannott.util.DateTimeParser;

/**
 * Striped list of the user's reminders: channel logo, program title and start time. Taps are
 * handled by the list's item click listener.
 */
public class ReminderAdapter extends ArrayAdapter<ReminderDTO> {

    private final Context context;

    public ReminderAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Not null-checked; only its program is allowed to be missing.
        final ReminderDTO reminder = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reminder, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Even positions get the light stripe and odd ones the dark stripe: positions 0, 2 and 4
        // are light, while 1 and 3 are dark. The colour is set on every bind because a recycled
        // row may come from a position of the other parity.
        if (position % 2 == 0) {
            viewHolder.item_reminder_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            viewHolder.item_reminder_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        TvProgramDTO program = reminder.getTvProgram();
        if (program != null) {
            viewHolder.item_reminder_title.setText(program.getTitle());
            // The text is the localized "scheduled at" string, a space, and the program's start
            // time formatted by DateTimeParser.
            viewHolder.item_reminder_starttime.setText(context.getString(R.string.scheduled_at) + " " + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(program.getStartDateTime()));
            // The logo used is the variant meant for a light background. A null or blank URL
            // cancels any pending load and empties the image, so the previous row's logo is not
            // left in place.
            if (program.getChannelLogoLightBg() != null && !program.getChannelLogoLightBg().trim().equals("")) {
                Picasso.get().load(program.getChannelLogoLightBg()).into(viewHolder.item_reminder_channel_image);
            } else {
                Picasso.get().cancelRequest(viewHolder.item_reminder_channel_image);
                viewHolder.item_reminder_channel_image.setImageDrawable(null);
            }
        } else {
            // With no program all three views are emptied, so a recycled row shows nothing of the
            // reminder it displayed before.
            viewHolder.item_reminder_title.setText("");
            viewHolder.item_reminder_starttime.setText("");
            Picasso.get().cancelRequest(viewHolder.item_reminder_channel_image);
            viewHolder.item_reminder_channel_image.setImageDrawable(null);
        }

        return convertView;
    }

    public static class ViewHolder {
        private final LinearLayout item_reminder_wrapper;
        private final ImageView item_reminder_channel_image;
        private final TextView item_reminder_title;
        private final TextView item_reminder_starttime;

        public ViewHolder(View view) {
            item_reminder_wrapper = (LinearLayout) view.findViewById(R.id.item_reminder_wrapper);
            item_reminder_channel_image = (ImageView) view.findViewById(R.id.item_reminder_channel_image);
            item_reminder_title = (TextView) view.findViewById(R.id.item_reminder_title);
            item_reminder_starttime = (TextView) view.findViewById(R.id.item_reminder_starttime);
        }
    }
}
