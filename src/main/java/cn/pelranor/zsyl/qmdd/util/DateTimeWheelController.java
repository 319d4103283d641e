/*
 * Drives up to six number wheels, year through second, from one date-time string and keeps the day
 * wheel's range in line with the chosen month and year. The constructor splits the string into
 * integers, sets each wheel's range and start value in year, month, day order, then fills values
 * with zero-padded strings. Each wheel's change listener writes its new value into parts at that
 * field's index. The year and month listeners also call adjustDayRange so the day wheel's maximum
 * and number follow. Wheels passed as null are skipped by their setters.
 */
package cn.pelranor.zsyl.qmdd.util;

import app.dateutil.DateUtil;
import cn.pelranor.zsyl.qmdd.ui.NumberPick.NumberPicker;
import app.text.FormatUtils;

import java.util.ArrayList;

public class DateTimeWheelController {
    /**
     * Six strings in year, month, day, hour, minute, second order as of the last formatDateTime
     * call; the wheel listeners do not touch it.
     */
    public ArrayList values = new  ArrayList();
    NumberPicker yearPicker;
    NumberPicker monthPicker;
    NumberPicker dayPicker;
    NumberPicker hourPicker;
    NumberPicker minutePicker;
    NumberPicker secondPicker;
    String dateString;

    /**
     * Integers from splitDateParts, padded to six, so each wheel's listener can write its value
     * back by index with set.
     */
    public ArrayList parts;

    public DateTimeWheelController(
            /* 当前显示的时间值 */
            String dateTime,
            /* 回调对象 */
            PickerCallback callback,
            /* 分别是年、月、日、时、分、秒的六个滚轮控件 */
            NumberPicker yearPicker, NumberPicker monthPicker,
            NumberPicker dayPicker, NumberPicker hourPicker,
            NumberPicker minutePicker, NumberPicker secondPicker) {
        this.yearPicker = yearPicker;
        this.monthPicker = monthPicker;
        this.dayPicker = dayPicker;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.secondPicker = secondPicker;
        dateString = dateTime;

        int y, m, d, h, mm, s;
        // Padding to six makes the size checks below always true; if the split yields three parts,
        // for example, hour, minute and second start at 0.
        parts = DateTimeUtils.splitDateParts(dateTime);
        while (parts.size() < 6)
            parts.add(0);
        y = parts.size() > 0 ? (Integer) parts.get(0) : 0;    // year
        m = parts.size() > 1 ? (Integer) parts.get(1) : 0;    // month
        d = parts.size() > 2 ? (Integer) parts.get(2) : 0;    // day
        h = parts.size() > 3 ? (Integer) parts.get(3) : 0;    // hour
        mm = parts.size() > 4 ? (Integer) parts.get(4) : 0;    // minute
        s = parts.size() > 5 ? (Integer) parts.get(5) : 0;    // second

        // setDay reads the year and month wheels to size its range, so they are set first; the
        // year wheel spans 1970 to 2200.
        setYear(2200, 1970, y);
        setMonth(m);
        setDay(d);
        setHour(h);
        setMinute(mm);
        setSecond(s);
        // The returned string is discarded here; the call is made to fill values.
        formatDateTime();
    }

    /**
     * Recomputes the day wheel's maximum from the wheels' displayed numbers and pulls the day down
     * when it overflows, e.g. month 4 with day 31 gives maximum 30 and day 30, and month 2 with
     * day 30 gives 29 in a leap year, 28 otherwise. The year counts as 0 when there is no year
     * wheel.
     */
    private void adjustDayRange(){

        if (monthPicker == null || dayPicker == null)
            return;
        int y = 0, m, d;
        if (yearPicker != null)
            y = FormatUtils.parseInt(yearPicker.getNumber());
        m = FormatUtils.parseInt(monthPicker.getNumber());
        d = FormatUtils.parseInt(dayPicker.getNumber());
        // 大月份
        if (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10 || m == 12) {
            // Long months only raise the maximum; the day keeps its number.
            dayPicker.setMaxValue(31);
        }
        // 2月份
        else if (m == 2) {
            if (DateUtil.isLeapYear(y)) {
                dayPicker.setMaxValue(29);
                if (d > 29) {
                    dayPicker.setNumber(29);
                }
            }
            else {
                dayPicker.setMaxValue(28);
                if (d > 28) {
                    dayPicker.setNumber(28);
                }
            }
        }
        // 小月份
        else {
            dayPicker.setMaxValue(30);
            if (d > 30) {
                dayPicker.setNumber(30);
            }
        }

        // 如果是2月份
        if (m == 2) {
            boolean isLeapYear = DateUtil.isLeapYear(y);
            if (isLeapYear) {
                if (d > 29) {
                    dayPicker.setNumber(29);
                }
            }
            else {
                dayPicker.setMaxValue(28);
                if (d > 28) {
                    dayPicker.setNumber(28);
                }
            }
        }
    }

