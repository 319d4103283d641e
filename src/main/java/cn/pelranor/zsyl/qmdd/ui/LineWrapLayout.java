/*
 * Places children left to right and wraps when the next one would pass the content width.
 * onMeasure and onLayout run the same wrapping walk, so each child's line and offset in layout
 * match what measuring assumed. A line is as tall as its tallest child including margins. Both
 * passes skip children that are GONE.
 */
package cn.pelranor.zsyl.qmdd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit,
 * honouring the children's margins.
 */
public class LineWrapLayout extends ViewGroup {
	public LineWrapLayout(Context context) {
		super(context);
	}

	public LineWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content width; padding is not available to children.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width there is no limit, so every child stays on one line.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, lineHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			// Passing 0 as used width gives each child the full width spec, not just the room left
			// on the current line.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 test puts a child wider than the whole line on a line of its own instead
			// of wrapping forever. Example: maxWidth 100 and widths 60 then 50 wrap the second
			// child, so height is the sum of both line heights.
			if (bounded && x > 0 && x + w > maxWidth) {
				height += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			x += w;
			// width keeps the widest line, which becomes the wanted content width.
			width = Math.max(width, x);
			lineHeight = Math.max(lineHeight, h);
		}
		// Adds the last line, which the loop never closes itself.
		height += lineHeight;
		// resolveSize fits the wanted size to the spec. An EXACTLY spec returns its own size, and
		// AT_MOST caps the wanted size.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The final content width, used for wrapping here. There is no bounded flag because layout
		// always has real bounds.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > 0 && x + w > maxWidth) {
				y += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			// Margins push the child in from its slot. The child is drawn at its measured size and
			// does not stretch.
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children inflated from XML get margin-aware params, so the casts to MarginLayoutParams
		// in both passes hold.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false here makes ViewGroup convert other params through
		// generateLayoutParams(p), which keeps margins when they are present.
		return p instanceof MarginLayoutParams;
	}
}
