/*
 * Sets the count shown on this app's launcher icon by picking a delivery route from the current
 * home launcher package, or from Build.MANUFACTURER when the launcher is not one of the listed
 * ones. The route can be a broadcast, a content provider call, an async provider insert or a
 * reflective change to a cached Notification. Each route reads the shared fields targetPackage,
 * className and context, so configure must run on the singleton from getInstance before
 * updateBadge is called. Negative counts are ignored. Zero is passed through to the chosen route
 * unchanged.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.app.Notification;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import cn.pelranor.zsyl.qmdd.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.log.AppLog;
import app.text.FormatUtils;
import app.text.NotificationHelper;

public class BadgeManager {
    /**
     * Declared volatile so the double-checked locking in getInstance does not hand another thread
     * a partly built object.
     */
    private static volatile BadgeManager instance;
    /**
     * Reads a hidden SystemProperties value through reflection. Any exception is printed and gives
     * null, so a caller that uses the result directly gets a NullPointerException.
     */
    private String getSystemProperty(String propName){

        String line;
        try
        {
            Class c = Class.forName("android.os.SystemProperties");
            Method getter = c.getMethod("get",new Class[]{String.class});
            getter.setAccessible(true);
            line = (String)getter.invoke(propName,new Object[]{""});
            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            line = null;
        }
        return line;
    }
    /**
     * The first check skips the lock once the instance exists. The second check, made inside the
     * lock, keeps two racing threads from each building an instance.
     */
    public static BadgeManager getInstance(){
        if (instance == null)
        {
            synchronized (BadgeManager.class)
            {
                if (instance == null)
                {
                    instance = new BadgeManager();
                }
            }
        }
        
        return instance;
    }

    /**
     * Gives null when targetPackage has no launch intent. updateHtcBadge treats null as failure
     * and sends nothing.
     */
    private ComponentName getLaunchComponent(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);
        return (launchIntent != null) ? launchIntent.getComponent() : null;
    }

    /**
     * updateBadge switches on string literals, not on these constants, so editing a constant here
     * does not change routing.
     */
    private final String huaweiLauncherPackage = "com.huawei.android.launcher";
    private final String miuiLauncherPackage = "com.miui.home";
    private final String aospLauncherPackage = " com.android.launcher";
    private final String samsungLauncherPackage = "com.sec.android.app.launcher";
    private final String pixelLauncherPackage = "com.google.android.apps.nexuslauncher";

    /**
     * These are compared against Build.MANUFACTURER after it is upper-cased, so they must stay
     * fully upper-case.
     */
    private final String manufacturerVivo = "VIVO";
    private final String manufacturerHuawei = "HUAWEI";
    private final String manufacturerXiaomi = "XIAOMI";
    private final String manufacturerOppo = "OPPO";
    private final String manufacturerHtc = "HTC";
    private final String manufacturerSony = "SONY";

    /**
     * Resolves the activity that handles MAIN/HOME, which is the current default launcher. An
     * empty result, from a missing context or a missing activityInfo, makes updateBadge choose by
     * manufacturer.
     */
    private String getHomeLauncherPackage() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        if (context == null){
            return "";
        }
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        String currentHomePackage;
        if (resolveInfo.activityInfo == null)
        {
            return "";
        }
        currentHomePackage = resolveInfo.activityInfo.packageName;
        return currentHomePackage;
    }


    /**
     * Private so getInstance is the only way to obtain an object.
     */
    private BadgeManager(){}

    /**
     * Stays null until configure runs. Every update route reads it.
     */
    private String targetPackage = null;
    Context context = null;
    private String className = null;
    /**
     * Built once by updateMiuiBadge and then reused, so its setNumber value stays the one from the
     * first call. Later counts reach it only through setMessageCount.
     */
    private Notification notification = null;

    /**
     * Reads a public static int by reflection. A missing class or field, or anything thrown, gives
     * defaultValue. For example, an absent field with default 0 makes addFlags(0), which leaves
     * the intent's flags unchanged.
     */
    private int getStaticIntField(String className, String fieldName, int defaultValue) {
        int value = defaultValue;
        try {
            Class<?> aClass = Class.forName(className);
            Field field = aClass.getField(fieldName);
            value = (Integer) field.get(aClass);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * Both properties are read with a "" default. Because && binds tighter than ||, "Origin"
     * qualifies at any version, "Funtouch" needs version 12 or more, and "vos" needs 2 or more.
     * For example, "Funtouch" with "11" gives false, while "Origin" with "1" gives true.
     */
    public static boolean isVivoOriginOs() {
        AppLog.logError("isVivoOriginOS","isVivoOriginOS");
        boolean rc = false;
        try {
            //1、判断是否是vivo手机
            //2、判断是否是vivo originOS
            Class<?> sysProClass = Class.forName("android.os.SystemProperties");
            //2.1 通过 ro.vivo.os.name 判断是否是 vivo 手机
            Method getMethod = sysProClass.getMethod("get", String.class,String.class);
            getMethod.setAccessible(true);
            String osName = (String) getMethod.invoke(null, "ro.vivo.os.name", "");
            String currentOsVersion = (String) getMethod.invoke(null, "ro.vivo.os.version", "");
            //如果VivoOriginOs
            AppLog.logError("isVivoOriginOS","" + osName + " currentOsVersion=" + currentOsVersion);
            if (osName.equals("Origin") || osName.equals("Funtouch") && FormatUtils.parseInt(currentOsVersion) >= 12) {
                rc = true;
            }
            if (osName.equals("vos") && FormatUtils.parseInt(currentOsVersion) >= 2)
            {
                rc= true;
            }
        } catch (ClassNotFoundException e) {
            // Each reflection failure is logged and the method returns false.
            AppLog.logError("isVivoOriginOS","e1=" + e.getMessage());
        } catch (NoSuchMethodException e) {
            AppLog.logError("isVivoOriginOS","e2=" + e.getMessage());
        } catch (InvocationTargetException e) {
            AppLog.logError("isVivoOriginOS","e3=" + e.getMessage());
        } catch (IllegalAccessException e) {
            AppLog.logError("isVivoOriginOS","e4=" + e.getMessage());
        }
        return rc;
    }
    /**
     * Sends nothing below API 26 (O) or when no package is configured. The extras match
     * updateSamsungBadge.
     */
    private void updatePixelBadge(int count){
        if (FormatUtils.nullToEmpty(targetPackage).length() == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }


        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", targetPackage);
        intent.putExtra("badge_count_class_name", className);

        context.sendBroadcast(intent);
    }


    /**
     * Sends the shortcut update first and then the component-based notification. Returns false
     * when there is no launch component or when sending throws, but updateBadge ignores the
     * result.
     */
    private boolean updateHtcBadge(int count) {
        ComponentName componentName = getLaunchComponent(context);
        if (componentName == null) return false;

        try {
            Intent updateShortcutIntent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            updateShortcutIntent.putExtra("packagename", targetPackage);
            updateShortcutIntent.putExtra("count", count);
            context.sendBroadcast(updateShortcutIntent);

            Intent setNotificationIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            // flattenToShortString gives "package/class" and shortens the class when it starts
            // with the package name.
            setNotificationIntent.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString());
            setNotificationIntent.putExtra("com.htc.launcher.extra.COUNT", count);
            context.sendBroadcast(setNotificationIntent);

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Calls the provider's change_badge method with the package, the class and the count. Every
     * exception is swallowed, so an absent provider has no effect.
     */
    private void updateHuaweiBadge(int count){
        try {
            Bundle extra = new Bundle();
            extra.putString("package", targetPackage);
            extra.putString("class", className);
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the broadcast only when at least one receiver resolves for it, and otherwise falls
     * through to the badge provider. If building or sending the broadcast throws, the method
     * returns without trying the provider.
     */
    private void updateOppoBadge(int count) {

        try {
            Intent intent = new Intent("com.oppo.unsettledevent");
            intent.putExtra("pakeageName", targetPackage);
            intent.putExtra("number", count);
            // Both extras carry the same count.
            intent.putExtra("upgradeNumber", count);
            if (isBroadcastReceiverAvailable(intent)){
                context.sendBroadcast(intent);
                return;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", count);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extra);
        } catch (Throwable e) {
        }
    }


    /**
     * Skips when no package is configured. className may be null here, and it is put into the
     * extras as it is.
     */
    private void updateSamsungBadge(int count) {
        if (FormatUtils.nullToEmpty(targetPackage).length() == 0) {
            return;
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", targetPackage);
        intent.putExtra("badge_count_class_name", className);

        context.sendBroadcast(intent);
    }

    /**
     * Tries two routes in turn. Errors from the provider route are handled inside updateVivoBadge,
     * and the broadcast below runs afterwards.
     */
    private void updateDefaultBadge(int count) {
        // the result is only logged; the vivo provider is always tried
        isVivoOriginOs();
        updateVivoBadge(count);

        try {
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", targetPackage);
            // This local shadows the className field and is taken from the package's launch
            // intent. If there is no launch intent, this chain throws, the catch prints it, and no
            // broadcast is sent.
            String className = context.getPackageManager().getLaunchIntentForPackage(targetPackage).getComponent().getClassName();
            intent.putExtra("className", className);
            intent.putExtra("notificationNum", count);

            // The flag is looked up reflectively. If the lookup fails, 0 is added and the flags
            // stay as they are.
            intent.addFlags(getStaticIntField("android.content.Intent", "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Passes the package, the launch activity class and the count to the provider's change_badge
     * method.
     */
    private void updateVivoBadge(int count){
        AppLog.logError("isVivoOriginOS","setBadgeNumberVivoOriginOS=" + count);
            ContentProviderClient contentProviderClient = null;
            int apiVersion = Build.VERSION.SDK_INT;
            Uri uri;
            uri = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num");
            Bundle extra = new Bundle();
            extra.putString("package",  targetPackage);
            String className = context.getPackageManager().getLaunchIntentForPackage( targetPackage).getComponent().getClassName();
            extra.putString("class", className);
            extra.putInt("badgenumber", count);
            try {
                // An unstable client does not tie this process's life to the provider process. The
                // finally block releases it.
                contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                if (contentProviderClient != null){
                    // The returned "result" is only logged and does not change what the method
                    // does.
                    Bundle r =contentProviderClient.call("change_badge", null, extra);
                    int r1 = r.getInt("result");
                    AppLog.logError("isVivoOriginOS",r1 + "=r setBadgeNumberVivoOriginOS=" + count);
                    
                }  else {
                    AppLog.logError("isVivoOriginOS","VivoOriginOS 调用角标接口失败或者不支持");
                }

            } catch (Exception e) {
                AppLog.logError("isVivoOriginOS","VivoOriginOS 调用角标接口失败或者不支持 " + e.getMessage());

                e.printStackTrace();
            } finally {
                // Releases the client whether the call succeeded or threw. Both API branches
                // release it in the same way.
                if (contentProviderClient != null) {
                    if (apiVersion >= Build.VERSION_CODES.N) {
                        contentProviderClient.release();
                    } else {
                        contentProviderClient.release();
                    }
                }
            }
    }
    /**
     * Sends the same two broadcast actions as updateHtcBadge, but the COMPONENT extra holds the
     * bare package name rather than a flattened component. There is no try, so any exception from
     * sending reaches the caller.
     */
    private void updateAospBadge(int count) {
        if (FormatUtils.nullToEmpty(targetPackage).length() == 0) {
            return;
        }

        Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        intent.putExtra("com.htc.launcher.extra.COMPONENT", targetPackage);
        intent.putExtra("com.htc.launcher.extra.COUNT", count);
        context.sendBroadcast(intent);

        Intent updateShortcutIntent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        updateShortcutIntent.putExtra("packagename", targetPackage);
        updateShortcutIntent.putExtra("count", count);
        context.sendBroadcast(updateShortcutIntent);
    }

    /**
     * Returns true once the insert is queued. The insert runs asynchronously, so a failure there
     * never reaches this catch. The broadcast fallback runs only when creating the handler or
     * queuing the insert throws.
     */
    private boolean updateSonyBadge(int count) {
        try {
            ContentValues values = new ContentValues();
            values.put("badge_count", count);
            values.put("package_name", targetPackage);
            values.put("activity_name", className);

            BadgeInsertHandler mQueryHandler = new BadgeInsertHandler(context.getContentResolver());
            mQueryHandler.startInsert(0, null, Uri.parse("content://com.sonymobile.home.resourceprovider/badge"), values);

            return true;
        }
        catch (Exception e) {
            try {
                Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
                // With a count of 0 the flag is false, which asks the launcher to hide the badge.
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
                // The package comes from the context, not from targetPackage.
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());

                context.sendBroadcast(intent);

                return true;
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        return false;
    }

    /**
     * True only when one or more receivers are registered for the intent. Needs a configured
     * context.
     */
    public boolean isBroadcastReceiverAvailable(Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(intent, 0);
        return (broadcastReceivers!= null) && (broadcastReceivers.size() > 0);
    }

    /**
     * Returns the static instance rather than this, so chained calls always act on the singleton.
     */
    public BadgeManager configure(String targetPackage, String className, Context context) {
        this.targetPackage = targetPackage;
        this.context = context;
        this.className = className;
        return instance;
    }

    /**
     * The launcher match wins over the manufacturer. For example, a device whose home activity
     * belongs to an unlisted third-party launcher, or where the lookup gives "", is routed by
     * Build.MANUFACTURER in the inner switch.
     */
    public void updateBadge(int count){
        if (count >= 0) {
            String homeLauncher = getHomeLauncherPackage();
            switch (homeLauncher){
                case "com.miui.home":
                    updateMiuiBadge(count);
                    break;
                case "com.huawei.android.launcher":
                    updateHuaweiBadge(count);
                    break;
                case " com.android.launcher":
                    updateAospBadge(count);
                    break;
                case "com.sec.android.app.launcher":
                    updateSamsungBadge(count);
                    break;
                case "com.google.android.apps.nexuslauncher":
                    updatePixelBadge(count);
                    break;
                default:
                    String manufacturer = Build.MANUFACTURER;
                    // toUpperCase uses the default locale, which is why the inner default case
                    // repeats the check with equalsIgnoreCase.
                    String upperCase = manufacturer.toUpperCase();
                    switch (upperCase){
                        case "VIVO":
                            updateDefaultBadge(count);
                            break;
                        case "OPPO":
                            updateOppoBadge(count);
                            break;
                        case "HUAWEI":
                            updateHuaweiBadge(count);
                            break;
                        case "XIAOMI":
                            updateMiuiBadge(count);
                            break;
                        case "HTC":
                            updateHtcBadge(count);
                            break;
                        case "SONY":
                            updateSonyBadge(count);
                            break;
                        default:
                            // This catches locales where upper-casing changes letters. For
                            // example, in Turkish "huawei" becomes "HUAWEİ" with a dotted capital
                            // I, which misses the "HUAWEI" case but still passes equalsIgnoreCase.
                            if (manufacturer.equalsIgnoreCase("huawei")){
                                updateHuaweiBadge(count);
                            }
                            else {
                                // For any other maker, the launcher broadcast names the
                                // launcher activity (LogoPageActivity) with the count.
                                updateDefaultBadge(count);
                            }
                            break;

                    }
                    break;
            }


        }
    }

    /**
     * Caches the parsed major version for the whole process. 0 means not yet known, so a parse
     * that yields 0 is repeated on the next call.
     */
    public static int miuiVersion = 0;

    /**
     * Takes the digits between the first character and the first dot. For example, "V12.5" gives
     * substring(1, 3) = "12", which becomes 12. A value with no dot makes indexOf return -1, and
     * substring then throws.
     */
    public void updateMiuiBadge(int count){
        if (miuiVersion == 0){
            String property = getSystemProperty("ro.miui.ui.version.name");
            if (property.length() > 0 && property.toUpperCase().startsWith("V")){
                miuiVersion= FormatUtils.parseInt(property.substring(1, property.indexOf(".")));
            }
            else {
                // The fallback value is sliced the same way, so it too must start with one
                // character followed by digits and a dot.
                property = Build.VERSION.INCREMENTAL;
                miuiVersion= FormatUtils.parseInt(property.substring(1, property.indexOf(".")));
            }
        }
        if (notification == null){
            notification = new NotificationCompat.Builder(context, NotificationHelper.newMsgChannelId)
                    .setSmallIcon(R.drawable.icon_small)
                    .setContentTitle(DateTimeUtils.getCurrentContext().getString(R.string.app_name))
                    .setContentText("")
                    .setNumber(count)
                    .build();
        }
        // The count is applied only below version 12 or below API 26. In other cases the cached
        // notification is built and nothing more happens. This method never posts the
        // notification.
        if (miuiVersion < 12 || Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            try {
                // If the field does not exist, as on notifications without it, the catch prints
                // the exception and no count is set.
                Field field = notification.getClass().getDeclaredField("extraNotification");

                Object extraNotification = field.get(notification);
                Method method = extraNotification.getClass().
                        getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, count);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no overrides, so the completion of the insert is ignored. Like any Handler it needs a
     * Looper on the constructing thread. Without one, construction throws and updateSonyBadge
     * falls back to its broadcast.
     */
    static class BadgeInsertHandler extends AsyncQueryHandler {
        BadgeInsertHandler(ContentResolver cr) {
            super(cr);
        }
    }

}
