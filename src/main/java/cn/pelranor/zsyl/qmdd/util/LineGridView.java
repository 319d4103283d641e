/*
 * GridView that draws divider lines over its cells after they are drawn, with colour and stroke
 * width taken from Line_grid_view attributes. Each cell past the first column gets a vertical line
 * on its left edge, and each cell from row index 2 on gets a horizontal line on its top edge. An
 * instance made with the one-argument constructor keeps a transparent colour and a width of 0.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.pelranor.zsyl.qmdd.activity.R;

public class LineGridView extends GridView {
	/**
	 * Falls back to AppState.screenScale when attributes exist but omit this one; stays 0 when
	 * none are given.
	 */
	private float lineWidth;
	private int lineColor = Color.TRANSPARENT;

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs == null)
			return;
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.Line_grid_view);
		lineColor = array.getColor(
				0, Color.TRANSPARENT);
		// Read with getFloat, not as a dimension, so the value is used directly as a stroke width
		// in pixels.
		lineWidth = array.getFloat(
				1, AppState.screenScale);
		array.recycle();
	}

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public LineGridView(Context context) {
		super(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after super places the lines on top of the cells.
		super.dispatchDraw(canvas);
		View localView = getChildAt(0);
		int columns = getNumColumns();
		// -1 is GridView.AUTO_FIT; the column count is then estimated from the first child, e.g.
		// 720 / 240 gives 3.
		if (columns == -1) {
			columns = getWidth() / localView.getWidth();
		}
		final int childCount = getChildCount();

		Paint localPaint = new Paint();
		localPaint.setStrokeWidth(lineWidth);
		localPaint.setStyle(Paint.Style.STROKE);
		localPaint.setColor(lineColor);

		// The loop index is a child position: row i is index / columns and column j is index %
		// columns, so with 3 columns child 7 is row 2, column 1 and gets both lines.
		for (int indexRow = 0; indexRow < childCount; indexRow++) {
			View cellView = getChildAt(indexRow);
			int i = indexRow / columns;
			int j = indexRow % columns;

			if (i > 1) {
				canvas.drawLine(cellView.getLeft(), cellView.getTop(),
						cellView.getRight(), cellView.getTop(), localPaint);
			}

			// The first column gets no vertical line, so nothing is drawn along the grid's left
			// edge.
			if (j > 0) {
				canvas.drawLine(cellView.getLeft(), cellView.getTop(),
						cellView.getLeft(), cellView.getBottom(), localPaint);
			}
		}
	}

}