    /**
     * Pads each single-digit field with a leading zero, so month 3 becomes 03 while 12 stays. A
     * missing wheel other than year yields "0", padded to "00". The fields are joined as
     * year-month-day hour:minute:second.
     */
    private String formatDateTime(){
        String y, m, d, h, min, s;
        y = yearPicker.getNumber();
        m = monthPicker == null ? "0" : monthPicker.getNumber();
        if(m.length() == 1)
            m = "0" + m;
        d = dayPicker == null ? "0" : dayPicker.getNumber();
        if(d.length() == 1)
            d = "0" + d;
        h = hourPicker == null ? "0" : hourPicker.getNumber();
        if(h.length() == 1)
            h = "0" + h;
        min = minutePicker == null ? "0" : minutePicker.getNumber();
        if(min.length() == 1)
            min = "0" + min;
        s = secondPicker == null ? "0" : secondPicker.getNumber();
        if(s.length() == 1)
            s = "0" + s;

        // The first call appends six entries and later calls overwrite the same indices, so the
        // list stays at six.
        if(values.size() == 0){
            values.add(y);
            values.add(m);
            values.add(d);
            values.add(h);
            values.add(min);
            values.add(s);
        }else{
            values.set(0, y);
            values.set(1, m);
            values.set(2, d);
            values.set(3, h);
            values.set(4, min);
            values.set(5, s);
        }
        String value = y + "-" + m + "-" + d + " " + h + ":" + min + ":" + s;
        return value;
    }

    public void setDay(int day) {
        if (dayPicker == null)
            return;
        // The first maximum comes from DateUtil.getDaysInMonth with the year and month wheels'
        // values; adjustDayRange below recalculates it from their displayed numbers.
        dayPicker.setMaxValue(DateUtil.getDaysInMonth(yearPicker.getValue(), monthPicker.getValue()));
        dayPicker.setMinValue(1);
        dayPicker.setNumber(day);
        dayPicker.setFocusable(true);
        dayPicker.setFocusableInTouchMode(true);
        adjustDayRange();
        // Day changes go to index 2 of parts and affect no other wheel.
        dayPicker.setOnNumChangeListener(new NumberPicker.OnNumChangeListener() {
            @Override
            public void onNumChange() {
                parts.set(2, dayPicker.getValue());
            }
        });
    }

    public void setHour(int hour) {
        if (hourPicker == null)
            return;

        // Hours run 0 to 23 and changes go to index 3; minutes and seconds below use 0 to 59 and
        // indices 4 and 5.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setNumber(hour);
        hourPicker.setFocusable(true);
        hourPicker.setFocusableInTouchMode(true);
        hourPicker.setOnNumChangeListener(new NumberPicker.OnNumChangeListener() {
            @Override
            public void onNumChange() {
                parts.set(3, hourPicker.getValue());
            }
        });
    }

    public void setMinute(int minute) {
        if (minutePicker == null)
            return;
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setNumber(minute);
        minutePicker.setFocusable(true);
        minutePicker.setFocusableInTouchMode(true);
        minutePicker.setOnNumChangeListener(new NumberPicker.OnNumChangeListener() {
            @Override
            public void onNumChange() {
                parts.set(4, minutePicker.getValue());
            }
        });
    }

    public void setMonth(int month) {
        if (monthPicker == null)
            return;
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setNumber(month);
        monthPicker.setFocusable(true);
        monthPicker.setFocusableInTouchMode(true);
        // A month change stores index 1 and then refits the day, e.g. moving from month 1 to month
        // 2 with day 31 in a non-leap year drops the day to 28.
        monthPicker.setOnNumChangeListener(new NumberPicker.OnNumChangeListener() {
            @Override
            public void onNumChange() {
                parts.set(1, monthPicker.getValue());
                if (dayPicker == null)
                    return;
                adjustDayRange();
            }
        });
    }

    public void setSecond(int second) {
        if (secondPicker == null)
            return;
        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);
        secondPicker.setNumber(second);
        secondPicker.setFocusable(true);
        secondPicker.setFocusableInTouchMode(true);
        secondPicker.setOnNumChangeListener(new NumberPicker.OnNumChangeListener() {
            @Override
            public void onNumChange() {
                parts.set(5, secondPicker.getValue());
            }
        });
    }

    public void setYear(int max, int min, int value) {
        if (yearPicker == null)
            return;

        yearPicker.setMaxValue(max);
        yearPicker.setMinValue(min);
        yearPicker.setNumber(value);
        yearPicker.setFocusable(true);
        yearPicker.setFocusableInTouchMode(true);
        // A year change stores index 0 and refits the day only when both month and day wheels
        // exist, so a day of 29 in month 2 becomes 28 when the year moves to a non-leap one.
        yearPicker.setOnNumChangeListener(new NumberPicker.OnNumChangeListener() {
            @Override
            public void onNumChange() {
                parts.set(0, yearPicker.getValue());
                if (monthPicker != null && dayPicker != null){
                    adjustDayRange();
                }
            }
        });
    }

}
