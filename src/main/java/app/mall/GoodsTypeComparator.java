/*
 * Sorts MallGoodsTypePostInfo items by ascending getOrder(). The raw compare casts both arguments,
 * so a list holding any other type throws ClassCastException when sorted.
 */
package app.mall;

import cn.pelranor.zsyl.qmdd.mall.bean.MallGoodsTypePostInfo;

import java.util.Comparator;

public class GoodsTypeComparator implements Comparator{
	public int compareOrder(final MallGoodsTypePostInfo o1, final MallGoodsTypePostInfo o2) {
		if(o1.getOrder() < o2.getOrder())
			return -1;
		else if(o1.getOrder() > o2.getOrder())
			return 1;
		else
			return 0;

	}

	/**
	 * 按 order 升序比较
	 *
	 */
	@Override
	public int compare(final Object o1, final Object o2) {
		return compareOrder((MallGoodsTypePostInfo)o1, (MallGoodsTypePostInfo)o2);
	}

}
