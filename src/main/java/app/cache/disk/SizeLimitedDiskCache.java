/*
 * Disk cache limited by total file bytes: getSize reports each file's length as an int, and
 * construction logs a warning when the limit is under 2 MB.
 */
package app.cache.disk;

import java.io.File;

import logging.Logger;
import hash.StringHasher;
import diskcache.LimitedDiskCache;
import cacheconfig.DiskUtils;

public class SizeLimitedDiskCache extends LimitedDiskCache {
    public SizeLimitedDiskCache(File cacheDir, int maxSize) {
        this(cacheDir, DiskUtils.defaultFileNameGenerator(), maxSize);
    }

    @Override
    protected int getSize(File file) {
        return (int)file.length();
    }

    public SizeLimitedDiskCache(File cacheDir, StringHasher nameGenerator, int maxSize) {
        super(cacheDir, nameGenerator, maxSize);
        // 2097152 is 2 × 1024 × 1024 bytes, the 2 MB that the warning names.
        if (maxSize < 2097152) {
            Logger.warn("You set too small disc cache size (less than %1$d Mb)", new Object[]{Integer.valueOf(2)});
        }

    }
}
