/*
 * Reads a media file's duration through MediaMetadataRetriever, releasing the retriever on both
 * the failure and success paths.
 */
package app.media;

import android.media.MediaMetadataRetriever;

public abstract class VideoUtils {

    // 返回视频时长的毫秒数乘以1000
    public static long getDurationMillis(String path) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try{
            retr.setDataSource(path);
        }catch (IllegalArgumentException ex){
            releaseQuietly(retr);
            return 0;
        }
        String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        releaseQuietly(retr);
        // The metadata string holds milliseconds, so "2500" becomes 2500000.
        return Long.valueOf(time) * 1000;
    }

    private static void releaseQuietly(MediaMetadataRetriever retr) {
        try {
            retr.release();
        } catch (Exception ignored) {
        }
    }

}
