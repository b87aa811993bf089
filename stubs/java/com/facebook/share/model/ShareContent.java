package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's ShareContent: what a share or Messenger dialog shows, with the
 * people tagged in it.
 */
public abstract class ShareContent {
    /**
     * Only people ids here; the SDK's base class also holds the content URL, place and hashtag.
     */
    private final List<String> peopleIds;

    protected ShareContent(Builder builder) {
        this.peopleIds = builder.peopleIds;
    }

    public List<String> getPeopleIds() {
        return peopleIds;
    }

    public abstract static class Builder {
        private List<String> peopleIds = new ArrayList<>();

        public Builder setPeopleIds(List<String> peopleIds) {
            this.peopleIds = new ArrayList<>(peopleIds);
            return this;
        }
    }
}
