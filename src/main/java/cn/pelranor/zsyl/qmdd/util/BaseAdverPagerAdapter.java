package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.view.View;

/**
 * Pager of banner-like pages, each built from its position alone by createItemView.
 */
public abstract class BaseAdverPagerAdapter<T> extends BasePagerAdapter<T> {

	public BaseAdverPagerAdapter(Context context, String tag, int itemWidth, int itemHeight) {
		super(context, tag, itemWidth, itemHeight);
	}

	public abstract View createItemView(int position);

	@Override
	public View createItem(View convertView, int position) {
		return createItemView(position);
	}
}
