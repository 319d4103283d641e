/*
 * Checks whether three coordinates lie within a tolerance of five times ImageLoader2.getScale() of
 * each other, and declares the click and long-click callbacks.
 */
package cn.pelranor.zsyl.image;

import android.view.View;

import app.imageload.ImageLoader2;

/**
 * 判断触摸点是否只在小范围内移动
 *
 */
public abstract class TouchUtils {
	public static boolean isWithin(float a1, float a2, float a3) {
		float num = ImageLoader2.getScale()*5;
		if (Math.abs(a1 - a2) < num && Math.abs(a1 - a3) < num && Math.abs(a3 - a2) < num)
			return true;
		return false;
	}
	
	/** 控件点击接口 */
	public interface OnImageClickListener {
		boolean onClick(View view);
	}

	public interface OnImageLongClickListener {
		boolean onLongClick(View view);
	}
	
}
