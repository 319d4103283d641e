/*
 * Delivers a single boolean result to a callback supplied by the caller.
 */
package cn.pelranor.zsyl.qmdd.live.view;

public interface FlagCallback {
    void onResult(boolean flag);
}
