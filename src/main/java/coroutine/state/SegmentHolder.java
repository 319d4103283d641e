/*
 * Gives subclasses read access to a private array of Segment objects.
 */
package coroutine.state;

public abstract class SegmentHolder {
    private Segment[] segments;

    protected final Segment[] getSegments() {
        return this.segments;
    }
}
