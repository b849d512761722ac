/*
 * Shows a row of brand logos with one selected index. Clicks and D-pad left or right key-downs
 * update selectedItem. Key moves also call notifyItemChanged on the old and new positions and
 * scroll the list to the new one, so the rebind refreshes the selected state. With
 * allowInfinityLoop true on KitKat or later, the item count is Integer.MAX_VALUE and positions
 * wrap by modulo over the brand list. Each bind also records the logo view's width by position for
 * getViewWidthAtPosition.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.BrandDTO;
import com.garrilin.streannott.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandsAdapter extends RecyclerView.Adapter<BrandsAdapter.ViewHolder> {

    private Context context;
    private List<BrandDTO> brands;
    /**
     * Keyed by adapter position and filled only in onBindViewHolder.
     */
    private Map<Integer, Integer> itemWidths;
    private BrandsAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Adapter position of the selected brand; starts at the first item.
     */
    private int selectedItem = 0;
    private Boolean allowInfinityLoop = false;

    public BrandsAdapter(Context context, List<BrandDTO> brands, BrandsAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        this.context = context;
        this.brands = brands;
        itemWidths = new HashMap<>();
    }

    @Override
    public BrandsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_brands, parent, false);
        return new BrandsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BrandsAdapter.ViewHolder holder, int position) {

        final BrandDTO brand;

        if (allowInfinityLoop != null && allowInfinityLoop) {
            // Wraps the position into the list, e.g. with 3 brands, position 7 gives 7 % 3 = 1.
            brand = brands.get(position % brands.size());
        } else {
            brand = brands.get(position);
        }

        // A null, empty or whitespace-only logo URL shows the launcher icon instead; Picasso loads
        // the URL into the view asynchronously.
        if (brand.getLogo() != null && !brand.getLogo().trim().equals("")) {
            Picasso.get().load(brand.getLogo()).into(holder.item_brand_imageview);
        } else {
            holder.item_brand_imageview.setImageResource(R.mipmap.ic_launcher);
        }
        // Compared with the raw adapter position, which sets the view's selected state for its
        // selector drawables.
        holder.item_brand_imageview.setSelected(position == selectedItem);
        holder.item_brand_imageview.setTag(brand.getId());


            // A view holds one OnClickListener, so this replaces the holder's own listener. After
            // binding, a click goes to itemClick and then to mOnItemClickListener.
            holder.item_brand_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.log("onBindViewHolderr featuredContent.getType() " + String.valueOf(brand));
                    itemClick(holder, holder.getLayoutPosition());
                    mOnItemClickListener.onItemClick(brand);
                }
            });


        Logger.log("itemWidths.put( " + position + " " + holder.item_brand_imageview.getWidth());
        // getWidth gives the width from the view's last layout, which is 0 for a view that has not
        // been laid out yet.
        itemWidths.put(position, holder.item_brand_imageview.getWidth());
    }


    public void itemClick(BrandsAdapter.ViewHolder holder, int position) {
        // Maps a wrapped position back into the list, e.g. with 3 brands a click at 7 selects 1;
        // no notifyItemChanged is called here, so the selected look changes only when rows are
        // rebound.
        position = position % brands.size();
        selectedItem = position;
    }

    @Override
    public int getItemCount() {
        int sdk = Build.VERSION.SDK_INT;
        if (allowInfinityLoop != null && allowInfinityLoop && sdk >= Build.VERSION_CODES.KITKAT) {
            // The loop is only as long as the int range, not truly endless.
            return Integer.MAX_VALUE;
        }
        return brands.size();
    }


    /**
     * The position must have been bound already: otherwise get returns null and unboxing it throws
     * a NullPointerException.
     */
    public int getViewWidthAtPosition(int pos) {
        return itemWidths.get(pos);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Replaces any key listener already on the RecyclerView. Only ACTION_DOWN of the left and
        // right keys is handled, and returning false leaves every other key to default handling.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // touch screen goes to the default behaviour
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        return tryMoveSelection(layoutManager, recyclerView, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        return tryMoveSelection(layoutManager, recyclerView, -1);
                    }
                }
                return false;
            }
        });
    }


    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView recyclerView, int direction) {
        // Example: at selectedItem 0, direction -1 gives -1, which is out of range, so false is
        // returned and the key is not consumed; at the last index, +1 equals the count and is
        // rejected the same way.
        int tryFocusItem = selectedItem + direction;

        if (!(tryFocusItem >= 0 && tryFocusItem < getItemCount())) {

            return false;
        } else {
            // The old position is notified before selectedItem changes so its rebind clears the
            // selected state, and the new one is notified after so its rebind sets it.
            notifyItemChanged(selectedItem);
            selectedItem = tryFocusItem;
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
            return true;
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView item_brand_imageview;

        public ViewHolder(View view) {
            super(view);
            view.setClickable(true);
            item_brand_imageview = view.findViewById(R.id.item_brand_imageview);
            item_brand_imageview.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            itemClick(this, getLayoutPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BrandDTO item);

    }
}
