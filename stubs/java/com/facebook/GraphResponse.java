package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse: a Graph call's answer, with its error if it failed.
 */
public final class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
