/*
 * Binds each Category to a grid cell. A cell is inflated only when the grid has none to recycle,
 * and its looked-up views are kept in a ViewHolder stored as the cell's tag. A recycled cell has
 * its pending image load cancelled and its picture cleared before the next category is bound.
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
import com.garrilin.streannott.model.content.Category;

/**
 * Grid cells of categories: the category image with its name below.
 */
public class CategoriesAdapter extends ArrayAdapter<Category> {
    private final Context context;

    /**
     * Passing no list gives ArrayAdapter an empty backing list, so categories are added to the
     * adapter after it is built.
     */
    public CategoriesAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This may be null. A fresh cell then stays empty, and a recycled one keeps its old name
        // while its picture is cleared above.
        Category category = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled cell would otherwise keep the previous category's picture when this
            // category has no image.
            Picasso.get().cancelRequest(viewHolder.item_category_image);
            viewHolder.item_category_image.setImageDrawable(null);
        }

        if (category != null) {
            viewHolder.item_category_name.setText(category.getName());
            // A null or whitespace-only URL skips the load, so the cell stays without a picture
            // instead of giving Picasso an empty path.
            if (category.getImage() != null && !category.getImage().trim().equals("")) {
                Picasso.get().load(category.getImage()).into(viewHolder.item_category_image);
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        private final ImageView item_category_image;
        private final TextView item_category_name;

        public ViewHolder(View view) {
            this.item_category_image = (ImageView) view.findViewById(R.id.item_category_image);
            this.item_category_name = (TextView) view.findViewById(R.id.item_category_name);
        }
    }
}
