package com.linecorp.linesdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LINE SDK's Scope: a permission the login asks for, by its code.
 */
public final class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");
    /**
     * Knows only profile and openid; the LINE SDK defines more scopes.
     */
    private static final Scope[] KNOWN = {PROFILE, OPENID_CONNECT};

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    /** The scopes named by their codes; an unknown code throws IllegalArgumentException. */
    public static List<Scope> convertToScopeList(List<String> codes) {
        List<Scope> scopes = new ArrayList<>();
        for (String code : codes) {
            Scope found = null;
            for (Scope scope : KNOWN) {
                if (scope.code.equals(code)) {
                    found = scope;
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("unknown scope: '" + code + "'");
            }
            scopes.add(found);
        }
        return scopes;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
