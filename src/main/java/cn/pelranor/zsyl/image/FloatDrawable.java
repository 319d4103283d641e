/*
 * Draws the crop frame: a thin rectangle inset in its bounds plus a thick L-shaped stroke at each
 * corner. Sizes are fixed in dp at construction. The corner length doubles as the touch handle
 * size, which CropImageView reads through getHandleLength and getHandleSpan.
 */
package cn.pelranor.zsyl.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FloatDrawable extends Drawable {
	private Context context;
	private int borderWidth;
	private int lineWidth;
	private int inset;
	private int cornerLength;
	
	private Paint borderPaint = new Paint();
	private Paint linePaint = new Paint();

	public FloatDrawable(Context context) {
		this.context = context;
		borderWidth = dpToPx(1);
		lineWidth = dpToPx(3);
		// Puts the thin border just inside the thick corner strokes, e.g. at density 3: lineWidth
		// 9, borderWidth 3, inset 6.
		inset = lineWidth - borderWidth;
		cornerLength = dpToPx(33);
		
		borderPaint.setARGB(200, 50, 50, 50);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setARGB(254, 255, 153, 54);
		
		linePaint.setARGB(200, 50, 50, 50);
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setARGB(254, 255, 153, 54);
	}
	
	public int dpToPx(float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public int getHandleLength() {
		return cornerLength;
	}

	public int getHandleSpan() {
		return cornerLength;
	}

	/**
	 * 方框边框绘制(根据角线长度去画线)
	 */
	@Override
	public void draw(Canvas canvas) {
		int left = getBounds().left;
		int top = getBounds().top;
		int right = getBounds().right;
		int bottom = getBounds().bottom;
		// Strokes are centered on their path, so offsetting by half the line width keeps the thick
		// corners inside the bounds.
		int left_line = getBounds().left + lineWidth / 2;
		int top_line = getBounds().top + lineWidth / 2;
		int right_line = getBounds().right - lineWidth / 2;
		int bottom_line = getBounds().bottom - lineWidth / 2;
		// Each corner arm is cornerLength minus lineWidth long, e.g. 99 - 9 = 90 px at density 3.
		int span = cornerLength - lineWidth;

		Rect rect = new Rect(left + inset, top + inset, right - inset, bottom - inset);
		canvas.drawRect(rect, borderPaint);

		// 左上角
		canvas.drawLine(left_line, top_line, left_line + span, top_line,
				linePaint);
		// Vertical arms start lineWidth/2 beyond the horizontal line, so the two strokes overlap
		// and form a filled corner without a notch.
		canvas.drawLine(left_line, top_line - lineWidth / 2, left_line, top_line
				+ span, linePaint);

		// 右上角
		canvas.drawLine(right_line - span, top_line, right_line, top_line,
				linePaint);
		canvas.drawLine(right_line, top_line - lineWidth / 2, right_line, top_line
				+ span, linePaint);

		// 左下角
		
		canvas.drawLine(left_line, bottom_line, left_line + span, bottom_line,
				linePaint);
		canvas.drawLine(left_line, bottom_line - span, left_line, bottom_line
				+ lineWidth / 2, linePaint);

		// 右下角
		canvas.drawLine(right_line - span, bottom_line, right_line, bottom_line,
				linePaint);
		canvas.drawLine(right_line, bottom_line - span, right_line, bottom_line
				+ lineWidth / 2, linePaint);
	}

	/**
	 * Alpha and color filter requests are ignored; the paints keep their own colors.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setBounds(Rect bounds) {
		// Stores a copy of the rect, so later edits to the caller's rect don't change the frame
		// until setBounds is called again.
		super.setBounds(new Rect(bounds.left, bounds.top, bounds.right,bounds.bottom));
	}
}
