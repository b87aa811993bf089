package net.aihelp.config.enums;

/**
 * Stand-in for AIHelp's ShowConversationMoment: when the FAQ offers a conversation.
 */
public enum ShowConversationMoment {
    ALWAYS
}
