package cn.pelranor.zsyl.qmdd.util;

/**
 * Callback for size changes.
 */
public interface SizeChangeListener {
  void onSizeChanged(int w, int h);
}
