package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

/**
 * Stand-in for AIHelp's FaqConfig: how the FAQ window offers a conversation.
 */
public final class FaqConfig {
    public final ShowConversationMoment showConversationMoment;
    public final ConversationConfig conversationConfig;

    private FaqConfig(Builder builder) {
        this.showConversationMoment = builder.showConversationMoment;
        this.conversationConfig = builder.conversationConfig;
    }

    public static final class Builder {
        private ShowConversationMoment showConversationMoment;
        private ConversationConfig conversationConfig;

        public Builder setShowConversationMoment(ShowConversationMoment moment) {
            this.showConversationMoment = moment;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig conversationConfig) {
            this.conversationConfig = conversationConfig;
            return this;
        }

        public FaqConfig build() {
            return new FaqConfig(this);
        }
    }
}
