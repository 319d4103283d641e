/*
 * Lazily builds two process-wide ExoPlayer SimpleCache instances that evict least recently used
 * content: one on the video cache folder, capped at 1 GiB, and one on the live cache folder,
 * capped at 500 MiB. getMediaCache hands out the video instance itself rather than opening that
 * folder a second time. release closes both instances, deletes both folders with their index data
 * and nulls every field, so the next getter call builds fresh caches. getCacheSize measures the
 * two folders on disk.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * 视频缓存管理
 */
public abstract class VideoCacheManager {

    /**
     * Null until the first getter call, and null again after release.
     */
    private static SimpleCache innerCache;
    private static SimpleCache mediaCache;
    private static SimpleCache outerCache;

    /** 10 分钟，单位 ms */
    public static long expireTime = 10 * 60 * 1000;

    /**
     * Creates the folder and any missing parents, ignores the result of mkdirs, and returns the
     * File either way.
     */
    private static File createDirectory(String path) {
        File fs = new File(path);
        if (!fs.exists()) { fs.mkdirs(); }
        return fs;
    }

    /**
     * 释放视频缓存和直播缓存
     */
    public static void release() {
        // These are getters, so a cache that was never opened is created here only to be released
        // at once.
        getInnerCache().release();
        getOuterCache().release();
        // Their folders go too: Settings' clear cache calls this, and getCacheSize counts them.
        SimpleCache.delete(new File(StoragePaths.getVideoCacheDir()), new StandaloneDatabaseProvider(QmddApplication.context));
        SimpleCache.delete(new File(StoragePaths.getLiveCacheDir()), new StandaloneDatabaseProvider(QmddApplication.context));
        // A released cache refuses every call, so the next play builds new ones.
        innerCache = mediaCache = outerCache = null;
    }

    /**
     * 获取缓存占用空间
     */
    public static long getCacheSize() {
        // Reads the folders on disk, so it works whether or not a cache has been opened.
        return MediaFileUtils.getPathSize(StoragePaths.getVideoCacheDir()) + MediaFileUtils.getPathSize(StoragePaths.getLiveCacheDir());
    }

    /* 内容为空时返回空串，否则原样返回 */
    public static String toSafeValue(String s, long l) {
        return FormatUtils.nullToEmpty(s).length() == 0 ? "" : s;
    }

    /* 内容为空时返回空串，否则原样返回 */
    public static String toSafeString(String s, int len) {
        return FormatUtils.nullToEmpty(s).length() == 0 ? "" : s;
    }

    public static SimpleCache getInnerCache() {
        if (innerCache == null) {
            LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(
                    1024*1024*1024);
            innerCache = new SimpleCache(
                    createDirectory(StoragePaths.getVideoCacheDir()), cacheEvictor, new StandaloneDatabaseProvider(QmddApplication.context));
        }
        return innerCache;
    }

    public static SimpleCache getMediaCache() {
        if (mediaCache == null) {
            // The video folder holds one SimpleCache (a second on the same folder throws), so the
            // "is it cached" check reads the inner cache.
            mediaCache = getInnerCache();
        }
        // After release this is null again and re-links to the new inner cache.
        return mediaCache;
    }

    public static SimpleCache getOuterCache() {
        if (outerCache == null) {
            LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(
                    500*1024*1024);
            outerCache = new SimpleCache(
                    createDirectory(StoragePaths.getLiveCacheDir()), cacheEvictor, new StandaloneDatabaseProvider(QmddApplication.context));
        }
        return outerCache;
    }
}
