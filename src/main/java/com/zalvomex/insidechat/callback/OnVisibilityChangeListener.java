package com.zalvomex.insidechat.callback;

/**
 * Told when the chat users strip is shown (View.VISIBLE) or hidden (View.GONE).
 */
public interface OnVisibilityChangeListener {
    void onChange(int visibility);
}
