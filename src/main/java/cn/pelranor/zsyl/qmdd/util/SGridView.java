package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows, for use inside a scrolling parent.
 */
public class SGridView extends GridView {
	public SGridView(Context context) {
		super(context);
	}

	public SGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
