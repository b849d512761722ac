/*
 * Shows the user's ticket reservations, each with an event background, logo and barcode image
 * fetched by Picasso, plus labeled event name, location, start time and seat text. The event text
 * is read through an Event built from the reservation's event. When the event's label color
 * parses, it tints that text.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.TicketReservation;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;

public class MyTicketsAdapter extends ArrayAdapter<TicketReservation> {

	private final Context context;
	
	public MyTicketsAdapter(Context context) {
	    // Resource id 0 is passed because getView inflates item_my_tickets itself.
	    super(context, 0);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TicketReservation item = getItem(position);
		View view = convertView;
		ViewHolder holder = null;
		
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_my_tickets, parent, false);
			holder = new ViewHolder(view);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if(item.getEvent() != null) {
			Logger.log("item.getLogo " + item.getEvent().getLogo());
			Logger.log("item.getBackground " + item.getEvent().getBackground());
		}
		Logger.log("item.getTicketBarcodeUrl " + item.getTicketBarcodeUrl());

		// Each image loads only when its URL contains "http"; otherwise that ImageView is cleared.
		if(item.getEvent() != null && item.getEvent().getBackground() != null && item.getEvent().getBackground().contains("http")) {
			Picasso.get().load(item.getEvent().getBackground()).into(holder.item_my_tickets_image);
		} else {
			// Cancelling first stops a load started for this recycled view's previous ticket from
			// landing after the image is cleared.
			Picasso.get().cancelRequest(holder.item_my_tickets_image);
			holder.item_my_tickets_image.setImageDrawable(null);
		}
		
		if(item.getEvent() != null && item.getEvent().getLogo() != null && item.getEvent().getLogo().contains("http")) {
			Picasso.get().load(item.getEvent().getLogo()).into(holder.item_my_tickets_logo);
		} else {
			Picasso.get().cancelRequest(holder.item_my_tickets_logo);
			holder.item_my_tickets_logo.setImageDrawable(null);
		}
		
		if(item.getTicketBarcodeUrl() != null && item.getTicketBarcodeUrl().contains("http")) {
			Picasso.get().load(item.getTicketBarcodeUrl()).into(holder.item_my_tickets_code);
		} else {
			Picasso.get().cancelRequest(holder.item_my_tickets_code);
			holder.item_my_tickets_code.setImageDrawable(null);
		}

		if(item.getEvent() != null) {
			// Wraps the reservation's event in an Event before reading its name, location, start
			// time and label color.
			Event event = new Event(item.getEvent());

			// Each label is a localized caption, a CRLF line break, and then the value. The start
			// time goes through the same DateTimeParser format the inbox rows use.
			holder.item_my_tickets_event_name.setText(context.getString(R.string.event) + "\r\n" + event.getInfo().getName());
			holder.item_my_tickets_event_location.setText(context.getString(R.string.location) + "\r\n" + event.getLocation());
			holder.item_my_tickets_event_time.setText(context.getString(R.string.date) + "\r\n" + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(event.getEventStart()));

			// Seat text uses two line feeds instead of CRLF, and a blank or missing seat clears
			// the text so a recycled row drops the old seat.
			if(item.getSeatNumber() != null && !item.getSeatNumber().trim().equals("")) {
				holder.item_my_tickets_seat.setText(context.getString(R.string.seat_number) + "\n\n" + item.getSeatNumber());
			} else {
				holder.item_my_tickets_seat.setText("");
			}

			// Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException otherwise. That exception is caught and logged, and the
			// text colors stay as they were. For example, "#FF0000" tints all the event text red.
			if(event.getLabelColor() != null) {
				try {
					int itemColor = Color.parseColor(event.getLabelColor());

					holder.item_my_tickets_event_name.setTextColor(itemColor);
					holder.item_my_tickets_event_location.setTextColor(itemColor);
					holder.item_my_tickets_event_time.setTextColor(itemColor);

					// The seat is tinted only when it has text, matching the check above.
					if(item.getSeatNumber() != null && !item.getSeatNumber().trim().equals("")) {
						holder.item_my_tickets_seat.setTextColor(itemColor);
					}
				} catch(Exception e) {
					Logger.logError(item.getEvent().getLabelColor() + " is not color", e);
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Caches the row's views once per inflated layout, reused through the view tag.
	 */
	public static class ViewHolder {
		private final TextView item_my_tickets_event_location;
		private final TextView item_my_tickets_event_name;
		private final TextView item_my_tickets_event_time;
		private final TextView item_my_tickets_seat;
		private final ImageView item_my_tickets_image;
		private final ImageView item_my_tickets_logo;
		private final ImageView item_my_tickets_code;

		public ViewHolder(View view) {
			item_my_tickets_event_location = (TextView) view.findViewById(R.id.item_my_tickets_event_location);
			item_my_tickets_event_name = (TextView) view.findViewById(R.id.item_my_tickets_event_name);
			item_my_tickets_event_time = (TextView) view.findViewById(R.id.item_my_tickets_event_time);
			item_my_tickets_seat = (TextView) view.findViewById(R.id.item_my_tickets_seat);
			item_my_tickets_image = (ImageView) view.findViewById(R.id.item_my_tickets_image);
			item_my_tickets_logo = (ImageView) view.findViewById(R.id.item_my_tickets_logo);
			item_my_tickets_code = (ImageView) view.findViewById(R.id.item_my_tickets_code);
		}
	}

}
