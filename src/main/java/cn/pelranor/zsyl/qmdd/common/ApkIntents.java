/*
 * Builds, without starting it, a view intent that opens the given APK with the package-archive
 * MIME type. The file is reached through a content URI from the FileProvider whose authority is
 * the string resource file_authority_name.
 */
package cn.pelranor.zsyl.qmdd.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import cn.pelranor.zsyl.qmdd.activity.R;

/**
 * Intent that installs a downloaded APK through the app's FileProvider.
 */
public abstract class ApkIntents {
    public static Intent getInstallIntent(Context context, String apkPath) {
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_authority_name), new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the receiving installer open the content URI, and NEW_TASK lets the
        // intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
