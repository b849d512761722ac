package com.zalvomex.infiniterecyclerview;

/**
 * Thrown when an InfiniteRecyclerView is given an adapter it cannot loop.
 */
public class InfiniteRecyclerViewException extends RuntimeException {

    public InfiniteRecyclerViewException(String message) {
        super(message);
    }
}
