package cn.pelranor.zsyl.qmdd.ui;

import android.widget.BaseAdapter;

import java.util.ArrayList;

import app.image.ImageCache;
import app.imageload.ImageRequest2;

/**
 * Base of the list adapters: the rows in items, the keys of the images loaded for them in
 * cacheKeys (recycled by release), and the size and style of the row images in imageOptions.
 * The two-argument setters copy the rows in and, when clearSource is true, empty the given list.
 */
public abstract class ArrayAdapterBase<T> extends BaseAdapter {
	public ArrayList<T> items = new ArrayList<T>();
	public ArrayList cacheKeys = new ArrayList();
	public ImageRequest2 imageOptions;
	/** Set when a row image arrived while the list scrolled and could not be shown; see refreshImages. */
	public boolean needRefresh;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void replaceItems(ArrayList<T> list, boolean clearSource) {
		items.clear();
		addItems(list, clearSource);
	}

	public void addItems(ArrayList<T> list, boolean clearSource) {
		if (list != null) {
			items.addAll(list);
			if (clearSource && list != items) list.clear();
		}
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<T> list) { replaceItems(list, false); }
	public void setItems(ArrayList<T> list, boolean clearSource) { replaceItems(list, clearSource); }
	public void setData(ArrayList<T> list) { replaceItems(list, false); }
	public void setData(ArrayList<T> list, boolean clearSource) { replaceItems(list, clearSource); }
	public void setList(ArrayList<T> list) { replaceItems(list, false); }
	public void setList(ArrayList<T> list, boolean clearSource) { replaceItems(list, clearSource); }
	public void setDataList(ArrayList<T> list) { replaceItems(list, false); }
	public void setDataList(ArrayList<T> list, boolean clearSource) { replaceItems(list, clearSource); }
	public void addItems(ArrayList<T> list) { addItems(list, false); }
	public void addData(ArrayList<T> list) { addItems(list, false); }
	public void addList(ArrayList<T> list) { addItems(list, false); }
	public void appendData(ArrayList<T> list) { addItems(list, false); }

	public void removeItem(int position) {
		if (position >= 0 && position < items.size()) items.remove(position);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void clearData() { clear(); }

	public void refresh() { notifyDataSetChanged(); }

	/** Called when the list is idle again: redraws the rows if an image arrived while it scrolled. */
	public void refreshImages() {
		if (needRefresh) {
			needRefresh = false;
			notifyDataSetChanged();
		}
	}

	/** Recycles the images loaded for the rows. */
	public void release() {
		ImageCache.recycleBitmaps(cacheKeys);
	}
}
