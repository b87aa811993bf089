package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphRequest: only the callbacks a Graph upload answers through.
 */
public final class GraphRequest {
    private GraphRequest() {
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(long current, long max);
    }
}
