// Stand-in for the calendar view library com.haibin:calendarview (not served on Maven Central):
// the members that the notice screens call, written from those calls.
package com.haibin.calendarview;

import java.io.Serializable;

/** One day. Its string form is yyyyMMdd, the key of the marked-days map given to setSchemeDate. */
public class Calendar implements Serializable {
    private int year;
    private int month;
    private int day;

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month && ((Calendar) o).day == day;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
