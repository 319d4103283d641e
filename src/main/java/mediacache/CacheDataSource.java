/*
 * Serves reads for a request from a local cache when the requested bytes are held there, and from
 * an upstream DataSource otherwise, optionally copying upstream bytes into the cache through
 * cacheWriteSource. Callers build instances with the nested Factory, then call open, repeated read
 * calls and close, in that order. open works out how many bytes the request has left and calls
 * openSource, which asks the cache for the span at readPosition and opens the file source, the
 * upstream source or the write-through source for it. read moves readPosition and bytesRemaining
 * forward, opens the next span when one runs out, and checks the cache again from time to time
 * while reading plain upstream.
 */
package mediacache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.h0_2;
import com.google.android.exoplayer2.util.y0_2;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import l9.k_2;
import l9.m_2;
import l9.y_2;
import l9.z_2;

import m9.i_2;
import m9.l_2;
import m9.n_2;

/**
 * 缓存
 */
public final class CacheDataSource implements DataSource {

    /**
     * Listener of {@link CacheDataSource} events.
     */
    public interface EventListener {
    }

    /**
     * {@link CacheDataSource} factory.
     */
    public static final class Factory implements DataSource.Factory {

        /**
         * Unset until setCache is called; createDataSourceInternal passes it through a_2.e and
         * uses the result both for the new source and for the default write sink.
         */
        private m9.a_2 cache;
        /**
         * Optional; when it is unset, createDataSource passes a null upstream, and
         * createDataSourceInternal then builds no write sink.
         */
        private DataSource.Factory upstreamFactory;
        /**
         * Supplies the source that reads cached files; each created instance gets its own source
         * from it.
         */
        private DataSource.Factory defaultUpstreamFactory;
        /**
         * When this is null, createDataSourceInternal builds a default sink from m9.b_2.b_3, bound
         * to the cache.
         */
        private k_2.a_2 cacheWriteFactory;
        private int priority;
        private int flags;
        private boolean cacheWritesDisabled;
        private m9.h_2 keyFactory;

        /**
         * 创建修饰要读写的缓存的工厂.
         */
        public Factory() {
            // Both defaults are set here, so a factory given only setCache can still create
            // sources.
            defaultUpstreamFactory = new com.google.android.exoplayer2.upstream.h_2.b_2();
            keyFactory = m9.h_2.a;
        }

        /**
         * 设置要读写数据的缓存.
         *
         * @param cache 读写数据的缓存
         * @return 此工厂
         */
        public CacheDataSource.Factory setCache(m9.a_2 cache) {
            this.cache = cache;
            return this;
        }

        /**
         * 设置用于从上游源读取的工厂.
         *
         * @param upstreamFactory 用于创建从上游读取的数据源
         * @return 此工厂
         */
        public CacheDataSource.Factory setUpstreamDataSourceFactory(DataSource.Factory upstreamFactory) {
            this.upstreamFactory = upstreamFactory;
            return this;
        }

        /**
         * 为下一个创建的实例设置标志。
         *
         * @param flags 标志位
         * @return 此工厂
         */
        public CacheDataSource.Factory setFlags(int flags) {
            // The value is read on each createDataSource call, so a change affects only instances
            // created afterwards; the constructor looks at bits 1, 2 and 4 only.
            this.flags = flags;
            return this;
        }

        private CacheDataSource createDataSourceInternal(
                DataSource upstream, int flags, int upstreamPriority) {
            m9.a_2 cache = (m9.a_2) com.google.android.exoplayer2.util.a_2.e(this.cache);

            k_2 cacheWriteDataSink;
            // A sink needs an upstream to copy from, so no sink is built without one.
            if (cacheWritesDisabled || upstream == null) {
                cacheWriteDataSink = null;
            } else {
                k_2.a_2 dataSinkFactory = cacheWriteFactory;
                cacheWriteDataSink =
                        dataSinkFactory != null ? dataSinkFactory.a() : new m9.b_2.b_3().b(cache).a();
            }
            // The priority-listener and event-listener arguments are always null here.
            return new CacheDataSource(
                    cache,
                    upstream,
                    defaultUpstreamFactory.createDataSource(),
                    cacheWriteDataSink,
                    keyFactory,
                    flags,
                    null,
                    upstreamPriority,
                    null);
        }

