/*
 * A StaggeredGridLayoutManager that computes its own size when the RecyclerView is not given an
 * exact width and height. It does this by measuring every adapter item through the recycler. In
 * vertical mode each item's height goes into itemSizes, the items are dealt into spans shortest
 * column first, and the tallest column becomes the height. measuredChildSize is shared across
 * passes and falls back to earlier values when a child can't be measured; setOrientation resets
 * it. Reflection marks LayoutParams insets dirty so decorations are recomputed, and a failure
 * turns this off for all instances through static state.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.reflect.Field;

public class FullyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
	/**
	 * Refreshed from getSpanCount on every onMeasure pass.
	 */
	private int spanCount = 0;
	/**
	 * When true, each item reuses the stored measuredChildSize without being measured.
	 */
	private boolean skipMeasure;
	/**
	 * Holds width at index 0 and height at index 1. measureChild writes into it, and when it
	 * returns early the previous values stay in place.
	 */
	private final int[] measuredChildSize = new int[2];
	private int defaultSize = 100;
	private int itemSizes[];    // 每个item的尺寸大小
	
	/**
	 * These are static, so once the reflective lookup or set fails, every instance stops trying
	 * for the rest of the process.
	 */
	private static boolean canSetInsetsDirty = true;
	private static Field insetsDirtyField = null;
	
	private final Rect decorationInsets = new Rect();
	
	public FullyStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

	/**
	 * Defaults are filled only while both entries are zero, that is, on the first pass or after an
	 * orientation change. For example, vertical with maxWidth 1080 gives {1080, 100}.
	 */
	private void initializeChildSize(int maxWidth, int maxHeight, boolean isVertical) {
        if (measuredChildSize[0] == 0 && measuredChildSize[1] == 0) {
            if (isVertical) {
                measuredChildSize[0] = maxWidth;
                measuredChildSize[1] = defaultSize;
            } else {
                measuredChildSize[0] = defaultSize;
                measuredChildSize[1] = maxHeight;
            }
        }
    }

	private void logMeasureWarning(int child) {
        Log.w("LinearLayoutManager", "Can't measure child #" + child + ", previously used dimensions will be reused." + "To remove this message either use #setChildSize() method or don't run RecyclerView animations");
    }
	
	/**
	 * The Field is looked up once and cached. Setting mInsetsDirty makes RecyclerView recompute
	 * decoration insets instead of reusing cached ones.
	 */
	private static void markInsetsDirty(RecyclerView.LayoutParams layoutParams) {
        if (!canSetInsetsDirty) {
            return;
        }
        try {
            if (insetsDirtyField == null) {
                insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                insetsDirtyField.setAccessible(true);
            }
            insetsDirtyField.set(layoutParams, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            disableInsetsDirty();
        }
    }
	
	public static int unspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
	
	/**
	 * getViewForPosition can throw during animations. In that case dimensions is left untouched,
	 * so the caller reuses the last size. The used space passed to getChildMeasureSpec is padding
	 * plus margins plus decorations.
	 */
	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
        final View child;
        try {
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            Log.w("LinearLayoutManager", "LinearLayoutManager doesn't work well with animations. Consider switching them off", e);
            return;
        }
        
        final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
        int childWidthSpec = getPaddingLeft() + getPaddingRight();
        int childHeightSpec = getPaddingTop() + getPaddingBottom();
        childWidthSpec += p.leftMargin + p.rightMargin;
        childHeightSpec += p.topMargin + p.bottomMargin;
        // This is done before measuring so decorations are computed fresh for this pass. It is
        // repeated afterwards so that real layout recomputes them again.
        markInsetsDirty(p);
        calculateItemDecorationsForChild(child, decorationInsets);
        childWidthSpec += getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        childHeightSpec += getTopDecorationHeight(child) + getBottomDecorationHeight(child);
        childWidthSpec = getChildMeasureSpec(widthSpec, childWidthSpec, p.width, canScrollHorizontally());
        childHeightSpec = getChildMeasureSpec(heightSpec, childHeightSpec, p.height, canScrollVertically());
        child.measure(childWidthSpec, childHeightSpec);
        // The result includes decoration insets and margins. For example, a height of 200 with 10
        // px decorations on top and bottom and 5 px margins gives 200+20+10 = 230.
        dimensions[0] = getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
        dimensions[1] = getDecoratedMeasuredHeight(child) + p.bottomMargin + p.topMargin;
        markInsetsDirty(p);
        // The view is recycled so the actual layout pass can reuse it.
        recycler.recycleView(child);
    }
	
	private static void disableInsetsDirty() {
        canSetInsetsDirty = false;
        Log.w("LinearLayoutManager",
                "Can't make LayoutParams insets dirty, decorations measurements might be incorrect");
    }
	
	 @Override
	    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
	        final int widthMode = View.MeasureSpec.getMode(widthSpec);
	        final int heightMode = View.MeasureSpec.getMode(heightSpec);
	        final int widthSize = View.MeasureSpec.getSize(widthSpec);
	        final int heightSize = View.MeasureSpec.getSize(heightSpec);
	        final boolean hasWidthSpec = widthMode != View.MeasureSpec.UNSPECIFIED;
	        final boolean hasHeightSpec = heightMode != View.MeasureSpec.UNSPECIFIED;
	        final boolean exactWidth = widthMode == View.MeasureSpec.EXACTLY;
	        final boolean exactHeight = heightMode == View.MeasureSpec.EXACTLY;
	        // Calculate for the unspecified case
	        final int unspecified = unspecifiedSpec();
	        // With both axes exact there is nothing to wrap, so the superclass measures.
	        if (exactWidth && exactHeight) {
	            super.onMeasure(recycler, state, widthSpec, heightSpec);
	            return;
	        }
	        final boolean vertical = getOrientation() == VERTICAL;
	        initializeChildSize(widthSize, heightSize, vertical);
	        // Discards the recycler's scrap and cached views before measuring each position.
	        recycler.clear();
	        final int stateItemCount = state.getItemCount();
	        final int adapterItemCount = getItemCount();
	        // Reallocated each pass; entries after a break, or not written on the horizontal path,
	        // stay 0.
	        itemSizes = new int[adapterItemCount];
	        int width = 0, height = 0;
	        for (int i = 0; i < adapterItemCount; i++) {
	        	if (vertical) {
		            if (!skipMeasure) {
		                if (i < stateItemCount) {
		                    // Positions beyond the state's item count are not measured, and the
		                    // previous measuredChildSize is reused for them.
		                    measureChild(recycler, i, widthSize, unspecified, measuredChildSize);
		                } else {
		                    logMeasureWarning(i);
		                }
		            }
		            itemSizes[i] = measuredChildSize[1];
		            if (i == 0) {
		                width = measuredChildSize[0];
		            }
		            if (hasHeightSpec && height >= heightSize) break;
	        	} else {
	        		if (!skipMeasure) {
		                if (i < stateItemCount) {
		                    measureChild(recycler, i, unspecified, heightSize, measuredChildSize);
		                } else {
		                    logMeasureWarning(i);
		                }
		            }
		            // In horizontal mode the width is the running sum of item widths, and the
		            // height comes from the first item. The loop stops once a bounded width is
		            // reached.
		            width += measuredChildSize[0];
		            if (i == 0) {
		                height = measuredChildSize[1];
		            }
		            if (hasWidthSpec && width >= widthSize) break;
	        	}
	        }
	        spanCount = getSpanCount();
	        int spanSize[] = new int[spanCount];
	        // The first spanCount items go one per span. Each later item goes to the span with the
	        // smallest total, with ties going to the lowest index. For example, two spans and
	        // sizes 100, 300, 150 give {100, 300}, then {250, 300}.
	        for (int i = 0; i < adapterItemCount; i++) {
	        	int targetSpan = i % spanCount;
	        	if (i < spanCount) {
	        		spanSize[i % spanCount] += itemSizes[i];
	        	} else if (targetSpan < spanCount){
	        		int minSpanSize = spanSize[0];
	        		int minIndex = 0;
	        		for (int j = 0; j < spanCount; j++) {
	        			if (minSpanSize > spanSize[j]) {
	        				minSpanSize = spanSize[j];
	        				minIndex = j;
	        			}
	        		}
	        		spanSize[minIndex] += itemSizes[i];
	        	}
	        }
	        // A descending bubble sort leaves the largest span total at index 0.
	        for (int i = 0; i < spanCount; i++) {
	        	for (int j = 0; j < spanCount - i - 1; j++) {
	        		if (spanSize[j] < spanSize[j + 1]) {
	        			int temp = spanSize[j];
	        			spanSize[j] = spanSize[j + 1];
	        			spanSize[j + 1] = temp;
	        		}
	        	}
	        }
	        // Only vertical mode uses the span totals, because itemSizes is filled only on the
	        // vertical path.
	        if (vertical) height = spanSize[0];
	        // Padding is added, then the size is clamped to an AT_MOST limit. For example, width
	        // 1060 plus padding 20 under a limit of 1000 gives 1000.
	        if (!exactWidth) {
	            width += getPaddingLeft() + getPaddingRight();
	            if (hasWidthSpec) {
	                width = Math.min(width, widthSize);
	            }
	        }
	        if (!exactHeight) {
	            height += getPaddingBottom() + getPaddingTop();
	            if (hasHeightSpec) {
	                height = Math.min(height, heightSize);
	            }
	        }
	        setMeasuredDimension(exactWidth ? widthSize : width, exactHeight ? heightSize : height);
	    }

    @Override
    public void setOrientation(int orientation) {
        // The null check covers calls made before this class's field initializers run, such as
        // from the superclass constructor.
        if (measuredChildSize != null) {
            // The stored size is reset only when the orientation actually changes, so
            // initializeChildSize fills defaults for the new axis.
            if (getOrientation() != orientation) {
                measuredChildSize[0] = 0;
                measuredChildSize[1] = 0;
            }
        }

        super.setOrientation(orientation);
    }
	
}
