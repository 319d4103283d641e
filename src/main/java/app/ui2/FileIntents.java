package app.ui2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

import cn.pelranor.zsyl.qmdd.activity.R;

/**
 * Intents that hand a link or a local file to another app.
 */
public abstract class FileIntents {

    /** Lower-case extension of a path or address without its query, or "". */
    private static String extension(String path) {
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        int dot = path.lastIndexOf('.');
        return dot >= 0 && dot > path.lastIndexOf('/') ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    private static boolean isWebPage(String ext) {
        return ext.isEmpty() || ext.equals("html") || ext.equals("htm") || ext.equals("php") || ext.equals("jsp") || ext.equals("asp") || ext.equals("aspx");
    }

    /**
     * Opens a link that a web page cannot show (another scheme such as tel: or an app's own, or a
     * file to download) in the app that takes it. Returns true when the link was handed on, false
     * when the web view should load it.
     */
    public static boolean openUrl(Activity activity, String url) {
        if (url == null || url.isEmpty()) return false;
        String lower = url.toLowerCase(Locale.ROOT);
        boolean web = lower.startsWith("http://") || lower.startsWith("https://");
        if (web && isWebPage(extension(lower))) return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A view intent for a local file, its type taken from the file's extension when type is
     * empty. Returns null when the file does not exist or its type is unknown.
     */
    public static Intent getFileIntent(Context context, String path, String type) {
        if (path == null) return null;
        File file = new File(path);
        if (!file.isFile()) return null;
        if (type == null || type.isEmpty()) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        }
        if (type == null) return null;
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_authority_name), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
