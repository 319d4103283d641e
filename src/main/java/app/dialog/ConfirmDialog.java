/*
 * A dialog that closes itself after a set time, built from any layout, with an optional callback.
 * show runs the registered view binders, resets timedOut, shows the window, applies the width,
 * calls onShow and starts the timer. When the timer fires, timedOut is set, onConfirm is called
 * and the dialog is dismissed. A tap outside or the back key cancels instead. The cancel and
 * dismiss listeners both remove the pending timer, so a dialog closed early never confirms later.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * A message shown for a number of seconds in the given layout (text in textId, width px wide),
 * then closed. The callback hears show, the timed end (onConfirm), an early close by the user
 * (onCancel) and the dismiss.
 */
public class ConfirmDialog extends Dialog {
    /**
     * Bound to the main looper, so the timeout runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View contentView;
    private final TextView textView;
    private final double seconds;
    private final int width;
    private final SparseArray<ViewBinder> binders = new SparseArray<ViewBinder>();
    private DialogCallback callback;
    /**
     * Set when the timer fires; it keeps a cancel after the timed end from being reported as a
     * user cancel.
     */
    private boolean timedOut;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            if (callback != null) callback.onConfirm(ConfirmDialog.this);
            if (isShowing()) dismiss();
        }
    };

    public static ConfirmDialog create(Context context, String message, double seconds, int layoutId, int textId, int width) {
        return new ConfirmDialog(context, message, seconds, layoutId, textId, width);
    }

    public ConfirmDialog(Context context, String message, double seconds, int layoutId, int textId, int width) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.seconds = seconds;
        this.width = width;
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        View text = contentView.findViewById(textId);
        // If textId is missing or is not a TextView, no text is ever set, by the constructor or by
        // showText.
        textView = text instanceof TextView ? (TextView) text : null;
        if (textView != null) textView.setText(message);
        setContentView(contentView);
        // A tap outside cancels the dialog, which calls onCancel and then onDismiss.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacks(timeout);
                if (callback != null && !timedOut) callback.onCancel(ConfirmDialog.this);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(timeout);
                if (callback != null) callback.onDismiss(ConfirmDialog.this);
            }
        });
    }

    /**
     * Binders are keyed by view id; binding the same id again replaces the earlier binder.
     */
    public <T extends View> ConfirmDialog bindView(int viewId, ViewBinder<T> binder) {
        binders.put(viewId, binder);
        return this;
    }

    public ConfirmDialog setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Shows the dialog with the given text in place of the one it was created with. */
    public void showText(Spanned text) {
        if (textView != null) textView.setText(text);
        show();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void show() {
        // Binders run on every show, not once, so views are bound again on each showing; ids
        // missing from the layout are skipped.
        for (int i = 0; i < binders.size(); i++) {
            View view = contentView.findViewById(binders.keyAt(i));
            if (view != null) binders.valueAt(i).onBind(this, view);
        }
        timedOut = false;
        super.show();
        // The width is applied only when it is positive, otherwise the window keeps its default
        // width.
        if (width > 0 && getWindow() != null) {
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (callback != null) callback.onShow(this);
        // The timer starts after onShow. For example, 2.5 seconds gives 2500 ms, and the cast
        // drops any fraction of a millisecond.
        handler.postDelayed(timeout, (long) (seconds * 1000));
    }
}
