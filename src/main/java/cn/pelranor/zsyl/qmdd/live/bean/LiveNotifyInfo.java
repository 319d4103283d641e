/*
 * Holds one day's list of live entries together with tab and program-type lists, the day string
 * and a total. getDate turns that day string into a display label.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.CommonUtil;

import java.util.ArrayList;

public class LiveNotifyInfo {
    public ArrayList<LiveTabInfo> type_datas = new ArrayList<LiveTabInfo>();
    public ArrayList<SimpleBean> program_type_datas = new ArrayList<SimpleBean>();
    public ArrayList<LiveNotifyItemBean> datas = new ArrayList<LiveNotifyItemBean>();
    public String date = "";
    public int total = 0;

    /**
     * Compares date with the formatted strings for today, tomorrow and yesterday, and on a match
     * adds the matching label. It then always appends four spaces, the date in DISPLAY_PATTERN,
     * four spaces and the weekday. For example, a date equal to today's DATE_PATTERN string gives
     * "<today label>    <display date>    <weekday>", while any other date starts with the four
     * spaces. date must not be null, since equals is called on it; the default "" matches none of
     * the labels.
     */
    public String getDate() {
        StringBuffer d = new StringBuffer();

        if (date.equals(CommonUtil.formatDate(DateTimeUtils.getDateAfterDays(0), CommonUtil.DATE_PATTERN))) {
            d.append(DateTimeUtils.getCurrentContext().getString(R.string.today));
        }
        else if (date.equals(CommonUtil.formatDate(DateTimeUtils.getDateAfterDays(1), CommonUtil.DATE_PATTERN))) {
            d.append(DateTimeUtils.getCurrentContext().getString(R.string.tomorrow));
        }
        else if (date.equals(CommonUtil.formatDate(DateTimeUtils.getDateAfterDays(-1), CommonUtil.DATE_PATTERN))) {
            d.append(DateTimeUtils.getCurrentContext().getString(R.string.yesterday));
        }
        d.append("    ").append(CommonUtil.convertDate(date, CommonUtil.DATE_PATTERN, CommonUtil.DISPLAY_PATTERN)).append("    ").append(CommonUtil.getWeekDay(date));
        return d.toString();
    }
}
