/*
 * Orders brand beans by their sortString key, placing any entry whose key is "#" after all others
 * and breaking ties with a pinyin comparison of the names; compare only casts both arguments and
 * delegates.
 */
package app.mall;

import cn.pelranor.zsyl.qmdd.mall.bean.MallBrandInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.Comparator;

public class BrandComparator implements Comparator {

	public int compareBrands(MallBrandInfo.MallBrandBean item1, MallBrandInfo.MallBrandBean item2) {
		if (!item2.sortString.equals("#") && !item1.sortString.equals("#")) {
			int result = item1.sortString.compareTo(item2.sortString);
			if (result == 0)
				return DateTimeUtils.comparePinyin(item1.name, item2.name, 0);
			return result;
		} else {
			if (item1.sortString.equals(item2.sortString))
				return DateTimeUtils.comparePinyin(item1.name, item2.name, 0);
			else {
				// Exactly one of the two keys is "#" here, so that entry sorts last.
				if (item1.sortString.equals("#"))
					return 1;
				else
					return -1;
			}
		}
	}

	public int compare(Object a, Object b) {
		return compareBrands((MallBrandInfo.MallBrandBean) a, (MallBrandInfo.MallBrandBean) b);
	}
}
