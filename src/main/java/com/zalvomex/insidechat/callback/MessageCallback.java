package com.zalvomex.insidechat.callback;

import com.zalvomex.insidechat.model.SNSMessage;

/**
 * Result of publishing a message. Both methods are called on the main thread.
 */
public interface MessageCallback {
    void delivered(SNSMessage message);

    void error();
}
