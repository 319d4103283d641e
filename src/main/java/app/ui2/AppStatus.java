package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

/**
 * State of the permission prompts: the message of the pending request, and the dialog that sends
 * the user to the app's system settings after a permission was denied for good.
 */
public abstract class AppStatus {
    public static String pendingPermissionMessage;
    public static Dialog permissionDialog;

    public static void showPermissionTip(Activity activity, String message) {
        if (FormatUtils.nullToEmpty(message).length() > 0) DateTimeUtils.showToastText(activity, message);
    }

    /** Asks to open the settings; quiet leaves the screen open when the user goes there. */
    public static Dialog showPermissionDialog(final Activity activity, String message, final View.OnClickListener cancelListener, final boolean quiet) {
        if (permissionDialog != null && permissionDialog.isShowing()) permissionDialog.dismiss();
        permissionDialog = DialogUtil.showNormalDialog(activity, "", FormatUtils.nullToEmpty(message),
                activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        openSettings(activity, !quiet);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        if (cancelListener != null) cancelListener.onClick(v);
                    }
                });
        return permissionDialog;
    }

    /** Opens this app's page in the system settings, and closes the screen when finish is set. */
    public static void openSettings(Context context, boolean finish) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (finish && context instanceof Activity) ((Activity) context).finish();
    }

    private static void dismissDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) permissionDialog.dismiss();
        permissionDialog = null;
    }
}
