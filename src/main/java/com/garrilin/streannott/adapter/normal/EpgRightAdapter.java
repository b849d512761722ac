/*
 * Lists a channel's EPG programs with date header rows, striping and per-row actions that depend
 * on how each program's times compare with now. Ended programs get a replay action, upcoming ones
 * get a reminder, and a record action is shown when the adapter allows it. Reminder and record
 * clicks store the clicked program in a field and send the request through RetrofitTasks. A
 * receiver registered in the constructor listens for the token broadcast; on its addReminder or
 * recordProgram info it sends the same request again with the stored program. The owner must call
 * unregisterReceiver when it is done with the adapter.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.TvProgramDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;

import java.util.Date;

public class EpgRightAdapter extends ArrayAdapter<TvProgramDTO> {
    private final Context context;
    private final OnItemClickListener mCallback;
    /**
     * Program of the latest reminder click, which the receiver uses to resend the request. Each
     * click overwrites it, so only the most recent program is kept.
     */
    private TvProgramDTO paramReminderProgram;
    /**
     * Same role as paramReminderProgram, but for recording requests.
     */
    private TvProgramDTO paramRecordingProgram;
    /**
     * Fixed for the adapter's life. When false, the record icon is hidden and a click on it shows
     * an alert instead of sending a request.
     */
    private final boolean canRecord;
    private final TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    public EpgRightAdapter(Context context, boolean canRecord, OnItemClickListener mCallback) {
        super(context, 0);
        this.context = context;
        this.canRecord = canRecord;
        this.mCallback = mCallback;

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Registered with RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach it. It
        // stays registered, and keeps this adapter referenced through the inner class, until
        // unregisterReceiver is called.
        ContextCompat.registerReceiver(context, tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TvProgramDTO currentItem = getItem(position);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_programs_listview, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        if (position % 2 == 0) {
            holder.programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }


        // Hidden up front for every row; only the ended-program branch shows it again.
        holder.programs_additional_play.setVisibility(View.GONE);

        // A null id marks a date header row. The title shows the day, the time and the action
        // icons are hidden, the divider keeps its space but is invisible, and the background turns
        // gray.
        if (currentItem.getId() == null) {

            holder.programs_title.setText(DateTimeParser.parseStartTimeEEEEMMMMdd(currentItem.getStartDateTime()));
            holder.programs_title.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.programs_time.setText("");
            holder.programs_additional_wrapper.setVisibility(View.GONE);
            holder.programs_title_more.setVisibility(View.GONE);
            holder.programs_divider.setVisibility(View.INVISIBLE);
            holder.programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
        } else {

            // Program rows invert the parity used above. For example, position 2 first gets
            // stripes_light and ends with stripes_dark here.
            if (position % 2 == 0) {
                holder.programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
            } else
                holder.programs_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));

            holder.programs_additional_wrapper.setVisibility(View.GONE);
            holder.programs_title_more.setVisibility(View.VISIBLE);
            holder.programs_divider.setVisibility(View.VISIBLE);
            holder.programs_title.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.programs_time.setText(DateTimeParser.parseStartTimeHHmmAMPM(currentItem.getStartDateTime()));
            holder.programs_title.setText(currentItem.getTitle());

            holder.programs_additional_reminder.setVisibility(View.GONE);
            holder.programs_additional_play.setVisibility(View.GONE);

            // Times are compared as epoch milliseconds. An ended program shows replay, whose click
            // passes the item, its position and a null third argument to the callback. A program
            // that starts later shows the reminder, and a program now on air shows neither.
            if (currentItem.getEndDateTime() < System.currentTimeMillis()) {//old program
                holder.programs_additional_play.setVisibility(View.VISIBLE);
                holder.programs_additional_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.onItemClick(currentItem, position, null);
                    }
                });
            } else if (currentItem.getStartDateTime() > System.currentTimeMillis()) {//new program
                holder.programs_additional_reminder.setVisibility(View.VISIBLE);
            }
            // Only ever hidden, never shown again. That needs no reset on recycled rows because
            // canRecord cannot change for this adapter.
            if (!canRecord) {
                holder.programs_additional_record.setVisibility(View.GONE);
            }

            // On-air programs use the colour named epg_active_color when the app defines one,
            // looked up by name through Helper, and default_theme_color otherwise. Other program
            // rows get gray time and white title text, which also clears the highlight from a
            // recycled row.
            if (currentItem.getStartDateTime() < new Date().getTime() && currentItem.getEndDateTime() > new Date().getTime()) {
                if (Helper.isResource(context, "epg_active_color", "color")) {
                    holder.programs_time.setTextColor(context.getResources().getColor(Helper.getResourceId(context, "epg_active_color", "color")));
                    holder.programs_title.setTextColor(context.getResources().getColor(Helper.getResourceId(context, "epg_active_color", "color")));
                } else {
                    holder.programs_time.setTextColor(context.getResources().getColor(R.color.default_theme_color));
                    holder.programs_title.setTextColor(context.getResources().getColor(R.color.default_theme_color));
                }
            } else {
                holder.programs_time.setTextColor(context.getResources().getColor(R.color.color_gray));
                holder.programs_title.setTextColor(context.getResources().getColor(R.color.color_white));
            }

            // Attached on every program row, even when the icon is hidden. The program is stored
            // before the request is sent, so the receiver can resend it.
            holder.programs_additional_reminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paramReminderProgram = currentItem;
                    RetrofitTasks.addProgramToReminder(context, currentItem);
                }
            });

            holder.programs_additional_record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checked again at click time, so a tap shows the cannot-record alert and
                    // sends nothing.
                    if (!canRecord) {
                        Helper.showAlert(context, context.getString(R.string.cannot_record_title), context.getString(R.string.cannot_record_text), context.getString(R.string.ok));
                        return;
                    }
                    paramRecordingProgram = currentItem;
                    RetrofitTasks.scheduleProgramForRecording(context, currentItem);
                }
            });


        }

        return convertView;
    }


    /**
     * Context.unregisterReceiver throws IllegalArgumentException if the receiver is not
     * registered, for example on a second call.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(tokenRefreshBroadcastReceiver);
    }

    public static class ViewHolder {
        private final LinearLayout programs_wrapper;
        private final TextView programs_time;
        private final LinearLayout programs_additional_wrapper;
        private final TextView programs_title;
        private final ImageView programs_additional_reminder;
        private final ImageView programs_additional_record;
        private final ImageView programs_additional_play;
        private final View programs_divider;
        private final ImageView programs_title_more;

        public ViewHolder(View view) {

            programs_wrapper = (LinearLayout) view.findViewById(R.id.programs_wrapper);
            programs_time = (TextView) view.findViewById(R.id.programs_time);
            programs_additional_wrapper = (LinearLayout) view.findViewById(R.id.programs_additional_wrapper);
            programs_title = (TextView) view.findViewById(R.id.programs_title);
            programs_additional_reminder = (ImageView) view.findViewById(R.id.programs_additional_reminder);
            programs_additional_record = (ImageView) view.findViewById(R.id.programs_additional_record);
            programs_additional_play = (ImageView) view.findViewById(R.id.programs_additional_play);
            programs_divider = view.findViewById(R.id.programs_divider);
            programs_title_more = (ImageView) view.findViewById(R.id.programs_title_more);
        }
    }


    /**
     * Inner class, so it can read the adapter's stored programs. Broadcasts without the
     * tokenBroadcastInfo extra are ignored, as are values other than the two handled below.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent == null || intent.getExtras() == null || !intent.hasExtra("tokenBroadcastInfo"))
                return;

            String tokenBroadcastInfo = intent.getStringExtra("tokenBroadcastInfo");
            // addReminder resends the reminder request for the program stored by the latest
            // reminder click; recordProgram does the same for recording.
            if (tokenBroadcastInfo.equals("addReminder")) {
                RetrofitTasks.addProgramToReminder(context, paramReminderProgram);
                return;
            }
            if (tokenBroadcastInfo.equals("recordProgram")) {
                RetrofitTasks.scheduleProgramForRecording(context, paramRecordingProgram);
                return;
            }

        }
    }
}
