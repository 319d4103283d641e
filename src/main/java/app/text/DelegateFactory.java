/*
 * Creates a ConfirmDialog by passing the context, action, value and three integers straight to
 * ConfirmDialog.create.
 */
package app.text;

import android.content.Context;

import app.dialog.ConfirmDialog;

public abstract class DelegateFactory {
	public static ConfirmDialog createWidget(Context context, String action, double value, int priority, int option, int extra) {
		return ConfirmDialog.create(context, action, value, priority, option, extra);
	}
}
