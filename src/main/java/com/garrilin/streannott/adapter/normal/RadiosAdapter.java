/*
 * Binds Radio items to list rows that show the radio's name, short message and light-background
 * image, plus a play or pause icon. The pause icon marks the radio whose id matches the streaming
 * radio id stored in SharedPreferencesHelper. Rows are recycled through a ViewHolder kept in the
 * view's tag, so each getView call resets the image before binding the new item.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class RadiosAdapter extends ArrayAdapter<Radio> {
    private final Context context;

    /**
     * Resource id 0 is passed because getView inflates item_radio itself and does not use
     * ArrayAdapter's default TextView binding.
     */
    public RadiosAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Radio radio = getItem(position);

        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once. Later reuses fetch the
        // same holder from the tag instead of calling findViewById again.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_radio, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (radio != null) {
            // Any pending Picasso load for this recycled image view is cancelled and the image is
            // cleared, so an earlier radio's image cannot land in this row.
            Picasso.get().cancelRequest(viewHolder.item_recording_channel_image);
            viewHolder.item_recording_channel_image.setImageDrawable(null);
            if (radio.getRadioInfo() != null) {
                viewHolder.item_radio_title.setText(radio.getRadioInfo().getName());
                viewHolder.item_radio_description.setText(radio.getRadioInfo().getShortMessage());
                // Only a non-blank URL is loaded. A missing or blank one leaves the image cleared
                // by the reset above.
                if (radio.getImageLightBg()!=null && !radio.getImageLightBg().trim().equals("")) {
                    Picasso.get().load(radio.getImageLightBg()).into(viewHolder.item_recording_channel_image);
                }
            } else {
                // Both texts are emptied so a recycled row does not keep the previous radio's name
                // or message.
                viewHolder.item_radio_title.setText("");
                viewHolder.item_radio_description.setText("");
            }

            // Each bind sets the icon and stores the same drawable id as the button's tag. For
            // example, only the row whose id equals the stored streaming id shows radio_pause, and
            // every other row shows radio_play.
            if(radio.getId().equals(SharedPreferencesHelper.getStreamingRadioId())){
                viewHolder.item_radio_play_btn.setImageResource(R.drawable.radio_pause);
                viewHolder.item_radio_play_btn.setTag(R.drawable.radio_pause);
            } else {
                viewHolder.item_radio_play_btn.setImageResource(R.drawable.radio_play);
                viewHolder.item_radio_play_btn.setTag(R.drawable.radio_play);
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        private final ImageView item_radio_play_btn;
        private final ImageView item_recording_channel_image;
        private final TextView item_radio_title;
        private final TextView item_radio_description;

        public ViewHolder(View view) {
            this.item_recording_channel_image = (ImageView) view.findViewById(R.id.item_radio_image);
            this.item_radio_title = (TextView) view.findViewById(R.id.item_radio_title);
            this.item_radio_description = (TextView) view.findViewById(R.id.item_radio_description);
            this.item_radio_play_btn = (ImageView) view.findViewById(R.id.item_radio_play_btn);
        }
    }
}
