package cn.pelranor.zsyl.qmdd.live.view;

import cache.ContentCache;
import cache.SizeCacheEvictor;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;
import mediacache.MediaCache;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;

import java.io.File;

/**
 * 视频缓存管理
 */
public abstract class VideoCacheManager {

    /**
     * Each cache is created on the first call to its getter and then reused for the life of the
     * process.
     */
    private static MediaCache innerCache;
    private static ContentCache mediaCache;
    private static MediaCache outerCache;

    /** 10 分钟，单位 ms */
    public static long expireTime = 10 * 60 * 1000;

    private static File createDirectory(String path) {
        File fs = new File(path);
        if (!fs.exists()) { fs.mkdirs(); }
        return fs;
    }

    /**
     * 释放视频缓存和直播缓存
     */
    public static void release() {
        // The getters create any cache that was never opened, so this may build a cache only to
        // release it.
        getInnerCache().release();
        getOuterCache().release();
    }

    /**
     * 获取缓存占用空间
     */
    public static long getCacheSize() {
        // Measures the two folders on disk, whether or not their caches have been opened.
        return MediaFileUtils.getFolderSize(StoragePaths.getVideoCacheDir()) + MediaFileUtils.getFolderSize(StoragePaths.getLiveCacheDir());
    }

    /* 内容为空时返回空串，否则原样返回 */
    public static String toSafeValue(String s, long l) {
        return FormatUtils.nullToEmpty(s).length() == 0 ? "" : s;
    }

    /* 内容为空时返回空串，否则原样返回 */
    public static String toSafeString(String s, int len) {
        return FormatUtils.nullToEmpty(s).length() == 0 ? "" : s;
    }

    public static MediaCache getInnerCache() {
        if (innerCache == null) {
            // The limit is 1024*1024*1024 = 1,073,741,824 bytes. That is still inside int range,
            // but int arithmetic for 2 GiB would overflow.
            SizeCacheEvictor cacheEvictor = new SizeCacheEvictor(
                    1024*1024*1024);
            innerCache = new MediaCache(
                    createDirectory(StoragePaths.getVideoCacheDir()), cacheEvictor, new StandaloneDatabaseProvider(QmddApplication.context));
        }
        return innerCache;
    }

    public static ContentCache getMediaCache() {
        if (mediaCache == null) {
            SizeCacheEvictor cacheEvictor = new SizeCacheEvictor(
                    1024*1024*1024);
            mediaCache = new ContentCache(
                    createDirectory(StoragePaths.getVideoCacheDir()), cacheEvictor, new StandaloneDatabaseProvider(QmddApplication.context));
        }
        return mediaCache;
    }

    public static MediaCache getOuterCache() {
        if (outerCache == null) {
            // The live cache limit is 500*1024*1024 = 524,288,000 bytes, half the video limit.
            SizeCacheEvictor cacheEvictor = new SizeCacheEvictor(
                    500*1024*1024);
            outerCache = new MediaCache(
                    createDirectory(StoragePaths.getLiveCacheDir()), cacheEvictor, new StandaloneDatabaseProvider(QmddApplication.context));
        }
        return outerCache;
    }
}
