/*
 * Binds notifications to striped inbox rows, bold white when unread and gray otherwise, and makes
 * each row's front layout a swipe panel over a delete button. The touch listener resizes that
 * layout while the finger moves left, and setWidthAnimation then settles it either fully closed or
 * open by exactly the delete button's width. Taps go to the caller's OnItemClickListener. The
 * delete area asks the server to remove the notification and drops it from the adapter only after
 * a successful response.
 */
package com.garrilin.streannott.adapter.normal;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.user.NotificationDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxAdapter extends ArrayAdapter<NotificationDTO> {

	private final Context context;
	private final OnItemClickListener mCallback;

	public InboxAdapter(Context context, OnItemClickListener callback) {
	    super(context, 0);
		this.context = context;
		this.mCallback = callback;
	}
	
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final NotificationDTO notification = getItem(position);
		Logger.log("InboxAdapter " + notification.toString());
		View view = convertView;
		ViewHolder holder = null;
		
		final View finalItemView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_inbox, parent, false);
			holder = new ViewHolder(view);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		finalItemView = view;

		if (position % 2 == 0) {
			holder.item_inbox_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
		} else {
			holder.item_inbox_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
		}

		// The message text is bound but hidden, so rows show only the title and time.
		holder.item_inbox_message.setVisibility(View.GONE);
		holder.item_inbox_message.setText(notification.getMessage());
		holder.item_inbox_title.setText(notification.getTitle());
		
		holder.item_inbox_time.setText(DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(notification.getSentDate()));
		
		// Only the exact status "unread" gets the highlight, and a null or any other status takes
		// the gray branch. Each branch restyles the same views, so a recycled row never keeps the
		// previous item's look.
		if(notification.getStatus() != null && notification.getStatus().equals("unread")) {
			holder.item_inbox_title.setTypeface(null, Typeface.BOLD);
			holder.item_inbox_time.setTypeface(null, Typeface.BOLD);
			
			holder.item_inbox_time.setTextColor(Color.WHITE);
			holder.item_inbox_message.setTextColor(Color.WHITE);
			holder.item_inbox_title.setTextColor(Color.WHITE);
			
		} else {
			
			holder.item_inbox_title.setTypeface(null, Typeface.NORMAL);
			holder.item_inbox_time.setTypeface(null, Typeface.NORMAL);
			holder.item_inbox_title.setTextColor(Color.GRAY);
			holder.item_inbox_message.setTextColor(Color.GRAY);
			holder.item_inbox_time.setTextColor(Color.GRAY);
		}
		
		
		
		holder.item_inbox_arrow_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.onItemArrowClick(finalItemView, position, null); 
			}
		});
		
		final ViewHolder viewHolder = holder;
		// Swipe left to reveal the delete button; a tap without swiping opens the item
		holder.item_inbox_wrapper.setOnTouchListener(new View.OnTouchListener() {
			float initialX;
			// Full width is the parent's width when the listener is made, and how far the wrapper
			// is narrower than this is how far the row is swiped open.
			int width = parent.getMeasuredWidth();
			int widthDif = 0;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {


				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialX = event.getX();
						// widthDif is the gap already open at touch-down, so dragging an open row
						// continues from its open width instead of jumping back to full width.
						widthDif = width - v.getMeasuredWidth();
						return true;

					case MotionEvent.ACTION_MOVE:
						if(initialX > (event.getX() - widthDif)) {
							// For example, with width 1000, a closed row, and a touch at x 800
							// moving to x 700, the new width is 1000 - 100 - 0 = 900.
							v.getLayoutParams().width = (int) (width - (initialX - event.getX()) - widthDif);
							v.requestLayout();
						}

						return true;

					case MotionEvent.ACTION_UP:
						// A gap at least as wide as the delete button snaps open to exactly that
						// width. With a 200 px button, a 250 px gap just snaps open, while a 205
						// px gap also counts as a tap because it is under 210.
						if(width - v.getWidth() >= viewHolder.item_delete.getWidth()) {
							setWidthAnimation(v, width - viewHolder.item_delete.getWidth());

							if(width - v.getWidth() < viewHolder.item_delete.getWidth() + 10) {
								mCallback.onItemClick(finalItemView, position, notification);
							}
						} else {
							// A gap under 10 px counts as a tap without a swipe, so the item opens
							// and the row animates closed.
							if(width - v.getWidth() < 10) {
								mCallback.onItemClick(finalItemView, position, notification);
							}

							setWidthAnimation(v, width);
						}

						return true;

					// A cancelled gesture settles by the same threshold but never reports a click.
					case MotionEvent.ACTION_CANCEL:
						if(width - v.getWidth() >= viewHolder.item_delete.getWidth()) {
							setWidthAnimation(v, width - viewHolder.item_delete.getWidth());
						} else {
							setWidthAnimation(v, width);
						}

						return true;
				}

				return false;
			}
		});
		
		// Resetting to full size on each bind makes a recycled row that was left swiped open show
		// closed for its new item.
		holder.item_inbox_wrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		holder.item_delete_wrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete request carries both stored tokens and the notification id. A
				// non-success status and a network failure both show the same server error toast.
				AppController.getInstance().getApiInterface().removeNotification(SharedPreferencesHelper.getFullAccessToken(), 
						SharedPreferencesHelper.getXAuthToken(), notification.getId()).enqueue(new Callback<Void>() {
					
					@Override
					public void onResponse(Call<Void> call, Response<Void> response) {
						if(response.isSuccessful()) {
							remove(notification);
							notifyDataSetChanged();
						} else {
							Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Call<Void> call, Throwable t) {
						Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		return view;
	}
	
	private void setWidthAnimation(final View view, int width) {
		// Animates from the current measured width to the target over 120 ms, writing each value
		// back into the layout params so the view relayouts on every frame.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getMeasuredWidth(), width);
		
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int val = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.width = val;
				view.setLayoutParams(layoutParams);
			}
		});
		
		valueAnimator.setDuration(120);
		valueAnimator.start();
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows report as disabled, so the list's own item click and selector don't act, and all
		// interaction goes through the listeners set in getView.
		return false;
	}

	public static class ViewHolder {
		private final LinearLayout item_inbox_wrapper;
		private final TextView item_inbox_title;
		private final TextView item_inbox_message;
		private final TextView item_inbox_time;
		private final FrameLayout item_delete_wrapper;
		private final TextView item_delete;
		private final ImageView item_inbox_arrow_image;

		public ViewHolder(View view) {
			item_inbox_wrapper = (LinearLayout) view.findViewById(R.id.item_inbox_wrapper);
			item_inbox_title = (TextView) view.findViewById(R.id.item_inbox_title);

			item_inbox_message = (TextView) view.findViewById(R.id.item_inbox_message);
			item_inbox_time = (TextView) view.findViewById(R.id.item_inbox_time);
			item_delete_wrapper = (FrameLayout) view.findViewById(R.id.item_delete_wrapper);
			item_delete = (TextView) view.findViewById(R.id.item_delete);
			item_inbox_arrow_image = (ImageView) view.findViewById(R.id.item_inbox_arrow_image);
		}
	}


	/**
	 * The object argument is the notification for row taps and null for arrow presses.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position, Object object);
		void onItemArrowClick(View view, int position, Object object);
	}

}
