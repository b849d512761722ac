package com.zalvomex.insidechat.callback;

import android.view.View;

import com.zalvomex.insidechat.model.SNSMessage;

/**
 * Adapter events: a tapped item with its data, and a request for the page of messages older than
 * the given one.
 */
public interface RecyclerListener {
    void onItemClick(View view, int position, Object item);

    void fetchData(SNSMessage message);
}