        @Override
        public CacheDataSource createDataSource() {
            // Asks the upstream factory for a new source on every call; when no factory is set,
            // upstream is null.
            DataSource upstream =
                    upstreamFactory != null ? upstreamFactory.createDataSource() : null;
            return createDataSourceInternal(upstream, flags, priority);
        }
    }

    private final m9.a_2 cache;

    // 非空
    private final DataSource upstreamSource;
    private final DataSource fileDataSource;
    /**
     * Wraps upstream in a y_2 together with the sink. It is null when there is no sink, and
     * openSource then uses upstreamSource directly for uncached spans.
     */
    private final DataSource cacheWriteSource;
    private final m9.h_2 keyFactory;
    /**
     * Makes openSource use cache.d instead of cache.c; an InterruptedException from cache.d
     * becomes an InterruptedIOException.
     */
    private final boolean blockOnCache;
    private final boolean ignoreCacheOnError;
    private final boolean ignoreCacheOnUnknownLength;

    /**
     * Starts as the redirect the cache has stored for the key, if there is one. It is replaced by
     * the source's URI each time openSource opens a non-file source.
     */
    private Uri uri;
    private DataSpec dataSpec;
    /**
     * currentDataSpec, currentSource and currentSpan are set together in openSource and cleared
     * together in the finally block of closeCurrentSource, so they are null between requests even
     * when closing failed.
     */
    private DataSpec currentDataSpec;
    private DataSource currentSource;
    private i_2 currentSpan;
    /**
     * Nothing in this code resets it, not even close. Once it is set and ignoreCacheOnError is on,
     * the cache is bypassed for every later open of this instance.
     */
    private boolean hadCacheError;
    private boolean ignoreCache;
    /**
     * Absolute position in the requested content. It starts at dataSpec.g in open and grows with
     * every byte read, across spans.
     */
    private long readPosition;
    // -1 when the remaining length is unknown
    private long bytesRemaining;
    /**
     * Bytes read from the current source since openSource last opened one; read compares it with
     * currentDataSpec.h to detect an early end.
     */
    private long bytesTransferred;
    /**
     * Position at which read calls openSource with checkCache true. It is Long.MAX_VALUE unless
     * the code is reading straight from upstreamSource with the cache in use.
     */
    private long nextCacheCheck;
    private long bytesReadFromCache;

    /**
     * @param cache The cache from which to read data.
     * @param upstream The source from which to read data when the cache is bypassed or misses. Null
     *     means a placeholder source is used and nothing is written to the cache.
     * @param cacheReadDataSource The source used for reading cached files.
     * @param cacheWriteDataSink The sink that upstream data is written to, or null for read-only
     *     access to the cache.
     * @param keyFactory Generates cache keys; null means the default key factory.
     * @param flags Bit 1 blocks on locked cache keys, bit 2 ignores the cache after a cache error,
     *     bit 4 ignores the cache for requests of unknown length.
     */
    private CacheDataSource(
            m9.a_2 cache,
            DataSource upstream,
            DataSource cacheReadDataSource,
            k_2 cacheWriteDataSink,
            m9.h_2 keyFactory,
            int flags,
            h0_2 upstreamPriorityListener,
            int upstreamPriority,
            EventListener eventListener) {
        this.cache = cache;
        this.fileDataSource = cacheReadDataSource;
        this.keyFactory = keyFactory != null ? keyFactory : m9.h_2.a;
        this.blockOnCache = (flags & 1) != 0;
        this.ignoreCacheOnError = (flags & 2) != 0;
        this.ignoreCacheOnUnknownLength = (flags & 4) != 0;
        if (upstream != null) {
            this.upstreamSource = upstream;
            this.cacheWriteSource =
                    cacheWriteDataSink != null ? new y_2(upstream, cacheWriteDataSink) : null;
        } else {
            upstreamSource = com.google.android.exoplayer2.upstream.g_2.a;
            cacheWriteSource = null;
        }
    }

