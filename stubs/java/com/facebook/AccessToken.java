package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token the login screen granted to the app.
 */
public final class AccessToken {
    private final String token;
    private final String graphDomain;

    public AccessToken(String token, String graphDomain) {
        this.token = token;
        this.graphDomain = graphDomain;
    }

    public String getToken() {
        return token;
    }

    public String getGraphDomain() {
        return graphDomain;
    }
}
