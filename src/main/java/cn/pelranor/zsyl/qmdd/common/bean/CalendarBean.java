/*
 * Holds calendar state: years, current date parts, month and date strings, and a map from a string
 * key to maps of Calendar entries.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import com.haibin.calendarview.Calendar;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class CalendarBean {
    public int xyear=0;
    public int nyear=0;
    public int mYear;
    public int mMonth;
    public int mDay;
    public String this_month;

    public String today;
    public String sel_month;
    public String sel_date;
    public HashMap<String,HashMap<String,Calendar>> day_map=new HashMap<>();
    /**
     * One static formatter is shared by every instance; it uses a four-digit year with two-digit
     * month and day, joined by dots.
     */
    public static SimpleDateFormat Formatter_yMd=new SimpleDateFormat("yyyy.MM.dd");
}
