/*
 * Writes a JPEG thumbnail beside a video, named like the video with its extension replaced by
 * .jpg, and reports whether a file was written. saveVideoThumbnail checks the path, derives the
 * jpg path with toJpgPath, returns false when checkImageInDir reports the image present, deletes
 * an existing file, then compresses the frame from createVideoThumbnail at quality 70.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.text.MediaFileUtils;

/**
 * 视频缩略图生成+保存工具
 * 生成缩略图并保存为同名jpg
 */
public abstract class VideoThumbnailUtil {

    /** 保存视频缩略图 本地地址 */
    public static boolean saveVideoThumbnail(String mediaPath) {
        if (!MediaFileUtils.isValidPath(mediaPath)) {
            return false;
        }

        String jpgPath = toJpgPath(mediaPath);
        if(jpgPath.length() == 0) return false;

        // root keeps the trailing slash, e.g. "/sd/v/clip.mp4" gives "/sd/v/"; a path without a
        // slash gives an empty root.
        String root = mediaPath.substring(0, mediaPath.lastIndexOf("/") + 1);

        int exist = MediaFileUtils.checkImageInDir(MediaFileUtils.buildFileName(jpgPath), root);
        // Only a result of 1 counts as already present; any other value goes on to regenerate.
        if(exist == 1) return false;

        if (MediaFileUtils.isValidPath(jpgPath)) {
            MediaFileUtils.deleteFile(jpgPath);
        }

        Bitmap bitmap = createVideoThumbnail(mediaPath);
        if (bitmap == null) {
            return false;
        }

        boolean result = false;
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(jpgPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // result is true only after compress, flush and close all completed without an
                // exception.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }



    /** 视频路径转为同名jpg路径，无扩展名时返回空串 */
    public static String toJpgPath(String video_path) {
        int i = video_path.lastIndexOf(".");
        // E.g. "/sd/v/clip.mp4" becomes "/sd/v/clip.jpg"; a path with no dot gives "", which makes
        // saveVideoThumbnail return false.
        if(i == -1) return "";
        video_path = video_path.substring(0, i) + ".jpg";
        return video_path;
    }

    /** 获取视频缩略图 */
    public static Bitmap createVideoThumbnail(String filePath) {
        // MINI_KIND asks the platform for a reduced-size frame; null comes back when no frame can
        // be extracted.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
