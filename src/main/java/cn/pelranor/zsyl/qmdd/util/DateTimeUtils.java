/*
 * Static helpers for formatting, parsing and comparing date strings against shared
 * SimpleDateFormat instances, for finding the topmost live Activity or a fallback Context, and for
 * app-wide effects: notification sounds, a screen wake lock, toast-style dialogs, pinyin ordering,
 * distances and resume handling. Date logic measures "now" with ApiRequester.getServerTime rather
 * than the device clock, and most parsing goes through the shared dateTimeFormat, whose zone is
 * set by applyTimeZone or briefly by parseTime. Sounds use one shared MediaPlayer and the
 * playStarted flag, and the wake lock lives in one static field, so acquire and release must pair
 * up. Toasts resolve a usable Activity first and then build their dialog on that Activity's UI
 * thread.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.service.ChatPicInterface;
import cn.pelranor.zsyl.qmdd.service.MQTTService;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.TimeZone;

import app.image.ImageCache;
import app.ui2.LocationText;
import chatcore.ApiConfig;
import app.dialog.DialogCallback;
import app.dialog.ConfirmDialog;
import app.dialog.ViewBinder;
import app.pinyin.PinyinConverter;
import app.pinyin.ToneStyle;
import app.message.SessionManager;
import app.task2.ProjectInitThread;
import app.text.ApiRequester;
import app.text.DelegateFactory;
import app.text.FormatUtils;

// ============================================================================
//  1.  时间戳转日期字符串（多种格式）
//  2.  日期字符串重新格式化
//  3.  相对时间描述（n分钟前/n小时前/今天等）
//  4.  时区设置
//  5.  日期解析为毫秒值
//  6.  日期比较
//  7.  时间差计算
//  8.  获取当前时间/日期
//  9.  时间加减偏移
//  10. 日期拆解为各部分
//  11. 音效播放
//  12. 电源锁管理（屏幕唤醒）
//  13. 计时格式化（时:分:秒）
//  14. Toast 提示工具
//  15. 格式转换
//  16. 应用生命周期回调处理
//  17. 应用前后台状态查询
// ============================================================================
public abstract class DateTimeUtils extends FormatUtils {

    /**
     * Returns the current activity when it is not finishing, otherwise the highest unfinished
     * entry of AppState.activityStack, scanning from the top down.
     */
    public static Context getTopContext() {
        if (AppState.currentActivity != null && !AppState.currentActivity.isFinishing()) {
            return AppState.currentActivity;
        }
        // If no entry is alive, the loop leaves the last one it examined (index 0, possibly
        // finishing or null) and that is returned; an empty stack yields null.
        Context C = null;
        for (int i = AppState.activityStack.size() - 1; i >= 0; i--) {
            C = AppState.activityStack.get(i);
            if (C != null && !((Activity) C).isFinishing()) {
                return C;
            }
        }
        return C;
    }

    // 获取最上层未结束的Activity
    public static Activity getTopActivity() {
        if (AppState.currentActivity != null && !AppState.currentActivity.isFinishing()) {
            return AppState.currentActivity;
        }
        Activity activity = null;
        for (int i = AppState.activityStack.size() - 1; i >= 0; i--) {
            activity = AppState.activityStack.get(i);
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        // As in getTopContext, with no live entry this is the bottom stack entry or null, so
        // callers still need to check isFinishing or null.
        return activity;
    }

    /**
     * Plays soundUri once on the shared mediaPlayer, creating it on first use; the finally block
     * runs even when creation threw, and does nothing if no player exists.
     */
    private static void playRingtone(Context context, Uri soundUri) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(context, soundUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaPlayer != null) {
                // Stops any sound still playing so a new one does not overlap it.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                try {
                    // After the first successful start, every later call releases the old player
                    // and builds a fresh one, so each sound starts from the beginning; if creation
                    // fails the method quietly returns.
                    if (playStarted) {
                        mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(context, soundUri);
                        if (mediaPlayer == null) {
                            return;
                        }
                    }
                    mediaPlayer.setLooping(false);
                    mediaPlayer.start();
                    playStarted = true;
                    // The listener only stops the player, which is left for the next call to
                    // release.
                    mediaPlayer.setOnCompletionListener(completionListener2);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //播放音效
    public static void playSoundType(Context context, int soundType) {
        Context appContext = context.getApplicationContext();
        int soundSettings = ApiConfig.silentOn;

        // Only silentOn 0 lets the sound play; 1, the -1 set by clearCaches, and any other value
        // return at once.
        switch (soundSettings) {
            case 0:
                break;
            case 1:
            default:
                return;
        }
        // getSoundUri switches to the application context itself, so passing the caller's context
        // here is equivalent.
        Uri soundUri = getSoundUri(context,soundType);
        playRingtone(appContext, soundUri);
    }

    /**
     * Creates and acquires a lock only while the field is null, so repeated calls hold at most one
     * lock until releaseWakeLock clears the field.
     */
    public static void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getCurrentContext().getSystemService(
                    Context.POWER_SERVICE);
            // The tag is the canonical class name of the current context, which identifies the
            // lock in system wake-lock listings.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getCurrentContext().getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }
    /**
     * Resets the cached state held in AppState and ApiConfig, typically when that state must be
     * discarded.
     */
    public static void clearCaches() {
        // The bitmap is recycled only when it is present and not yet recycled; it is removed from
        // the cache first, so no later lookup can return a recycled bitmap.
        if (ImageCache.bitmapCache.get(AppState.cachedBitmapKey)!=null && ! ImageCache.bitmapCache.get(AppState.cachedBitmapKey).isRecycled()) {
            ImageCache.bitmapCache.remove(AppState.cachedBitmapKey).recycle();
        }
        AppState.cachedBitmapKey = "";
        AppState.cachedText ="";
        AppState.cachedNumber =0;
        AppState.cachedExtra ="";
        AppState.queueSparse.clear();
        AppState.entrySparse.clear();
        AppState.pageSparse.clear();
        AppState.cachedItems.clear();
        AppState.activityList.clear();
        AppState.pageIds.clear();
        AppState.queueIds.clear();
        AppState.pendingItems.clear();
        // Leaves runState at 5, which onViewResumed treats like any state other than 1 or 3, so
        // services are started again on the next resume.
        AppState.runState =5;
        // Setting both to -1 silences playSoundType and makes getVibratePattern return null until
        // they are set again.
        ApiConfig.silentOn = -1;
        ApiConfig.vibrateOn = -1;
        System.gc();
    }

    /**
     * Like getTopContext, but if no activity is alive it falls back to the service's context and
     * then to the application context.
     */
    public static Context getCurrentContext() {
        if (AppState.currentActivity!=null && !AppState.currentActivity.isFinishing()){
            return AppState.currentActivity;
        }
        Context context = null;
        List<Activity>  activityList = AppState.activityStack;
        if (activityList!=null) {
            for (int i = activityList.size()-1; i>=0; i--){
                context = activityList.get(i);
                if (context!=null && !((Activity)context).isFinishing()) {
                    return context;
                }
            }
        }
        if(MQTTService.appContext!=null){
            context = MQTTService.appContext;
        }else {
            // When both fallbacks are null, the event is logged and the value left by the loop
            // (the bottom stack entry or null) is returned.
            if (QmddApplication.context == null) {
                AppState.logEvent("getcontext", "所有都被杀死");
            } else {
                context = QmddApplication.context;
            }
        }
        return context;
    }

    /** The text of the string resource, read through the current context. */
    public static String formatValue(int resId) {
        return getCurrentContext().getString(resId);
    }

    /**
     * Left edge of the view in pixels, or 0 for a null view; from API 29 the position is taken
     * relative to its surface, earlier relative to the screen.
     */
    public static int getViewX(View v) {

        if(v==null) return 0;
        int location[] = new int[2];
        if(Build.VERSION.SDK_INT>=29) {
            v.getLocationInSurface(location);
        } else {
            v.getLocationOnScreen(location);
        }
        return location[0];
    }

    /**
     * Same as getViewX but for the top edge.
     */
    public static int getViewY(View v){
        if(v==null) return 0;
        int location[] = new int[2];
        if(Build.VERSION.SDK_INT>=29) {
            v.getLocationInSurface(location);
        } else {
            v.getLocationOnScreen(location);
        }
        return location[1];
    }

    /**
     * A null view yields {0, 0}, because the array starts zeroed.
     */
    public static int[] getViewLocation(View v){
        int location[] = new int[2];
        if( v==null) {
            return location;
        }
        if(Build.VERSION.SDK_INT>=29) {
            v.getLocationInSurface(location);
        } else {
            v.getLocationOnScreen(location);
        }
        return location;
    }

    // 时间格式化
    public static String formatDateTime(Long time) {

        // The fallback is the raw millisecond number as text; a null Long gives "null", since the
        // unboxing in new Date throws and the catch keeps that fallback.
        String result = time+"";
        Date date;
        try {
            date = new Date(time);
            result = DateTimeUtils.dateTimeFormat.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Intentionally empty; calling it has no effect.
     */
    public static void noop() {

    }

    // 获取当前时间
    public static String getNowTime() {
        // Uses server time, formatted as yyyy-MM-dd HH:mm:ss in whatever zone dateTimeFormat
        // currently has.
        long time = ApiRequester.getServerTime();
        String result = time+"";
        Date date;
        try {
            date = new Date(time);
            result = DateTimeUtils.dateTimeFormat.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * False until the first successful start in playRingtone; nothing shown resets it, so from
     * then on every play recreates the player.
     */
    static boolean playStarted = false;

    /**
     * Stops the player when a sound ends so that isPlaying is false on the next call.
     */
    static MediaPlayer.OnCompletionListener completionListener2 = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer arg0) {
            arg0.stop();
        }
    };

    /**
     * Runs on each activity resume: restores the login user if needed, restarts services, then
     * keeps the IM connection alive.
     */
    public static void onViewResumed(Activity currentActivity, ChatPicInterface binder) {
        boolean isMainProcess = QmddApplication.isMainProcess;
        // The login user is reloaded before the userId check below, so that check sees the
        // restored id.
        if (isMainProcess && (AppState.userId == 0 || AppState.userAccount == 0)) {
            cn.pelranor.zsyl.qmdd.friend.db.ChatDao.loadLoginUser();
            ProjectInitThread.startIfIdle();
        }
        // Services are started unless runState is 1 or 3.
        if (isMainProcess && AppState.runState !=3 && AppState.runState!=1) {
            SessionManager.startServices();
        }
        if(AppState.userId==0) return;
        AppState.logEvent("resumeView", TabBar.ImState() + "- mainprocess=" + isMainProcess);
        // With a service binder, keep-alive goes over it; without one, the keep-alive starts
        // directly, but only in the main process, only when the IM state is 2, and only while the
        // app is in the foreground.
        if (binder != null) {
            try {
                binder.AliveIm();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (isMainProcess && TabBar.ImState() == 2 && isAppInForeground(DateTimeUtils.getCurrentContext())) {
            MQTTService.startKeepAlive(AppState.userId);
        }
        // Runs after the keep-alive branch whenever the process is the main one, whichever branch
        // was taken.
        if(isMainProcess) {
            MQTTService.sendOffline(AppState.userId);
        }
    }

    // 按指定格式格式化时间
    public static String formatDateWithPattern(String date, String pattern) {
        // A new formatter per call is built from the caller's pattern and set to the Shanghai
        // zone; input is parsed by formatOrDefault with the shared formats, and empty input yields
        // "".
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(shanghaiZone);
        return formatOrDefault(date, formatter, "");
    }

    /**
     * Empty or all-zero input yields "", unparseable input comes back unchanged, otherwise it is
     * reformatted with format.
     */
    public static String formatTimeWith(String time, SimpleDateFormat format) {
        return formatOrDefault(time, format, "");
    }

    /**
     * Null yields "" instead of throwing.
     */
    public static String formatDateWithFormat(Date date, SimpleDateFormat format) {
        if(date==null) return "";
        return format.format(date);
    }
    // 格式化相对时间
    public static String formatRelativeDate(String day) {
        // An empty or unparseable day parses to 0, so the elapsed time is huge and the month
        // fallback below is kept.
        long time = parseTime(day);
        // Default result is the date's yyyy-MM, used when it is 30 days old or older.
        String result = reformatDate(day, dateTimeFormat, monthFormat);
        long now = ApiRequester.getServerTime();
        now -= time;
        // Elapsed seconds; a future date is negative and so counts as today. Example: three days
        // ago gives 259200, which is at least 86400 but below 2592000, so the 30-day string is
        // chosen.
        now /= 1000;
        // 当天
        if (now < 86400) {
            result = getCurrentContext().getString(R.string.today);
        }
        // 近30天
        else if (now < 86400 * 30) {
            result = getCurrentContext().getString(R.string.days_per_30);
        }
        return result;
    }

    // 格式化发布时间（几分钟前，几小时前，日期）
    public static String formatPublishTime(String date) {
        // Unparseable text gives 0, so the result falls through to the yyyy-MM-dd of time 0.
        long time = parseTime(date);
        String result = DateTimeUtils.formatDateMillis(time);
        long now = ApiRequester.getServerTime();
        now -= time;
        now /= 1000;
        // 1分钟以内
        if (now < 60) {
            // Anything under 60 seconds, including negative (future) gaps, shows as one minute.
            result = getCurrentContext().getString(R.string.publish_time_show_minute, 1 + "");
        }
        // 1小时以内
        else if (now < 3600) {
            // Example: 150 seconds gives minute 2; 3599 gives 59.
            int minute = (int) now / 60;
            result = getCurrentContext().getString(R.string.publish_time_show_minute, minute + "");
        }
        // 当天
        else if (now < 86400) {
            // Example: 7200 seconds gives hour 2; from 86400 seconds on, the date text set above
            // stays.
            int hour = (int) now / 3600;
            result = getCurrentContext().getString(R.string.publish_time_show_hour, hour + "");
        }

        return result;
    }

    // 获取当前日期  yyyy-MM-dd
    public static String getNowDate() {
        // Server time formatted as yyyy-MM-dd using dateFormat's current zone.
        long time = ApiRequester.getServerTime();
        Date date = new Date(time);
        return DateTimeUtils.formatDate(date);
    }

    // 获取若干天后的时间戳
    public static String getDateAfterDays(int day) {
        // Whole days only; a negative day goes back in time.
        return getDateAfterOffset(day, 0, 0, 0);
    }

    // 获取若干时间后的时间戳  yyyy-MM-dd HH:mm:ss 格式的
    public static String getDateAfterOffset(int day, int hour, int minute, int second) {
        // The fallback is the raw millisecond number, kept if formatting throws.
        long time = ApiRequester.getServerTime();
        String result = time+"";
        Date date;
        try {
            date = new Date(time);
            // The Calendar uses the device's default zone for the arithmetic, while the output
            // uses dateTimeFormat's zone; offsets may be negative.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, day);
            calendar.add(Calendar.HOUR_OF_DAY, hour);
            calendar.add(Calendar.MINUTE, minute);
            calendar.add(Calendar.SECOND, second);
            date = calendar.getTime();
            result = DateTimeUtils.dateTimeFormat.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    // 在给定时间上加减天、时、分，格式 yyyy-MM-dd HH:mm:ss
    public static String addToDate(String date, int day, int hour, int minute) {
        String result = "";
        // Empty or null input yields "", and a parse failure also yields "" rather than the input.
        if (nullToEmpty(date).length() == 0) {
            return "";
        }
        try {
            SimpleDateFormat format = dateTimeFormat;
            // Parsing and formatting use the same shared formatter, so its zone cancels out and
            // only the offsets change the text.
            Date parsed = format.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsed);
            calendar.add(Calendar.DATE, day);
            calendar.add(Calendar.HOUR_OF_DAY, hour);
            calendar.add(Calendar.MINUTE, minute);
            result = format.format(calendar.getTime());
        } catch (Exception e) {
        }
        return result;
    }

    // 秒数后的时间
    public static String formatTimeAfterSeconds(long seconds) {
        String result = "";
        // seconds is converted to milliseconds before being added to server time; a negative value
        // moves back.
        long time = ApiRequester.getServerTime()+seconds*1000;
        try {
            Date date = new Date(time);
            result = DateTimeUtils.dateTimeFormat.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    // 将 yyyy-MM-dd 转为 年月日 格式
    public static String formatChineseDate(String time) {
        // Splits on "-" and adds the localized year, month and day suffixes to the first three
        // parts unchanged; fewer than three parts yields "", and any parts after the third are
        // dropped.
        String result = "";
        String[] array = time.split("-");
        if (array.length < 3) {
            return result;
        }
        result = array[0] + getCurrentContext().getString(R.string.year);
        result += array[1] + getCurrentContext().getString(R.string.month);
        result += array[2] + getCurrentContext().getString(R.string.day);
        return result;
    }

    // 设置时区
    public static void applyTimeZone() {
        // Puts every shared formatter declared in this class on Asia/Shanghai time; until this
        // runs they use the device's default zone.
        TimeZone zone = shanghaiZone;
        timeMillisFormat.setTimeZone(zone);
        dateTimeFormat.setTimeZone(zone);
        minuteFormat.setTimeZone(zone);
        slashMinuteFormat.setTimeZone(zone);
        dotMinuteFormat.setTimeZone(zone);
        dateFormat.setTimeZone(zone);
        shortDateTimeFormat.setTimeZone(zone);
        timeFormat.setTimeZone(zone);
        monthFormat.setTimeZone(zone);
        chineseFullDateFormat.setTimeZone(zone);
        chineseYearMonthFormat.setTimeZone(zone);
        chineseMonthDayFormat.setTimeZone(zone);
        chineseMonthDayTimeFormat.setTimeZone(zone);
        slashMonthDayFormat.setTimeZone(zone);
        dotDateFormat.setTimeZone(zone);
        dotMonthDayFormat.setTimeZone(zone);
    }
    // 解析时间
    public static long parseTime(String value) {
        // Empty or null input, and any text that fails to parse, yields 0; callers treat 0 as "no
        // time".
        if(nullToEmpty(value).length()==0){
            return 0;
        }
        long result = 0;
        Date date = null;
        try {
            SimpleDateFormat sdf = dateTimeFormat;
            // The zone is switched to Shanghai only for this parse, then restored when parsing
            // succeeds.
            TimeZone previous = sdf.getTimeZone();
            sdf.setTimeZone(shanghaiZone);
            date = sdf.parse(value);
            sdf.setTimeZone(previous);
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // The return inside finally also covers the ParseException path, returning 0.
            if(date != null) result = date.getTime();
            return result;
        }
    }

    // 比较两个时间的大小
    public static boolean isLaterThan(String time1, String time2) {
        long left = parseTime(time1);
        long right = parseTime(time2);
        // A missing or unparseable time counts as now. Example: an empty time1 against a past
        // time2 gives now > past, so true.
        if (left == 0) {
            left = ApiRequester.getServerTime();
        }
        if (right == 0) {
            right = ApiRequester.getServerTime();
        }
        return left > right;
    }

    // 判断现在时间是否包括在两个时间之间
    public static boolean isNowBetween(String begin, String end) {
        // Both ends are inclusive; an empty end parses to 0, so the result is false.
        long beginTime = parseTime(begin);
        long endTime = parseTime(end);
        long now = ApiRequester.getServerTime();
        return now >= beginTime && now <= endTime;
    }

    // 判断现在在两个时间之间（0，之前，1之中，2之后）
    public static int compareWithNow(String begin, String end) {
        long now = ApiRequester.getServerTime();
        long beginTime = parseTime(begin);
        long endTime = parseTime(end);
        // Comparisons are strict: now equal to begin or end, or an empty end (0) once begin has
        // passed, all give 2.
        int result = 2;
        // 在期间内
        if (beginTime < now && now < endTime) {
            result = 1;
        }
        // 在之前
        else if (beginTime > now) {
            result = 0;
        }
        // 在之后
        else {
            result = 2;
        }
        return result;
    }

    // 计算两个时间的间隔
    public static long timeDifference(String begin, String end) {
        // Only a null side means "now"; an empty string parses to 0. The result is end minus start
        // in milliseconds, negative when end comes first.
        if (begin == null && end == null) {
            return 0;
        }
        long startTime = begin == null ? ApiRequester.getServerTime() : parseTime(begin);
        long endTime = end == null ? ApiRequester.getServerTime() : parseTime(end);
        return endTime- startTime;
    }

    // 毫秒转日期字符串
    public static String formatDateMillis(long time) {
        // Formats the millisecond value as yyyy-MM-dd using dateFormat.
        Date date = new Date(time);
        return formatDate(date);
    }

    // 格式化时间
    public static String formatDate(Date date) {
        if(date==null) return "";
        SimpleDateFormat format = dateFormat;
        return formatDateWithFormat(date, format);
    }
    //获取震动频率
    public static long[] getVibratePattern() {
        // Only vibrateOn 1 yields a pattern; 0, -1 and any other value yield null. A new array is
        // built on each call.
        switch (ApiConfig.vibrateOn){
            case 1:
                return new long[]{1000, 100, 50, 300};
            case 0:
            default:
                return null;
        }
    }

    public static String formatDistanceStrings(String lon, String lat) {
        double x = parseDouble(lon);
        double y = parseDouble(lat);
        return formatDistance(x, y);
    }

    /**
     * The distance from the user's location (LocationText) to the point at latitude x and longitude y, as both
     * callers pass them: "850m" under a kilometre, else "12.3km". While the user's location is unknown
     * (LocationText gives -1 for both), it names the place that the button shows on its map.
     */
    public static String formatDistance(double x, double y) {
        double lat = LocationText.getLatitude(), lng = LocationText.getLongitude();
        if (lat == -1 && lng == -1) {
            return QmddApplication.context.getString(R.string.position);
        }
        // Haversine formula: a is the squared sine of half the central angle between the two
        // points.
        double a = Math.pow(Math.sin(Math.toRadians(x - lat) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(x)) * Math.pow(Math.sin(Math.toRadians(y - lng) / 2), 2);
        // Scales by twice the mean Earth radius of 6371000 m to get the great-circle distance in
        // metres.
        double metres = 2 * 6371000 * Math.asin(Math.sqrt(a));
        // Example: 850.4 m gives "850m"; 12345 m gives "12.3km". Locale.US keeps the decimal
        // separator a dot in every locale.
        return metres < 1000 ? Math.round(metres) + "m" : String.format(java.util.Locale.US, "%.1fkm", metres / 1000);
    }

    /**
     * Tries yyyy-MM-dd HH:mm:ss first, then yyyy-MM-dd; text after a successful match is ignored.
     * Empty text and the all-zero datetime give defaultValue, unparseable text comes back as is,
     * and null input throws.
     */
    public static String formatOrDefault(String time, SimpleDateFormat format, String defaultValue){
        if(time.equals("")||time.equals("0000-00-00 00:00:00")){
            return defaultValue;
        }
        Date date;
        ParsePosition position= new ParsePosition(0);
        // A failed parse leaves position's index at 0, so the date-only parse below reuses it
        // starting at the beginning.
        date = dateTimeFormat.parse(time, position);
        if(date==null){
            date = dateFormat.parse(time, position);
        }
        if(date==null){
            return time;
        }
        return formatDateWithFormat(date, format);
    }

    // 格式化次数 x万 x亿
    public static String formatCount(int count) {
        int unit;
        String ten_thousand;
        String hundred_millong;
        // Zero and negative counts both give "0".
        if (count <= 0) {
            return "0";
        }
        unit = 10000;
        ten_thousand = getCurrentContext().getString(R.string.ten_thousand);
        hundred_millong = getCurrentContext().getString(R.string.hundred_million);
        // The suffixes are listed smallest unit first, paired with the base unit of 10000.
        ArrayList<String> counts = new ArrayList<>();
        counts.add(ten_thousand);
        counts.add(hundred_millong);
        return formatWithUnits(count, unit, counts);
    }

    // 格式化次数 x万 x亿
    public static String formatCountString(String countStr) {
        // The count text is converted to an int and then formatted like formatCount.
        int count = parseInt(countStr);
        return formatCount(count);
    }

    // 按拼音首字母逐字比较两个字符串
    public static int comparePinyin(String first, String second, int index) {
        // Compares character by character: each character's tone-less pinyin, upper-cased, stands
        // in for it when it starts with a letter; otherwise the character counts as a non-letter.
        int result = -1;
        if (first.length() > index && second.length() > index) {
            int next = index + 1;
            String firstChar = first.substring(index, next);
            String secondChar = second.substring(index, next);
            ToneStyle style = ToneStyle.WITHOUT_TONE;
            String firstPinyin = nullToEmpty(PinyinConverter.convertText(firstChar, "", style));
            String secondPinyin = nullToEmpty(PinyinConverter.convertText(secondChar, "", style));
            if (firstPinyin.length() > 0) {
                firstPinyin = firstPinyin.toUpperCase();
                if (!firstPinyin.substring(0, 1).matches("[A-Z]")) {
                    firstPinyin = "";
                }
            }
            if (secondPinyin.length() > 0) {
                secondPinyin = secondPinyin.toUpperCase();
                if (!secondPinyin.substring(0, 1).matches("[A-Z]")) {
                    secondPinyin = "";
                }
            }
            // 两个都不是字母，按原字符比较
            if (firstPinyin.length() == 0 && secondPinyin.length() == 0) {
                result = firstChar.compareTo(secondChar);
                if (result == 0) {
                    result = comparePinyin(first, second, next);
                }
                return result;
            }
            // Equal pinyin moves on; different pinyin is ordered by compareLetters. Example: if
            // the converter yields WANG and LI, the result is 'W' - 'L' = 11.
            if (firstPinyin.length() != 0 && secondPinyin.length() != 0) {
                if (firstPinyin.compareTo(secondPinyin) == 0) {
                    return comparePinyin(first, second, next);
                }
                return compareLetters(firstPinyin, secondPinyin, 0);
            }
            // A letter character sorts before a non-letter: only the first has pinyin gives -1,
            // only the second falls through to 1.
            if (firstPinyin.length() != 0) {
                return result;
            }
        } else if (first.length() == second.length()) {
            return 0;
        } else if (first.length() <= second.length()) {
            return result;
        }
        return 1;
    }

    // 逐字比较两个大写字母串，字母排在非字母之后
    public static int compareLetters(String first, String second, int index) {
        // Non-letters become empty strings, so inside one position a non-letter sorts before a
        // letter; two non-letters compare directly.
        int result = -1;
        if (first.length() > index && second.length() > index) {
            int next = index + 1;
            String firstChar = first.substring(index, next);
            String secondChar = second.substring(index, next);
            boolean firstIsLetter = firstChar.matches("[A-Z]");
            boolean secondIsLetter = secondChar.matches("[A-Z]");
            if (!firstIsLetter && !secondIsLetter) {
                return firstChar.compareTo(secondChar);
            }
            if (!firstIsLetter) {
                firstChar = "";
            }
            if (!secondIsLetter) {
                secondChar = "";
            }
            if (firstChar.length() == secondChar.length()) {
                int compare = firstChar.compareTo(secondChar);
                // Equal letters recurse to the next index; otherwise the raw compareTo difference
                // is returned, not just its sign.
                return compare == 0 ? compareLetters(first, second, next) : compare;
            }
            if (firstChar.length() <= secondChar.length()) {
                return result;
            }
        } else if (first.length() <= second.length()) {
            return result;
        }
        return 1;
    }

    // 拆分日期为年、月、日、时、分、秒
    public static ArrayList splitDateParts(String dateString) {
        // Holds six Integers: year, 1-based month, day, 24-hour hour, minute and second; a parse
        // failure leaves it empty.
        ArrayList<Integer> result = new ArrayList<>();
        Date date = null;
        try {
            date = DateTimeUtils.dateTimeFormat.parse(dateString);
            // The Calendar reads fields in the device's default zone, while parsing used
            // dateTimeFormat's zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            result.add(cal.get(Calendar.YEAR));
            result.add(cal.get(Calendar.MONTH) + 1); // 月份从0开始
            result.add(cal.get(Calendar.DAY_OF_MONTH));
            result.add(cal.get(Calendar.HOUR_OF_DAY)); // 24小时制
            result.add(cal.get(Calendar.MINUTE));
            result.add(cal.get(Calendar.SECOND));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String normalizeDate(String date){
        // Null, empty, or text shorter than the 19 characters of yyyy-MM-dd HH:mm:ss is returned
        // unchanged.
        if(date==null||date.equals("")||date.length()<19){
            return date;
        }
        Date date1 ;
        ParsePosition position= new ParsePosition(0);
        // A parse failure gives null here, which formatDate turns into "".
        date1 = dateTimeFormat.parse(date, position);
        date = formatDate(date1);
        return  date;
    }

    /**
     * True when both texts, cut to 19 characters, fall in the same minute; unparseable texts are
     * compared as given.
     */
    public static boolean isSameDate(String date1, String date2, int minute) {
        if(date1.length()>19) date1 = date1.substring(0,19);
        if(date2.length()>19) date2 = date2.substring(0,19);
        SimpleDateFormat format = DateTimeUtils.minuteFormat;
        String left = formatTimeWith(date1, format);
        String right = formatTimeWith(date2, format);
        return left.equals(right);
    }

    // 判断应用是否已安装
    public static boolean isPackageInstalled(String packageName){
        // Scans every installed package returned by the package manager and compares names
        // exactly.
        PackageManager pm = getCurrentContext().getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for(int i = 0; i < packageInfos.size(); i++){
            PackageInfo pi = packageInfos.get(i);
            if(pi.packageName.equals(packageName)){
                return true;
            }
        }
        return false;
    }

    // 获取格式化的时长 时:分:秒
    public static String formatDuration(int duration) {
        // The input is in milliseconds. Example: 3725000 gives "1:02:05" and 65000 gives "01:05";
        // hours are not zero-padded and are not capped at 24.
        duration /= 1000;
        int second = duration % 60;
        int minute = (duration / 60) % 60;
        int hour = duration / 3600;
        Formatter formatter = new Formatter();
        if (hour > 0) {
            return formatter.format("%d:%02d:%02d", hour, minute, second).toString();
        } else {
            return formatter.format("%02d:%02d", minute, second).toString();
        }
    }
    // 显示Toast
    private static void showToastInternal(Context context, int resource, String msg, int length) {
        // length 1 shows the dialog for 3 seconds; any other value shows it for 1 second.
        showToastWithOptions(context, resource, msg, length, null);
    }
    // 显示Toast
    public static void showToastText(Context context, String msg) {
        showToastInternal(context, 0, msg, 0);
    }

    // 显示Toast
    public static void showToastResource(Context context, int resource) {
        showToastInternal(context, resource, null, 1);
    }

    // 显示Toast
    public static void showToastResourceShort(Context context, int resource) {
        showToastInternal(context, resource, null, 0);
    }

    // 显示错误信息
    public static void showErrorToast(Context context, String msg) {
        showToastInternal(context, 0, msg, 1);
    }

    // 显示错误信息
    public static void showToast(Context context, Spanned msg) {
        showToastWithDuration(context, msg, 0);
    }

    // 显示错误信息
    public static void showToastObject(Context context, Object obj) {
        // An Integer is treated as a string resource id and shown for the long time; anything else
        // is shown as text, and a null obj throws.
        if (obj.getClass() == Integer.class) {
            showToastResource(context, (Integer) obj);
        } else {
            showErrorToast(context, String.valueOf(obj));
        }
    }

    /**
     * Same as showToastText, but the callback is passed to the dialog.
     */
    public static void showToastWithCallback(Context context, String msg, DialogCallback Callback) {
        int resource = 0;
        int length = 0;
        showToastWithOptions(context, resource, msg, length, Callback);
    }

    /**
     * Long-duration variant of showToastWithCallback.
     */
    public static void showErrorToastWithCallback(Context context, String msg, DialogCallback Callback) {
        int resource = 0;
        int length = 1;
        showToastWithOptions(context, resource, msg, length, Callback);
    }

    // 显示Toast（可带回调）
    private static void showToastWithOptions(Context context, int resource, String msg, int length, DialogCallback callback) {
        // Nothing is shown when there is no resource and the message is blank.
        if (resource == 0 && FormatUtils.nullToEmpty(msg).trim().length() == 0) {
            return;
        }
        // 生成dialog
        if (context == null || context instanceof QmddApplication) {
            context = getTopContext();
        }
        if (context == null || context instanceof QmddApplication)
            return;

        final Context toastContext = context;

        // Non-blank text wins over the resource id.
        if (FormatUtils.nullToEmpty(msg).trim().length() == 0) {
            msg = context.getString(resource);
        }
        final String message = msg;
        final double time = length == 1 ? (double) 3 : (double) 1;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built and shown on the activity's UI thread because views must be
                // created there.
                ConfirmDialog dialog = DelegateFactory.createWidget(toastContext, message, time, R.layout.toast_msg, R.id.toastTx, AppState.screenWidth)
                        .bindView(R.id.toast_view, new ViewBinder<LinearLayout>() {
                            @Override
                            public void onBind(ConfirmDialog d, LinearLayout layout) {

                            }
                        }).setCallback(callback);
                dialog.show();
            }
        });

    }
    // 显示错误信息
    private static void showToastWithDuration(Context context, Spanned msg, int length) {
        // Null or empty styled text shows nothing.
        if (msg == null || msg.length() == 0) {
            return;
        }
        // 生成dialog
        if (context == null || context instanceof QmddApplication) {
            context = getTopContext();
        }
        final Context toastContext = context;
        if (toastContext == null)
            return;
        // Long shows for 3 seconds, otherwise 2, unlike the 1-second short time above.
        final double time = length == 1 ? (double) 3 : (double) 2;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                {
                    // The dialog starts with empty text, and showText then sets the styled
                    // message, keeping its spans.
                    DelegateFactory.createWidget(toastContext, "", time, R.layout.toast_msg, R.id.toastTx, AppState.screenWidth)
                            .bindView(R.id.toast_view,  new ViewBinder<LinearLayout>() {
                                @Override
                                public void onBind(ConfirmDialog d, LinearLayout layout) {

                                }
                            }).setCallback(new DialogCallback() {
                                @Override
                                public void onShow(ConfirmDialog d) {

                                }

                                @Override
                                public void onDismiss(ConfirmDialog d) {

                                }
                            }).
                            showText(msg);
                }
            }
        });

    }
    //应用是否处于前台
    public static boolean isAppInForeground(Context context) {
        // The result depends only on AppState.currentActivity being one of the app's base
        // activities with its foreground flag set.
        return AppState.currentActivity instanceof cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity
                && ((cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity) AppState.currentActivity).foreground;
    }
    //记录通知状态日志，始终返回false
    public static boolean canNotify() {
        // Logs the notification, background and last-state values for diagnosis.
        AppState.logEvent("msg notify", AppState.notifyState + " isBackground " + AppState.isBackground  + " s " + AppState.lastState);
        return false;
    }

    //获取uri路径
    public static Uri getDefaultSoundUri(Context context) {
            // Uses the sound type chosen in ApiConfig.
            return getSoundUri(context, ApiConfig.soundType);
    }

    //获取音效
    public static Uri getSoundUri(Context context,int soundType) {
        Context appContext = context.getApplicationContext();
        Uri soundUri = null;
        // Type 1 is the system's default notification sound; 0 and 2 to 7 are sounds bundled as
        // raw resources of this package; any other type gives null.
        switch (soundType) {
            case 0:
                soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/sound2");
                break;
            case 1:
                soundUri = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 2:
                soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/music_note");

                break;
            case 3:
                soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/ringing");

                break;
            case 4:
                soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/ribbon");

                break;
            case 5:
                soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/whistle");

                break;
            case 6:
                soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/radar");

                break;
            case 7:
                soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/jazz");

                break;
        }
        return soundUri;
    }

    //释放屏幕唤醒
    public static void releaseWakeLock() {
        // Nothing happens unless the lock exists and is held; after release the field is cleared
        // so acquireWakeLock can create a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Null or empty text and unparseable text are returned unchanged; parsing starts at the
     * beginning and ignores trailing text.
     */
    public static String reformatDate(String date, SimpleDateFormat fromFormat, SimpleDateFormat toFormat) {
        if(nullToEmpty(date).equals("")){
            return date;
        }
        Date parsed = fromFormat.parse(date, new ParsePosition(0));
        if (parsed == null) {
            return date;
        }
        return toFormat.format(parsed);
    }

    /**
     * Shared formatters start in the device's default zone and locale, and applyTimeZone moves all
     * of them to Shanghai.
     */
    public static final SimpleDateFormat timeMillisFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat slashMinuteFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public static final SimpleDateFormat dotMinuteFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    public static final SimpleDateFormat chineseFullDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public static final SimpleDateFormat chineseYearMonthFormat = new SimpleDateFormat("yyyy年MM月");
    public static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("MM月dd日");
    public static final SimpleDateFormat chineseMonthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    public static final SimpleDateFormat slashMonthDayFormat = new SimpleDateFormat("MM/dd");
    public static final SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public static final SimpleDateFormat dotMonthDayFormat = new SimpleDateFormat("MM.dd");
    /**
     * The zone used by applyTimeZone, parseTime and formatDateWithPattern.
     */
    public static final TimeZone shanghaiZone = TimeZone.getTimeZone("Asia/Shanghai");
    /**
     * Owned by playRingtone, which creates, stops, releases and recreates it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Set only by acquireWakeLock and cleared by releaseWakeLock.
     */
    public static PowerManager.WakeLock wakeLock;
    public static boolean active = false;

}
