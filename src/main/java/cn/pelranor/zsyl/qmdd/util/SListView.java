package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for use inside a scrolling parent.
 */
public class SListView extends ListView {
	public SListView(Context context) {
		super(context);
	}

	public SListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
