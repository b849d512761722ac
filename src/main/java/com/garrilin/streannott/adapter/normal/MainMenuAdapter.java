package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Menu entries built from AppSetting items, each with an icon, a name and an optional unread
 * badge.
 */
public class MainMenuAdapter extends ArrayAdapter<AppSetting>{

	private final Context context;
	/**
	 * Only the first view this adapter ever returns requests focus; rebinding later does not.
	 */
	private boolean first = false;

	public MainMenuAdapter(Context context) {
	    super(context, 0);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppSetting item = getItem(position);
		View view = convertView;
		ViewHolder holder = null;
		
		// A null item yields a bare, untagged View instead of an inflated row.
		if(item == null){
			return new View(context);
		}
		
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_menu, parent, false);
			holder = new ViewHolder(view);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// The old icon is cleared so a recycled row doesn't show it while the new one loads.
			holder.item_menu_image.setImageBitmap(null);
		}
		
		if(("5806a36b2cdc30eb9619f678".equals("5a9ae31d2cdc1814878ea6d4") ||
				"5806a36b2cdc30eb9619f678".equals("5ae2318c2cdcd805eec729ac") ||
				"5806a36b2cdc30eb9619f678".equals("5beb7e402cdc06481e951178")) && item.getTag() != null && item.getTag().equals("selfieAds")) {
			holder.item_menu_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_selfie_ad_settings));
		} else {
			// Exceptions from building the Picasso request are logged, and the row is left without
			// an icon.
			try {
				Picasso.get().load(item.getImage()).into(holder.item_menu_image);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		if(item.getAppSettingInfo() != null) {
			if("5806a36b2cdc30eb9619f678".equals("5beb7e402cdc06481e951178") && item.getAppSettingInfo().getName().toLowerCase().contains("selfie")) {
				holder.item_menu_name.setText("Selfie-RTV");
			} else if("5806a36b2cdc30eb9619f678".equals("587d47362cdc9d676c706940") && item.getAppSettingInfo().getName().toLowerCase().equals("vod")) {
				holder.item_menu_name.setText(context.getString(R.string.vod));
			} else {
				holder.item_menu_name.setText(item.getAppSettingInfo().getName());
			}
		}
		
		// The badge is hidden first because rows are recycled. It shows only on the "settings"
		// entry when the unread count is above zero.
		holder.item_menu_notifications.setVisibility(View.GONE);
		if("settings".equals(item.getTag()) && SharedPreferencesHelper.getUnreadNotifications() > 0) {
			holder.item_menu_notifications.setVisibility(View.VISIBLE);
			holder.item_menu_notifications.setText(String.valueOf(SharedPreferencesHelper.getUnreadNotifications()));
		}
		
		if(!first) {
			view.requestFocus();
			first = true;
		}
		
		return view;
	}

	public static class ViewHolder {
		private final TextView item_menu_name;
		private final ImageView item_menu_image;
		private final TextView item_menu_notifications;

		public ViewHolder(View view) {
			item_menu_name = (TextView) view.findViewById(R.id.item_menu_name);
			item_menu_image = (ImageView) view.findViewById(R.id.item_menu_image);
			item_menu_notifications = (TextView) view.findViewById(R.id.item_menu_notifications);
		}
	}
}
