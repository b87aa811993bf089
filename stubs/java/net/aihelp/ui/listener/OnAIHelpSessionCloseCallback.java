package net.aihelp.ui.listener;

/**
 * Stand-in for AIHelp's OnAIHelpSessionCloseCallback: told when the player closed AIHelp's window.
 */
public interface OnAIHelpSessionCloseCallback {
    void onAIHelpSessionClosed();
}
