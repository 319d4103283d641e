/*
 * Helpers for runtime permissions and for saving media to the shared folders. The permission calls
 * share one request code, and each one returns right away; the user's answer arrives later in the
 * activity's permission result. The many request variants all funnel into
 * requestPermissionsAndShow. The media lists change with the API level: on 33 and up they use the
 * media read permissions, and below that the two external storage permissions. saveMedia checks
 * storage permission first, then copies the file on its own thread and reports back on the UI
 * thread.
 */
package app.ui2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import cn.pelranor.zsyl.qmdd.activity.R;

/**
 * Runtime permissions of the screens: checks them, asks for the missing ones and shows the
 * screen's reason when one is missing; saves a picture or video to the public folders.
 */
public abstract class PermissionUtil {
    /**
     * Every request made here uses this code, so a screen's onRequestPermissionsResult can pick
     * out these answers.
     */
    public static final int REQUEST_CODE = 1101;

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        // An empty array has nothing to check, so it counts as all granted.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) return false;
        }
        return true;
    }

    /**
     * True when all are granted; otherwise asks for the missing ones, shows the reason when
     * showTip is set, and returns false.
     */
    public static boolean requestPermissionsAndShow(Activity activity, String[] permissions, String tip, boolean showTip) {
        if (hasAllPermissions(activity, permissions)) return true;
        // The whole array is passed to the request. The call returns at once, and the outcome is
        // reported later to the activity.
        activity.requestPermissions(permissions, REQUEST_CODE);
        if (showTip && tip != null && tip.length() > 0) {
            // The reason toast shows at the same moment the system prompt comes up.
            Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    public static boolean checkPermissions(Activity activity, String[] permissions, String tip) {
        // This method and the three after it always show the tip.
        return requestPermissionsAndShow(activity, permissions, tip, true);
    }

    public static boolean checkPermission(Activity activity, String[] permissions, String tip) {
        return checkPermissions(activity, permissions, tip);
    }

    public static boolean requestPermissionList(Activity activity, String[] permissions, String tip) {
        return checkPermissions(activity, permissions, tip);
    }

    public static boolean requestPermission(Activity activity, String permission, String tip) {
        return checkPermissions(activity, new String[]{permission}, tip);
    }

    public static void requestMediaPermission(Activity activity, boolean showTip) {
        // The boolean result is dropped, so callers learn whether the permission was granted only
        // from the activity's permission result.
        requestPermissionsAndShow(activity, getMediaPermissions(), activity.getString(R.string.set_permission_media), showTip);
    }

    public static String[] cameraPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    public static String[] getCameraAudioPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }

    /** From API 33 pictures and videos have their own read permissions. */
    public static String[] getPicturePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        return getStoragePermissions();
    }

    public static String[] getVideoPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        return getStoragePermissions();
    }

    public static String[] getMediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        return getStoragePermissions();
    }

    public static String[] getStoragePermissions() {
        // Below API 33 both read and write are asked for, even when the caller only wants to read.
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean saveImage(Activity activity, String url, String path, boolean video) {
        return saveMedia(activity, url, path, video);
    }

    /**
     * Copies the picture or video at path (a local file, else an address; url when path is no
     * file) into the public Pictures or Movies folder and tells the media scanner. Returns false
     * without saving while the storage permission is missing (API 28 and below) or there is no
     * source.
     */
    public static boolean saveMedia(final Activity activity, String url, String path, final boolean video) {
        // Only on API 28 and below does the write need this permission. There, a missing grant
        // triggers the request and the method gives up on this call.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !checkPermissions(activity, getStoragePermissions(), activity.getString(R.string.set_permission_STORAGE))) {
            return false;
        }
        final String source = path != null && new File(path).isFile() ? path : (url != null && url.length() > 0 ? url : path);
        if (source == null || source.length() == 0) return false;
        new Thread() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // The name is the last path segment with its query removed, and ".mp4" or ".jpg"
                // is added when it has no dot. So ".../b.png?x=1" becomes "b.png".
                String name = source.substring(source.lastIndexOf('/') + 1);
                if (name.indexOf('?') >= 0) name = name.substring(0, name.indexOf('?'));
                if (name.indexOf('.') < 0) name = name + (video ? ".mp4" : ".jpg");
                // The millisecond prefix keeps two saves of the same name from overwriting each
                // other.
                final File target = new File(dir, System.currentTimeMillis() + "_" + name);
                boolean saved = false;
                // A local file is read directly, and anything else is opened as a URL stream.
                try (InputStream in = new File(source).isFile() ? new java.io.FileInputStream(source) : new URL(source).openStream();
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!saved) {
                    // A failed copy removes the partly written target, so the gallery never lists
                    // a broken file.
                    target.delete();
                    return;
                }
                // The scan broadcast makes the new file show up in gallery apps.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
                // This code runs on the worker thread, so the toast is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.save_pic_to_local) + " " + target.getPath(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
        // True means the copy has started, not that it has finished. Failures later on are only
        // logged.
        return true;
    }
}
