/*
 * Lays out items in a LinearLayout and puts a divider view before every item but the first, so
 * children alternate item, divider, item. The subclass's createView builds each item view.
 * renderFrom appends views for a tail of the list, and the add, append and replace methods keep
 * the item list and the children in step. getChildView and refreshItem map an item index to its
 * child by doubling it once the divider children are present. Divider and item size settings
 * affect only views rendered after they change.
 */
package app.basetype;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.image.ImageCache;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

/**
 * Adapter for LinearLayout-based item rendering (horizontal/vertical menus)
 * Provides divider management and item creation through subclass callback
 */
public abstract class AbstractLinearAdapter<T> {

    public LinearLayout container;
    public Context context;
    public ArrayList<T> items = new ArrayList<T>();
    public SparseArray holders = new SparseArray();
    public ArrayList pendingLoads = new ArrayList();
    public ItemClickListener itemListener;
    /**
     * Zero means unset. On the next render a vertical container then gets half a scaled pixel, and
     * a horizontal one keeps zero.
     */
    public int dividerWidth = 0;
    public int dividerColor = 0;
    public int marginLeft, marginRight;
    /**
     * One LayoutParams instance is shared by every item view that does not keep its own, and
     * setItemSize rebuilds it.
     */
    public LinearLayout.LayoutParams childParams;
    public int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    public int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public boolean dividerVisible = true;
    public ImageRequest2 imageLoader;

    public AbstractLinearAdapter(LinearLayout container, Context context, ItemClickListener itemListener) {
        this.container = container;
        this.context = context;
        this.itemListener = itemListener;
        // In a horizontal row, items default to wrapping their content instead of filling the
        // parent width.
        if (container.getOrientation() == LinearLayout.HORIZONTAL)
            itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        childParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
    }

    public AbstractLinearAdapter(LinearLayout container, Context context, ItemClickListener itemListener, int itemWidth) {
        this.container = container;
        this.context = context;
        this.itemListener = itemListener;
        this.itemWidth = itemWidth;
        childParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
    }

    // Create a view for the given item at the given position
    public abstract View createView(final Object item, final int position, View recycleView);

    public void render() {
        renderFrom(0);
    }

    public void renderFrom(int startIndex) {
        // The defaults are written back into the fields, so they stay for later renders. For
        // example, screenScale 2 gives a divider (int)(0.5*2) = 1 pixel thick, and dividerColor
        // falls back to a gray colour resource id.
        dividerWidth = dividerWidth == 0 && container.getOrientation() == LinearLayout.VERTICAL
                ? (int) (0.5 * AppState.screenScale) : dividerWidth;
        dividerColor = dividerColor == 0 ? R.color.gray_f3f3f3 : dividerColor;
        int size = items.size();
        for (int i = startIndex; i < size; i++) {
            Object node = items.get(i);
            View view = createView(node, i, null);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // A horizontal item keeps any layout params createView gave it. Otherwise, and always
            // in a vertical container, the shared childParams are used.
            if (container.getOrientation() == LinearLayout.HORIZONTAL && layoutParams != null) {
            } else
                layoutParams = childParams;
			// A divider precedes every item except the first, even a zero-width one when hidden.
			// Item i therefore sits at child 2i: 3 items give 5 children, with item 2 at child 4.
			int divide = dividerVisible ? dividerWidth : 0;
            if (i == 0) {
            } else if (container.getOrientation() == LinearLayout.VERTICAL) {
                ImageView verticalLine = new ImageView(context);
                LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(
                        itemWidth, divide);
                params.setMargins(marginLeft, 0, marginRight, 0);
                verticalLine.setLayoutParams(params);
                verticalLine.setBackgroundColor(context.getResources()
                        .getColor(dividerColor));
                container.addView(verticalLine, params);
			} else {
                ImageView horizontalLine = new ImageView(context);
                LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(
                        divide, itemHeight);
                params.setMargins(marginLeft, 0, marginRight, 0);
                horizontalLine.setLayoutParams(params);
                horizontalLine.setBackgroundColor(context.getResources()
                        .getColor(dividerColor));
                container.addView(horizontalLine, params);
            }
			container.addView(view, layoutParams);
        }
    }

    public void addItem(T item) {
        int len = items.size();
        items.add(item);
        renderFrom(len);
    }

    public void addItems(ArrayList incomingItems) {
        appendItems(incomingItems, true);
    }

    /**
     * Null or empty input returns before anything changes. len is taken before addAll, so
     * rendering starts at the first new item, and that item gets a leading divider when the list
     * was not empty. With reset true the caller's list is emptied after the copy.
     */
    public void appendItems(ArrayList incomingItems, boolean reset) {
        if (incomingItems == null || incomingItems.size() == 0)
            return;
        int len = items.size();
        items.addAll(incomingItems);
        if (reset)
            incomingItems.clear();
        renderFrom(len);
    }

    public View getChildView(int index) {
        // Doubling applies once the child count reaches 2*(size-1); otherwise index is used
        // directly. If the doubled position is beyond the child count, index is used instead.
        // Example: 3 items and 5 children give 5 >= 4, so index 1 maps to child 2.
        int pos = container.getChildCount() >= (items.size() - 1) * 2 ? index * 2 : index;
        pos = pos <= container.getChildCount() ? pos : index;
        return container.getChildAt(pos);
    }

    public void clear() {
        if (container != null)
            container.removeAllViews();
        items.clear();
        // Each holder value, whatever its key, is cast to PictureGridAdapter. holders is nulled
        // afterwards, so later calls skip this block.
        if (holders != null) {
            int size = holders.size();
            for (int i = 0; i < size; i++) {
                RecycledViewAdapter ra = (PictureGridAdapter) holders.valueAt(i);
                if (ra != null) {
                    ra.clearCache();
                }
            }
            holders.clear();
            holders = null;
        }
		ImageCache.recycleBitmaps(pendingLoads);
	}

    public void reset() {
        if (container != null)
            container.removeAllViews();
        render();
    }

    public void setItems(ArrayList newItems) {
        replaceItems(newItems, true);
    }

    /**
     * Because of appendItems' early return, a null or empty list leaves both the container and the
     * item list empty.
     */
    public void replaceItems(ArrayList newItems, boolean reset) {
        if (container != null)
            container.removeAllViews();
        items.clear();
        appendItems(newItems, reset);
    }

    public void refreshItem(int index) {
        // Uses the same index-to-child mapping as getChildView, then passes the existing child to
        // createView to rebind it in place instead of adding a view.
        int pos = container.getChildCount() >= (items.size() - 1) * 2 ? index * 2 : index;
        if (pos > container.getChildCount())
            return;
        View child = container.getChildAt(pos);
        createView(items.get(index), index, child);
    }

    public void setDivider(int dividerWidth, int dividerColor) {
        // Negative widths become zero. The margins are reset, so this drops margins set earlier by
        // setDividerWithMargins.
        this.dividerWidth = dividerWidth < 0 ? 0 : dividerWidth;
        this.dividerColor = dividerColor;
        marginLeft = marginRight = 0;
    }

    public void setDividerWithMargins(int dividerWidth, int dividerColor, int marginLeft, int marginRight) {
        this.dividerWidth = dividerWidth < 0 ? 0 : dividerWidth;
        this.dividerColor = dividerColor;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Views already added keep the previous params object; only later renders use the new size.
     */
    public void setItemSize(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        childParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
    }
}
