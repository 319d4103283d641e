// Stand-in for the calendar view library com.haibin:calendarview (not served on Maven Central):
// the members that the notice screens call, written from those calls. It draws the shown month as
// a grid of days (marked days with a dot, the selected one filled), selects a day on a tap, and
// keeps the year-select state that the screens switch.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A single plain View that draws only the month of the selected day and moves to another month
 * only through scrollToCalendar or showYearSelectLayout. The library's CalendarView is a
 * FrameLayout whose month pages swipe and whose year view is really shown.
 */
public class CalendarView extends View {

    public interface OnYearChangeListener { void onYearChange(int year); }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener { void onMonthChange(int year, int month); }

    public interface OnYearViewChangeListener { void onYearViewChange(boolean isClose); }

    private OnYearChangeListener yearChangeListener;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnYearViewChangeListener yearViewChangeListener;
    private final Calendar current = new Calendar();
    private Calendar selected = new Calendar();
    private int minYear = 1971, minMonth = 1, minDay = 1, maxYear = 2055, maxMonth = 12, maxDay = 31;
    private Map<String, Calendar> schemes = new HashMap<>();
    private boolean yearSelectVisible;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        current.setYear(now.get(java.util.Calendar.YEAR));
        current.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        current.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        selected = copy(current.getYear(), current.getMonth(), current.getDay());
    }

    private static Calendar copy(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    private static int key(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    private boolean inRange(int year, int month, int day) {
        int k = key(year, month, day);
        return k >= key(minYear, minMonth, minDay) && k <= key(maxYear, maxMonth, maxDay);
    }

    private static int daysInMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private static int firstWeekday(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    public int getCurYear() { return current.getYear(); }
    public int getCurMonth() { return current.getMonth(); }
    public int getCurDay() { return current.getDay(); }

    public void setOnYearChangeListener(OnYearChangeListener l) { yearChangeListener = l; }
    public void setOnCalendarSelectListener(OnCalendarSelectListener l) { selectListener = l; }
    public void setOnMonthChangeListener(OnMonthChangeListener l) { monthChangeListener = l; }
    public void setOnYearViewChangeListener(OnYearViewChangeListener l) { yearViewChangeListener = l; }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.minDay = minDay;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        this.maxDay = maxDay;
        invalidate();
    }

    /** Marks the days of the map (keyed by Calendar.toString()). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<String, Calendar>() : schemeDates;
        invalidate();
    }

    /** Shows the month of the day and selects it, as a selection that no tap made. */
    public void scrollToCalendar(int year, int month, int day) {
        select(year, month, day, false);
    }

    private void select(int year, int month, int day, boolean isClick) {
        Calendar c = copy(year, month, day);
        if (!inRange(year, month, day)) {
            if (selectListener != null) selectListener.onCalendarOutOfRange(c);
            return;
        }
        boolean yearChanged = year != selected.getYear();
        boolean monthChanged = yearChanged || month != selected.getMonth();
        selected = c;
        invalidate();
        if (yearChanged && yearChangeListener != null) yearChangeListener.onYearChange(year);
        if (monthChanged && monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
        if (selectListener != null) selectListener.onCalendarSelect(c, isClick);
    }

    public boolean isYearSelectLayoutVisible() { return yearSelectVisible; }

    /**
     * Only sets the flag and, for another year, selects day 1 of the same month in that year, with
     * its listeners. The library instead shows its year grid at that year and leaves the selection
     * as it is.
     */
    public void showYearSelectLayout(int year) {
        yearSelectVisible = true;
        if (year != selected.getYear()) select(year, selected.getMonth(), 1, false);
        if (yearViewChangeListener != null) yearViewChangeListener.onYearViewChange(false);
    }

    public void closeYearSelectLayout() {
        yearSelectVisible = false;
        if (yearViewChangeListener != null) yearViewChangeListener.onYearViewChange(true);
    }

    private float cellWidth() { return getWidth() / 7f; }

    private float cellHeight() { return getHeight() / 6f; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : width * 6 / 7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int year = selected.getYear(), month = selected.getMonth();
        int first = firstWeekday(year, month), days = daysInMonth(year, month);
        float w = cellWidth(), h = cellHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(h / 3);
        for (int d = 1; d <= days; d++) {
            int cell = first + d - 1;
            float cx = (cell % 7 + 0.5f) * w, cy = (cell / 7 + 0.5f) * h;
            boolean isSelected = d == selected.getDay();
            if (isSelected) {
                paint.setColor(Color.rgb(0xFF, 0x92, 0x00));
                canvas.drawCircle(cx, cy, Math.min(w, h) * 0.4f, paint);
            }
            paint.setColor(isSelected ? Color.WHITE : inRange(year, month, d) ? Color.rgb(0x1A, 0x1A, 0x1A) : Color.GRAY);
            canvas.drawText(String.valueOf(d), cx, cy + h / 9, paint);
            if (schemes.containsKey(copy(year, month, d).toString())) {
                paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                canvas.drawCircle(cx, cy + h * 0.3f, h / 16, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int year = selected.getYear(), month = selected.getMonth();
            int cell = (int) (event.getY() / cellHeight()) * 7 + (int) (event.getX() / cellWidth());
            int day = cell - firstWeekday(year, month) + 1;
            if (day >= 1 && day <= daysInMonth(year, month)) {
                select(year, month, day, true);
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
