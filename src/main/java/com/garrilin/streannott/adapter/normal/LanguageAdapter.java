/*
 * Lists selectable languages on striped rows, each with its image and name. A checked box shows
 * only on the row whose code matches the language saved in preferences when the adapter was built.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.LanguageDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class LanguageAdapter extends ArrayAdapter<LanguageDTO>{

	private final Context context;
	
	/**
	 * This is read once in the constructor, so a selection saved later only shows after a new
	 * adapter is made.
	 */
	private String currentLanguage;

	public LanguageAdapter(Context context) {
	    super(context, 0);
		this.context = context;
		currentLanguage = SharedPreferencesHelper.getSelectedLanguage();
		Logger.log("currentLanguage : " + currentLanguage);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageDTO language = getItem(position);
		View view = convertView;
		ViewHolder holder = null;
		
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_language, parent, false);
			holder = new ViewHolder(view);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Alternates the two stripe colors by even and odd position.
		if (position % 2 == 0) {
			holder.language_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
		} else {
			holder.language_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
		}

		// When there is no image URL, any pending Picasso load for this recycled ImageView is
		// cancelled and the old picture cleared, so a previous row's image can't appear here.
		if(language.getImage() != null && !language.getImage().trim().equals("")) {
			Picasso.get().load(language.getImage()).into(holder.language_image);
		} else {
			Picasso.get().cancelRequest(holder.language_image);
			holder.language_image.setImageDrawable(null);
		}
		
		holder.language_name.setText(language.getName());
		
		// Codes match ignoring case, and a null code is never selected. On other rows the box is
		// hidden rather than just unchecked.
		if(language.getLanguageCode() != null && language.getLanguageCode().equalsIgnoreCase(currentLanguage)) {
			//Should be checked
			holder.selected_language.setChecked(true);
			holder.selected_language.setVisibility(View.VISIBLE);
		} else {
			holder.selected_language.setChecked(false);
			holder.selected_language.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Caches the row's child views once per inflated layout, reused through the view tag.
	 */
	public static class ViewHolder {
		private final ImageView language_image;
		private final TextView language_name;
		private final RelativeLayout language_wrapper;
		private final CheckBox selected_language;

		public ViewHolder(View view) {
			language_image = (ImageView) view.findViewById(R.id.language_image);
			language_name = (TextView) view.findViewById(R.id.language_name);

			language_wrapper = (RelativeLayout) view.findViewById(R.id.language_wrapper);

			selected_language = (CheckBox) view.findViewById(R.id.selected_language);
		}
	}

}
