/*
 * A single-method callback whose onDone reports that some cache work has finished.
 */
package cn.pelranor.zsyl.qmdd.live.view;

public interface CacheCallback {
    void onDone();
}
