package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestContent: a game request's title, message, and either
 * its recipients or the filter the player picks them by.
 */
public final class GameRequestContent {
    /**
     * Only APP_NON_USERS exists here, while the SDK's Filters also offers APP_USERS.
     */
    public enum Filters {
        APP_NON_USERS
    }

    private final String title;
    private final String message;
    private final List<String> recipients;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.recipients = builder.recipients;
        this.filters = builder.filters;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public Filters getFilters() {
        return filters;
    }

    public static final class Builder {
        private String title;
        private String message;
        private List<String> recipients;
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = new ArrayList<>(recipients);
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
