package cn.pelranor.zsyl.qmdd.util;

/**
 * Told by MyScrollLayout each time it snaps to a screen: the screen it was on and the one it goes to.
 */
public interface SizeChangeListener {
  void onSizeChanged(int oldScreen, int newScreen);
}
