/*
 * Stores items and turns each into a new child view of a LineWrapLayout through the subclass's
 * createView, appending views in list order. Adding renders only the appended tail. refresh and
 * replaceItems first remove every child so that the children again match the list from position 0.
 * clear also recycles the bitmaps tracked in pendingItems.
 */
package app.basetype;

import android.content.Context;
import android.view.View;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;

import java.util.ArrayList;

/**
 * Adapter for LineWrapLayout-based item rendering
 */
public abstract class AbstractLineWrapAdapter {

    public LineWrapLayout container;
    public Context context;
    public ArrayList items = new ArrayList();
    public ArrayList pendingItems = new ArrayList();

    public AbstractLineWrapAdapter(LineWrapLayout container, Context context) {
        this.container = container;
        this.context = context;
    }

    // Create a view for the given item at the given position
    public abstract View createView(final Object item, final int position, View recycleView);

    public void render() {
        renderFrom(0);
    }

    public void renderFrom(int startIndex) {
        int size = items.size();
        for (int i = startIndex; i < size; i++) {
            Object node = items.get(i);
            View view = createView(node, i, null);
            container.addView(view);
        }
    }

    /**
     * len is read before addAll so rendering starts at the first new item; with isNew true the
     * caller's list is emptied after the copy.
     */
    public void addItems(ArrayList incomingItems, boolean isNew) {
        int len = items.size();
        items.addAll(incomingItems);
        if (isNew)
			incomingItems.clear();
		renderFrom(len);
    }

    public void clear() {
        if (container != null)
            container.removeAllViews();
        items.clear();
		ImageCache.recycleBitmaps(pendingItems);
	}

    public void refresh() {
        // Only the views are removed; the item list is kept and rendered again from position 0.
        if (container != null)
            container.removeAllViews();
        render();
    }

    public void setItems(ArrayList newItems) {
        // Passes true, so the list handed in is emptied once it has been copied.
        replaceItems(newItems, true);
    }

    public void replaceItems(ArrayList newItems, boolean reset) {
        if (container != null)
            container.removeAllViews();
        items.clear();
        addItems(newItems, reset);
    }
}
