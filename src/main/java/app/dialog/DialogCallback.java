package app.dialog;

/**
 * Callback of a ConfirmDialog: onShow when it appears, onConfirm when its time runs out,
 * onCancel when the user closes it first, and onDismiss after either. Each does nothing unless
 * overridden.
 */
public abstract class DialogCallback {
    public void onShow(ConfirmDialog dialog) {
    }

    public void onConfirm(ConfirmDialog dialog) {
    }

    public void onCancel(ConfirmDialog dialog) {
    }

    public void onDismiss(ConfirmDialog dialog) {
    }
}
