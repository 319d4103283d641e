/*
 * Formats a millisecond duration as mm:ss, or hh:mm:ss from one hour up, so 3725000 becomes
 * 01:02:05.
 */
package cn.pelranor.zsyl.qmdd.live.view;

public abstract class TimeFormatUtil {
    public static String formatDuration(long raw) {
        long seconds = raw / 1000;
        long hour = seconds / 3600;
        long minute = (seconds - hour * 3600) / 60;
        long second = seconds - hour * 3600 - minute * 60;
        return hour == 0 ? ("" + twoDigits(minute) + ":" + twoDigits(second)) : (twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second));
    }

    public static String twoDigits(long text) {
        // Pads only values below 10, so 5 becomes 05 and 123 stays 123.
        return (text < 10 ? "0" : "") + String.valueOf(text);
    }
}
