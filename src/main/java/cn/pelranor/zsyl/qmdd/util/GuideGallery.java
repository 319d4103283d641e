/*
 * Gallery that turns each fling into one directional key press, so a swipe moves a single item
 * instead of scrolling by fling speed.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GuideGallery extends Gallery {

	public GuideGallery(Context context) {
		super(context);
	}
	
	private boolean isMovingRight(MotionEvent e1, MotionEvent e2) {
		if (e2.getX() > e1.getX()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		// A finger moving right sends DPAD_LEFT, which selects the previous item; any other
		// direction, including no horizontal change, sends DPAD_RIGHT.
		if (isMovingRight(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);

		// Returning true consumes the fling so the default velocity scroll does not run.
		return true;
	}

	public GuideGallery(Context context, AttributeSet attru) {
		super(context, attru);
	}
	
	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
}
