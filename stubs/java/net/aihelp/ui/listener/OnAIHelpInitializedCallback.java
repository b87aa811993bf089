package net.aihelp.ui.listener;

/**
 * Stand-in for AIHelp's OnAIHelpInitializedCallback: told once AIHelp has initialised.
 */
public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
