package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import app.image.ImageCache;
import app.imageload.ImageRequest2;

/**
 * Pager over items of one type: each page is built by createItem and kept in pageViews while it
 * is attached; currentPosition is the selected page. release recycles the pages' images.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
	public Context context;
	public LayoutInflater inflater;
	public String tag;
	public int itemWidth;
	public int itemHeight;
	public ArrayList<T> items = new ArrayList<T>();
	public SparseArray<View> pageViews = new SparseArray<View>();
	public ArrayList cacheKeys = new ArrayList();
	public ImageRequest2 imageOptions;
	public int currentPosition;
	/** Whether a page with media starts playing by itself when shown. */
	public boolean autoStart;

	public BasePagerAdapter(Context context, String tag, int itemWidth, int itemHeight) {
		this.context = context;
		this.inflater = context == null ? null : LayoutInflater.from(context);
		this.tag = tag;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		imageOptions = new ImageRequest2(itemWidth, itemHeight).setCacheKeys(cacheKeys);
	}

	/** Builds (or rebinds convertView, when not null) the page at position. */
	public abstract View createItem(View convertView, int position);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** The older View form, which PagerAdapter's ViewGroup form hands on to, so subclasses may write it. */
	@Override
	public Object instantiateItem(View container, int position) {
		View view = createItem(pageViews.get(position), position);
		pageViews.put(position, view);
		if (view.getParent() == null) ((ViewGroup) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
		pageViews.remove(position);
	}

	public void setData(ArrayList<T> list) {
		items.clear();
		if (list != null) items.addAll(list);
		notifyDataSetChanged();
	}

	public void setDataAutoStart(ArrayList<T> list, boolean autoStart) {
		this.autoStart = autoStart;
		setData(list);
	}

	public void initData(ArrayList<T> list) {
		setData(list);
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	/** Stops what plays on the current page; pages without media have nothing to stop. */
	public void stopCurrentItem() {
	}

	public void release() {
		ImageCache.recycleBitmaps(cacheKeys);
		pageViews.clear();
	}
}
