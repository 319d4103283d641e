package cn.pelranor.zsyl.qmdd.util;

import android.view.MotionEvent;

/**
 * Touch event hook for MsgListView; currently does nothing.
 */
public abstract class TouchUtils {
	public static void handleTouch(MsgListView.OnRefreshListener OnRefreshListener, MotionEvent motionEvent) {
	}
}
