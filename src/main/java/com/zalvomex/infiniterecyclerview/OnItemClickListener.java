/*
 * Callback receiving a tapped item's data index and its data value.
 */
package com.zalvomex.infiniterecyclerview;

public interface OnItemClickListener {
    public void onItemClicked(int position, Object data);
}