    // DataSource methods.
    @Override
    public void addTransferListener(z_2 transferListener) {
        // The listener is added to the file source and the upstream source; cacheWriteSource is
        // built over that same upstream object.
        com.google.android.exoplayer2.util.a_2.e(transferListener);
        fileDataSource.addTransferListener(transferListener);
        upstreamSource.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) {
        try {
            // Only the rebuilt copy is stored in this.dataSpec, which read and openSource use
            // later; the rest of open keeps reading the caller's dataSpec fields.
            String key = keyFactory.a(dataSpec);
            DataSpec updatedDataSpec = dataSpec.a().f(key).a();
            this.dataSpec = updatedDataSpec;
            // Uses a redirect stored in the cache under this key when there is one, otherwise the
            // request URI.
            uri = getRedirectedUri(cache, key, updatedDataSpec.a);
            readPosition = dataSpec.g;

            int flags = resolveCacheFlags(dataSpec);
            // Any non-negative reason from resolveCacheFlags bypasses the cache for the whole
            // request; onFlagsChanged does nothing.
            ignoreCache = flags != -1;
            if (ignoreCache) {
                onFlagsChanged(flags);
            }
            if (ignoreCache) {
                bytesRemaining = -1;
            } else {
                // Worked example: if the cache reports 1000 for the key and dataSpec.g is 200,
                // bytesRemaining is 800. A dataSpec.g of 1200 would leave -200 and fail with
                // m_2(2008). A value of -1 skips the subtraction.
                bytesRemaining = l_2.a(cache.b(key));
                if (bytesRemaining != -1) {
                    bytesRemaining -= dataSpec.g;
                    if (bytesRemaining < 0) {
                        throw new m_2(2008);
                    }
                }
            }
            // Capped by dataSpec.h when that is not -1: 800 remaining with a dataSpec.h of 500
            // gives 500, and an unknown remainder takes dataSpec.h directly.
            if (dataSpec.h != -1) {
                bytesRemaining = bytesRemaining == -1
                        ? dataSpec.h : Math.min(bytesRemaining, dataSpec.h);
            }
            // When nothing is left, no source is opened, and the first read returns -1.
            if (bytesRemaining > 0 || bytesRemaining == -1) {
                openSource(updatedDataSpec, false);
            }
            // bytesRemaining is read after openSource, which may have replaced -1 with the length
            // the opened source reported.
            return dataSpec.h != -1 ? dataSpec.h : bytesRemaining;
        } catch (Throwable e) {
            // handleException runs before the exception is wrapped, so a failure while reading a
            // cached file sets hadCacheError.
            handleException(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // isReadingFromNetwork is true for the write-through source and also when no source is
        // open, so upstream headers are returned in both cases.
        return isReadingFromNetwork() ? upstreamSource.getResponseHeaders() : Collections.emptyMap();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) {
        // A zero-length read returns 0 before checking for the end or touching any source.
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return -1;
        }
        DataSpec dataSpec = (DataSpec) com.google.android.exoplayer2.util.a_2.e(this.dataSpec);
        DataSpec currentDataSpec = (DataSpec) com.google.android.exoplayer2.util.a_2.e(this.currentDataSpec);
        try {
            // This only happens while reading upstreamSource directly. openSource then either
            // keeps the current source and moves nextCacheCheck forward, or switches to the cache.
            if (readPosition >= nextCacheCheck) {
                openSource(dataSpec, true);
            }
            int bytesRead = ((DataSource) com.google.android.exoplayer2.util.a_2.e(currentSource)).read(buffer, offset, readLength);
            if (bytesRead != -1) {
                if (isReadingFromCache()) {
                    bytesReadFromCache += bytesRead;
                }
                readPosition += bytesRead;
                bytesTransferred += bytesRead;
                // A value of -1 stays -1, so an unknown length is never counted down.
                if (bytesRemaining != -1) {
                    bytesRemaining -= bytesRead;
                }
            } else {
                // An end from any non-file source counts as the end of the content when the
                // expected length was -1 or fewer bytes arrived than expected. handleEndOfData
                // then sets bytesRemaining to 0, so this read and every later read return -1.
                if (isReadingFromNetwork()) {
                    if (currentDataSpec.h == -1
                            || bytesTransferred < currentDataSpec.h) {
                        // We reached the end of data but failed to follow the currentDataSpec's length.
                        // This means the server expected more data (e.g. the server closed connection).
                        handleEndOfData((String) y0_2.j(dataSpec.i));
                        return bytesRead;
                    }
                }
                // Reached when a file span, or an upstream span that delivered everything, ends
                // while the request still has bytes left; the recursive read carries on in the
                // next span.
                if (bytesRemaining > 0 || bytesRemaining == -1) {
                    // Reopen the source to keep trying.
                    closeCurrentSource();
                    openSource(dataSpec, false);
                    return read(buffer, offset, readLength);
                }
            }
            return bytesRead;
        } catch (Throwable e) {
            handleException(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        // Request state is reset before the source is closed, so it is cleared even when
        // closeCurrentSource throws; hadCacheError is kept.
        dataSpec = null;
        uri = null;
        readPosition = 0;
        clearCacheState();
        try {
            closeCurrentSource();
        } catch (Throwable e) {
            handleException(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the source for the data at the current read position: the cached file if the data is
     * cached, otherwise upstream, writing through to the cache when possible.
     *
     * @param dataSpec The {@link DataSpec}.
     * @param checkCache Whether this is a periodic re-check while reading from upstream. If the
     *     data still has to come from upstream, the current source is kept open.
     */
    private void openSource(DataSpec dataSpec, boolean checkCache) throws IOException {
        String key = (String) y0_2.j(dataSpec.i);
        DataSpec nextDataSpec;
        DataSource nextSource;
        i_2 nextSpan;
        // Saved before any change, so the total written into the metadata below is counted from
        // where this span starts.
        long position = readPosition;
        boolean ignoreCache = this.ignoreCache;
        if (ignoreCache) {
            nextSpan = null;
        } else if (blockOnCache) {
            try {
                nextSpan = cache.d(key, readPosition, bytesRemaining);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again before turning the exception into an IOException
                // subtype.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        } else {
            nextSpan = cache.c(key, readPosition, bytesRemaining);
        }
        if (nextSpan == null) {
            // The data is locked in another cache, or we're ignoring the cache. Bypass the cache
            // and read from upstream.
            nextSource = upstreamSource;
            nextDataSpec =
                    dataSpec
                            .a()
                            .h(readPosition)
                            .g(bytesRemaining)
                            .a();
        } else if (nextSpan.d) {
            // The data is cached in a file.
            Uri fileUri = Uri.fromFile((File) y0_2.j(nextSpan.e));
            // Worked example: for a span with b of 1000 and c of 4000, read at position 2500, the
            // file offset is 1500 and 2500 bytes are left in the span. That length is cut to 800
            // if only 800 remain in the request.
            long filePosition = readPosition - nextSpan.b;
            long length = nextSpan.c - filePosition;
            if (bytesRemaining != -1) {
                length = Math.min(length, bytesRemaining);
            }
            nextDataSpec =
                    dataSpec
                            .a()
                            .i(fileUri)
                            .k(nextSpan.b)
                            .h(filePosition)
                            .g(length)
                            .a();
            nextSource = fileDataSource;
        } else {
            // The data isn't cached; read it from upstream, writing it to the cache if possible.
            long length;
            // When nextSpan.c() is true, the request's remaining length is used, and it may be -1.
            if (nextSpan.c()) {
                length = bytesRemaining;
            } else {
                length = nextSpan.c;
                if (bytesRemaining != -1) {
                    length = Math.min(length, bytesRemaining);
                }
            }
            nextDataSpec =
                    dataSpec
                            .a()
                            .h(readPosition)
                            .g(length)
                            .a();
            nextSource = cacheWriteSource;
            if (nextSource == null) {
                // Nothing will be written, so release the span.
                nextSource = upstreamSource;
                cache.h(nextSpan);
                nextSpan = null;
            }
        }
        // While reading from upstream, check the cache again after 100 KiB.
        nextCacheCheck =
                (ignoreCache || nextSource != upstreamSource)
                        ? Long.MAX_VALUE
                        : readPosition + 102400L;

        // Example for the assignment above: reading upstream at position 5000 sets the next check
        // at 107400. In a re-check, staying upstream returns early, leaves the current source open
        // and only moves the check position.
        if (checkCache) {
            com.google.android.exoplayer2.util.a_2.f(isReadingFromUpstream());
            if (nextSource == upstreamSource) {
                // Skip the cache.
                return;
            }
            // The old upstream source is closed before switching. If that fails, a span whose b()
            // is true is passed to cache.h here, because it has not yet been stored in
            // currentSpan.
            try {
                closeCurrentSource();
            } catch (Throwable e) {
                if (((i_2) y0_2.j(nextSpan)).b()) {
                    cache.h(nextSpan);
                }

                try {
                    throw e;
                } catch (Throwable e1) {
                    throw new RuntimeException(e1);
                }
            }
        }

        // Only spans whose b() is true are kept in currentSpan, and closeCurrentSource later
        // passes them to cache.h.
        if (nextSpan != null && nextSpan.b()) {
            this.currentSpan = nextSpan;
        }

        this.currentSource = nextSource;
        this.currentDataSpec = nextDataSpec;
        // Reset before opening, so read measures this span against nextDataSpec.h.
        bytesTransferred = 0;

        long length = nextSource.open(nextDataSpec);
        n_2 contentMetadataMutations = new n_2();
        // Lets the request learn its size: starting at position 2000 with 3000 reported,
        // bytesRemaining becomes 3000 and the metadata records 5000.
        if (nextDataSpec.h == -1 && length != -1) {
            bytesRemaining = length;
            n_2.g(contentMetadataMutations, position + bytesRemaining);
        }
        // The new URI is passed as the redirect only when it differs from the request URI;
        // otherwise null is passed.
        if (isReadingFromNetwork()){
            uri = nextSource.getUri();
            boolean isRedirected = !dataSpec.a.equals(uri);
            n_2.h(
                    contentMetadataMutations, isRedirected ? uri : null);
        }
        // Metadata is handed to the cache only while the write-through source is current.
        if (isWritingToCache()) {
            cache.g(key, contentMetadataMutations);
        }

    }

    private void clearCacheState() {
        // nothing to do
    }

    private void closeCurrentSource()
            throws AssetDataSource.a_2,
            ContentDataSource.b_2,
            RawResourceDataSource.a_2,
            com.google.android.exoplayer2.upstream.h_2.c_2,
            com.google.android.exoplayer2.upstream.i_2.c_2,
            m9.b_2.a_2 {


        // Returns at once when no source is open, so close can be called again.
        if (currentSource == null) {
            return;
        }

        try {
            // The finally block clears the source fields and passes currentSpan to cache.h even
            // when close throws.
            currentSource.close();
        } finally {
            currentDataSpec = null;
            currentSource = null;
            if (currentSpan != null) {
                cache.h(currentSpan);
                currentSpan = null;
            }
        }
    }

    private static Uri getRedirectedUri(m9.a_2 cache, String key, Uri contentUri) {
        Uri redirectedUri = l_2.b(cache.b(key));
        return redirectedUri != null ? redirectedUri : contentUri;
    }

    private void handleEndOfData(String key) throws m9.a_2.a_3 {
        // Zero ends the request: the next read returns -1 without touching any source.
        bytesRemaining = 0;
        if (isWritingToCache()) {
            n_2 contentMetadataMutations = new n_2();
            // Records readPosition, where upstream stopped, in the metadata handed to the cache.
            n_2.g(contentMetadataMutations, readPosition);
            cache.g(key, contentMetadataMutations);
        }
    }

    private void onFlagsChanged(int flags) {

    }

    private void handleException(Throwable e) {
        // A failure while the file source is current, or any m9.a_2.a_3, counts as a cache error;
        // resolveCacheFlags checks it on the next open.
        if (isReadingFromCache() || e instanceof m9.a_2.a_3) {
            hadCacheError = true;
        }
    }

    /** Returns why the cache is ignored for this request (0 after an error, 1 for unknown length), or -1. */
    private int resolveCacheFlags(DataSpec dataSpec) {
        // The error reason is checked first, so a request that meets both conditions gets 0.
        if (ignoreCacheOnError && hadCacheError) {
            return 0;
        } else if (ignoreCacheOnUnknownLength && dataSpec.h == -1) {
            return 1;
        } else {
            return -1;
        }
    }

    private boolean isReadingFromUpstream() {
        return currentSource == upstreamSource;
    }

    private boolean isReadingFromCache() {
        return currentSource == fileDataSource;
    }

    private boolean isReadingFromNetwork() {
        return !isReadingFromCache();
    }

    private boolean isWritingToCache() {
        return currentSource == cacheWriteSource;
    }
}
