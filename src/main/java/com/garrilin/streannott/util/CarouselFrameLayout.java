/*
 * Builds a carousel card from one featured item in code, with no XML layout. The image is added
 * first and so is drawn underneath. An optional strip of up to two text lines is then pinned to
 * the bottom over the image.
 */
package com.garrilin.streannott.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

/**
 * A carousel card: the item's image fills the card, and its name and description sit on a dark
 * strip along the bottom edge. An item without an image shows the default logo; an item without
 * name and description has no strip.
 */
public class CarouselFrameLayout extends FrameLayout {

    public CarouselFrameLayout(Context context, FeaturedContentDTO featuredContentDTO) {
        super(context);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An empty or null image URL uses the bundled logo; otherwise Picasso fills the view
        // asynchronously, and the view stays empty until the load completes.
        if (TextUtils.isEmpty(featuredContentDTO.getImage())) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.default_channel_logo));
        } else {
            Picasso.get().load(featuredContentDTO.getImage()).into(imageView);
        }
        // A FrameLayout draws its children in the order they were added, so adding the image first
        // keeps it under the text strip.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        boolean hasName = !TextUtils.isEmpty(featuredContentDTO.getName());
        boolean hasDescription = !TextUtils.isEmpty(featuredContentDTO.getDescription());
        // With neither text present the card is the image alone, and no empty dark strip is drawn.
        if (!hasName && !hasDescription) {
            return;
        }

        // getDimension returns pixels as a float, which is cut to an int and used as padding on
        // all four sides of the strip.
        int margin = (int) context.getResources().getDimension(R.dimen.default_margin);
        LinearLayout infoWrapper = new LinearLayout(context);
        infoWrapper.setOrientation(LinearLayout.VERTICAL);
        infoWrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.black_background_alpha));
        infoWrapper.setPadding(margin, margin, margin, margin);

        if (hasName) {
            TextView nameTv = new TextView(context);
            nameTv.setText(featuredContentDTO.getName());
            nameTv.setTextColor(ContextCompat.getColor(context, R.color.white));
            // The name is kept to one line and the description to two, each ending in an ellipsis,
            // so the strip never covers more than three text lines of the image. Text sizes are in
            // sp.
            nameTv.setMaxLines(1);
            nameTv.setEllipsize(TextUtils.TruncateAt.END);
            nameTv.setTextSize(18);
            infoWrapper.addView(nameTv);
        }

        if (hasDescription) {
            TextView descriptionTv = new TextView(context);
            descriptionTv.setText(featuredContentDTO.getDescription());
            descriptionTv.setTextColor(ContextCompat.getColor(context, R.color.white));
            descriptionTv.setMaxLines(2);
            descriptionTv.setEllipsize(TextUtils.TruncateAt.END);
            descriptionTv.setTextSize(14);
            infoWrapper.addView(descriptionTv);
        }

        // WRAP_CONTENT height with Gravity.BOTTOM pins the strip to the lower edge, and its height
        // follows the text it holds.
        addView(infoWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
