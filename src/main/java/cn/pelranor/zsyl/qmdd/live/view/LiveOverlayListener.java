/*
 * Declares an empty interface with no methods to implement.
 */
package cn.pelranor.zsyl.qmdd.live.view;

public interface LiveOverlayListener {
}
