package com.dorratec.unicorn.listener;

/**
 * Hands app-wide events to the screen in front. Each BaseActivity installs its level-dialog
 * listener when it comes to the front; a push about a new member level fires it with the message data.
 */
public class CallbackManager {

    private static final CallbackManager INSTANCE = new CallbackManager();

    private OnLevelDialogListener levelDialogListener;

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public void setLevelDialogListener(OnLevelDialogListener listener) {
        this.levelDialogListener = listener;
    }

    /**
     * Asks the installed listener to show the level dialog.
     *
     * @param data JSON with "type", "grade" and "title"; nothing happens when no listener is
     *             installed
     */
    public void showLevelDialog(String data) {
        OnLevelDialogListener listener = levelDialogListener;
        if (listener != null) {
            listener.onShow(data);
        }
    }

    /**
     * Shows the member level dialog.
     */
    public interface OnLevelDialogListener {
        void onShow(String data);
    }
}
