/*
 * Disk cache that counts every stored file as size 1, so the limit handed to LimitedDiskCache caps
 * the number of files rather than bytes.
 */
package app.cache.disk;

import java.io.File;

import hash.StringHasher;
import diskcache.LimitedDiskCache;

public class FileCountLimitedDiskCache extends LimitedDiskCache {
    public FileCountLimitedDiskCache(File cacheDir, StringHasher nameGenerator, int limit) {
        super(cacheDir, nameGenerator, limit);
    }

    @Override
    protected int getSize(File file) {
        return 1;
    }
}
