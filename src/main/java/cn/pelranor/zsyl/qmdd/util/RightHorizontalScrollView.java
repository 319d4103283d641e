package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * List row that scrolls sideways to uncover the action area (delete, cancel) at its right end.
 * The adapters open and close it with scrollTo and their own touch listener.
 */
public class RightHorizontalScrollView extends HorizontalScrollView {

	public RightHorizontalScrollView(Context context) {
		super(context);
	}

	public RightHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
