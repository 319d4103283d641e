/*
 * FrameLayout that records the left, top and right system window insets into an array readable
 * through getInsets, and passes only the bottom inset on to the default handling so that children
 * are not padded on the other three sides. The legacy Rect-based fitSystemWindows path and the
 * WindowInsets path both write the same array.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public final class InsetFrameLayout extends FrameLayout {
	/**
	 * Slots 0, 1 and 2 hold left, top and right insets in pixels.
	 */
	private int[] insets = new int[4];

	public InsetFrameLayout(final Context context) {
		super(context);
	}

	public InsetFrameLayout(final Context context, final AttributeSet set) {
		super(context, set);
	}

	public InsetFrameLayout(final Context context, final AttributeSet set,
			final int n) {
		super(context, set, n);
	}

	@Override
	protected final boolean fitSystemWindows(final Rect rect) {
		this.insets[0] = rect.left;
		this.insets[1] = rect.top;
		this.insets[2] = rect.right;
		// Zeroing three sides before calling super leaves only rect.bottom for the framework to
		// apply.
		rect.left = 0;
		rect.top = 0;
		rect.right = 0;
		return super.fitSystemWindows(rect);
	}

	/**
	 * The live array is returned, so callers see later inset updates and any change they make is
	 * shared.
	 */
	public final int[] getInsets() {
		return this.insets;
	}

	@Override
	public final WindowInsets onApplyWindowInsets(final WindowInsets windowInsets) {
		this.insets[0] = windowInsets.getSystemWindowInsetLeft();
		this.insets[1] = windowInsets.getSystemWindowInsetTop();
		this.insets[2] = windowInsets.getSystemWindowInsetRight();
		// The copy passed on keeps only the bottom inset.
		return super.onApplyWindowInsets(windowInsets.replaceSystemWindowInsets(
				0, 0, 0, windowInsets.getSystemWindowInsetBottom()));
	}
}
