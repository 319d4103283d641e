/*
 * Keeps an item list and turns each item into a new child view of a LinearLayout through the
 * subclass's createView, which always receives null as recycleView here. Adding appends to the
 * list and renders only the new tail; replacing first removes every child and empties the list, so
 * each item's list position matches its child index.
 */
package app.basetype;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.image.ImageCache;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

/**
 * Generic panel base class
 */
public abstract class AbstractItemPanel {

    public LinearLayout container;
    public Context context;
    public ArrayList items = new ArrayList();
	public ArrayList pendingItems = new ArrayList();
    public ItemClickListener itemListener;

    public AbstractItemPanel(LinearLayout container, Context context, ItemClickListener itemListener) {
        this.container = container;
        this.context = context;
        this.itemListener = itemListener;
    }

    public abstract View createView(final Object item, final int position, View recycleView);

    /**
     * Items before startIndex are taken to be on screen already; each later item gets a new view
     * appended in list order.
     */
    public void renderFrom(int startIndex) {
        int size = items.size();
        for (int i = startIndex; i < size; i++) {
            Object node = items.get(i);
            View view = createView(node, i, null);
            container.addView(view);
        }
    }

    /**
     * len is read before addAll so only the new items are rendered; with isNew true the caller's
     * list is emptied after its contents are copied.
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

    // Replace all item content
    public void replaceItems(ArrayList newItems, boolean isNew) {
        if (container != null)
            container.removeAllViews();
        items.clear();
        addItems(newItems, isNew);
    }
}
