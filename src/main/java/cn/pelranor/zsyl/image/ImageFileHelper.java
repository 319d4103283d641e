package cn.pelranor.zsyl.image;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.webkit.MimeTypeMap;

/**
 * Puts saved pictures and videos into the device gallery and names their MIME type.
 */
public class ImageFileHelper {

    /** Asks the media scanner to add the file at path to the gallery. */
    public static void scanToGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{getMimeType(path)}, null);
    }

    /** The MIME type of the file's extension; image/jpeg when it has none or an unknown one. */
    public static String getMimeType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        return type != null ? type : "image/jpeg";
    }
}
