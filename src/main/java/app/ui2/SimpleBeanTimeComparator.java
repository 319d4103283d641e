/*
 * Orders SimpleBean items by their time string and puts beans whose time is "#" after all others.
 * Equal times are ordered by logo using DateTimeUtils.comparePinyin, and the raw compare casts
 * both objects to SimpleBean.
 */
package app.ui2;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.Comparator;

public class SimpleBeanTimeComparator implements Comparator {
    public int compareBeans(SimpleBean user1, SimpleBean user2) {
        int flag;
        // time 为 "#" 的排在最后
        if(user2.time.equals("#") || user1.time.equals("#")) {
        	if(user1.time.equals(user2.time))
        		return DateTimeUtils.comparePinyin(user1.logo, user2.logo, 0);
        	else
        		return user1.time.equals("#") ? 1 : -1;
        }
        // Plain lexicographic order of the strings, so "10:00" sorts before "9:00".
        flag = user1.time.compareTo(user2.time);
        if (flag == 0)
            return DateTimeUtils.comparePinyin(user1.logo, user2.logo, 0);
        return flag;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareBeans((SimpleBean) o1, (SimpleBean) o2);
    }
}
