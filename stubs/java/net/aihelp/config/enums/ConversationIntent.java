package net.aihelp.config.enums;

/**
 * Stand-in for AIHelp's ConversationIntent: whom a conversation starts with.
 */
public enum ConversationIntent {
    BOT_SUPPORT
}
