package app.viewer.tools.callback;

/**
 * Told when a tool dialog asks to be dismissed.
 */
public interface DialogDismissListener {
    /**
     * Takes no arguments; the listener must know which dialog it serves.
     */
    void onDialogDismiss();
}
