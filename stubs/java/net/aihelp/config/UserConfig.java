package net.aihelp.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for AIHelp's UserConfig: the player AIHelp serves. The custom data is a JSON object,
 * kept as its keys and values (JSONException when it is none).
 */
public final class UserConfig {
    public final String userId;
    public final String userName;
    public final String serverId;
    public final String userTags;
    public final Map<String, Object> customData;

    private UserConfig(Builder builder) {
        this.userId = builder.userId;
        this.userName = builder.userName;
        this.serverId = builder.serverId;
        this.userTags = builder.userTags;
        this.customData = builder.customData;
    }

    public static final class Builder {
        private String userId;
        private String userName;
        private String serverId;
        private String userTags;
        private final Map<String, Object> customData = new LinkedHashMap<>();

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) throws JSONException {
            JSONObject json = new JSONObject(customData);
            this.customData.clear();
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                this.customData.put(key, json.get(key));
            }
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
