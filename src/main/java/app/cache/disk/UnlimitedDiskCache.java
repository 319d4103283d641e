/*
 * Disk cache with no size limit, a thin subclass of BaseDiskCache; the one-argument constructor
 * supplies DiskUtils' default file-name generator.
 */
package app.cache.disk;

import java.io.File;

import hash.StringHasher;
import diskcache.BaseDiskCache;
import cacheconfig.DiskUtils;

public class UnlimitedDiskCache extends BaseDiskCache {

    public UnlimitedDiskCache(File cacheDir) {
        this(cacheDir, DiskUtils.defaultFileNameGenerator());
    }

    public UnlimitedDiskCache(File cacheDir, StringHasher nameGenerator) {
        super(cacheDir, nameGenerator);
    }

    @Override
    public void saveFile(String key, File file) {
    }
    
}
