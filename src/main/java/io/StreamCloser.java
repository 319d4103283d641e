/*
 * Closes a resource the way a try-with-resources block does: a null resource is skipped, and with
 * no pending throwable any close failure propagates. Otherwise the close failure is added as
 * suppressed to the pending throwable.
 */
package io;

import exceptions.ThrowableUtils;

import java.io.Closeable;

public abstract class StreamCloser {

    public static final void closeSuppressed(Closeable resource, Throwable throwable) {
        try {
            if (resource != null) {
                if (throwable == null) {
                    resource.close();
                } else {
                    try {
                        resource.close();
                    } catch (Throwable throwable2) {
                        ThrowableUtils.addSuppressed(throwable, throwable2);
                    }
                }
            }
        } catch (Throwable thrown) {
            // rethrows checked exceptions from close() without declaring them
            throw rethrow(thrown);
        }

    }

    /**
     * The unchecked cast to T lets any throwable escape, and the declared return type lets callers
     * write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
