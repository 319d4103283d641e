package app.dialog;

import android.view.View;

/**
 * Fills in a view of a ConfirmDialog's layout when the dialog is shown.
 */
public interface ViewBinder<T extends View> {
    void onBind(ConfirmDialog dialog, T view);
}
