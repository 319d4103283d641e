/*
 * Orders date beans by s_timestar, using DateUtil.isAfter for differing values and a pinyin
 * comparison of s_name for equal ones; compare casts and delegates.
 */
package app.sort;

import cn.pelranor.zsyl.qmdd.ddy.bean.DdyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.dateutil.DateUtil;

import java.util.Comparator;

public class DateBeanComparator implements Comparator {
	public int compareDateBeans(DdyDetailInfo.DateBean itemA, DdyDetailInfo.DateBean itemB) {
		if (itemA.s_timestar.equals(itemB.s_timestar)) {
			return DateTimeUtils.comparePinyin(itemA.s_name, itemB.s_name, 0);
		}
		// Unequal times never return 0: the later one sorts after.
		return DateUtil.isAfter(itemA.s_timestar, itemB.s_timestar) ? 1 : -1;
	}

	public int compare(Object a, Object b) {
		return compareDateBeans((DdyDetailInfo.DateBean) a, (DdyDetailInfo.DateBean) b);
	}
}
