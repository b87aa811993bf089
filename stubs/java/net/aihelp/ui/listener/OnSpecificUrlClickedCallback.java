package net.aihelp.ui.listener;

/**
 * Stand-in for AIHelp's OnSpecificUrlClickedCallback: told the link the player tapped in AIHelp's
 * window.
 */
public interface OnSpecificUrlClickedCallback {
    void onSpecificUrlClicked(String url);
}
