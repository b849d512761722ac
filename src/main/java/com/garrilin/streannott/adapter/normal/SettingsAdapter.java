/*
 * Shows app settings as striped rows with each setting's name. Only the row tagged "inbox" gets a
 * badge with the unread-notification count, read from SharedPreferencesHelper on every bind. Rows
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class SettingsAdapter extends ArrayAdapter<AppSetting> {

    private final Context context;

    public SettingsAdapter(Context con) {
        super(con, 0);
        context = con;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppSetting item = getItem(position);
        // getTag is later compared with equals, so every setting must have a non-null tag.
        Logger.log("getView setting " + item.getTag());
        Logger.log("getView setting " + (item.getAppSettingInfo() != null ? item.getAppSettingInfo().getName() : null));

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_settings, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        //  setting wrapper background - to make striped effect
        if (position % 2 == 0)
            viewHolder.item_settings_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        else
            viewHolder.item_settings_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));

        // A setting with no info keeps whatever name the recycled row last showed.
        if (item.getAppSettingInfo() != null) {
            viewHolder.item_settings_name.setText(item.getAppSettingInfo().getName());
        }

        // The badge is hidden first on every bind so that a recycled view never carries the inbox
        // count onto another setting's row.
        viewHolder.item_settings_notifications.setVisibility(View.GONE);

        // show unread count for inbox messages
        if (item.getTag().equals("inbox") && SharedPreferencesHelper.getUnreadNotifications() > 0) {
            // For example, 3 unread notifications show "3" on the inbox row, while 0 leaves the
            // badge hidden.
            viewHolder.item_settings_notifications.setVisibility(View.VISIBLE);
            viewHolder.item_settings_notifications.setText("" + SharedPreferencesHelper.getUnreadNotifications());
        }

        return convertView;
    }


    /**
     * Holds the row's background, name and badge views, looked up once per inflated row.
     */
    public static class ViewHolder {

        private final RelativeLayout item_settings_wrapper;
        private final TextView item_settings_name;
        private final TextView item_settings_notifications;

        public ViewHolder(View convertView) {
            item_settings_wrapper = (RelativeLayout) convertView.findViewById(R.id.item_settings_wrapper);
            item_settings_name = (TextView) convertView.findViewById(R.id.item_settings_name);
            item_settings_notifications = (TextView) convertView.findViewById(R.id.item_settings_notifications);
        }
    }
}
