package mediacache;

/** Represents a byte range. */
final class ByteRange {
    /** The start position of the range. */
    public final long start;

    /** The length of the range. */
    public final long length;

    /**
     * No checks are made; start and length are stored as given.
     */
    public ByteRange(long start, long length) {
        this.start = start;
        this.length = length;
    }
}
