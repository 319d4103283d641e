/*
 * Adapter base that caches row views in a SparseArray under position modulo cacheSize. A
 * subclass's getView calls super.getView for a cached row, null if the slot is empty, and
 * putCachedView to store a newly built one. clearCache empties the slots, calls release and
 * recycles the bitmaps listed in cacheKeys.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.ui.ArrayAdapterBase;

public abstract class RecycledViewAdapter<T> extends ArrayAdapterBase<T> {
	private SparseArray viewCache = new SparseArray();

	/** 默认保存20个视图 */
	public int cacheSize = 20;

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() && position >= 0 ? items.get(position) : null;
	}

	/**
	 * 重载此方法
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(viewCache != null){
			// The list's own convertView is replaced by the slot's content; with the default 20,
			// positions 3 and 23 share slot 3, so the view for 23 may be the one built for 3.
			convertView = (View)viewCache.get(position % cacheSize);
		}
		return convertView;
	}

	/**
	 * 清空视图缓存
	 * */
	public void clearCache() {
		if (viewCache != null)
			viewCache.clear();
		release();
		ImageCache.recycleBitmaps(cacheKeys);
	}

	/**
	 * 设定缓存大小，默认为20个缓冲。
	 * 此数量应该大于可能一次同屏显示的视图数量。
	 * */
	public void setCacheSize(int cacheSize){
		if(viewCache == null)
			viewCache = new SparseArray();
		this.cacheSize = cacheSize;
	}

	/**
	 * 此方法用在getView方法中，向缓存中添加已初始化的视图
	 * */
	public void putCachedView(int position, View convertView){
		if(viewCache == null)
			setCacheSize(cacheSize);
		// Stored under the position modulo cacheSize, matching the lookup in getView.
		viewCache.put(position % cacheSize, convertView);
	}

}
