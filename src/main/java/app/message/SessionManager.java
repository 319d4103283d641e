/*
 * Ends a login session and manages the background services around it. performLogout clears the
 * session flags, records the logout in ChatDao, starts a LogoutTask and calls stopAllServices.
 * stopAllServices stops the GFC and IM services; when no IM intent is held, it schedules a
 * one-second timer that reopens the login page or the tab bar. The forced-logout handlers only
 * stop services and open LoginOutActivity with a type extra. Static state links the steps:
 * restartPending and AppState.needLogin choose the screen after the timer, and kickDialog holds
 * the waiting dialog that the timer dismisses.
 */
package app.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.connection.LoginThread;
import app.contacts.UserInfoLauncher;
import app.log.AppLog;
import app.login.LogoutTask;
import app.push.PushTopicManager;
import app.crowd.sync.OfflineSyncThread;
import app.text.FormatUtils;
import app.text.NotificationHelper;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.login.activity.LoginOutActivity;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.service.GFCService_GFC;
import cn.pelranor.zsyl.qmdd.service.MQTTService;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 负责处理登录状态生命周期管理的抽象类。
 * <p>
 * 管理注销、强制下线（冻结/被踢/在其他设备登录）、服务启停，
 * 以及注销对话框和延迟跳转。
 * </p>
 */
public abstract class SessionManager {

    /** 以默认类型注销。 */
    public static void logout() {
        performLogout(0);
    }

    /** 核心注销实现，处理 IM 断开、定时器和数据清理。 */
    public static void performLogout(int type) {
        UserInfoLauncher.unreadMessages = 0;
        TabBar.toInforChange(7, 0);

        AppState.loggedIn = false;
        AppState.sessionInfo = "";
        AppState.needLogin = true;
        // This is set before stopAllServices so that, if it falls through to scheduleRestart, the
        // timer opens a screen; needLogin is already true, so that screen is LoginPageActivity.
        restartPending = true;

        TabBar.needTabRefresh = true;
        // Type 1 is the only type handled differently: ChatDao gets 2 instead of 0, and
        // stopAllServices gets false, which leaves loginLoutState and the ChatDao logout flag
        // untouched.
        ChatDao.updateLoginState(AppState.userId, 0, type == 1 ? 2 : 0);

        OfflineSyncThread.stopThread();

        // The LogoutTask and stopAllServices both read AppState fields, so they run before
        // AppState.resetState().
        new LogoutTask(AppState.userId, AppState.userAccount, AppState.loginSignId, AppState.loginSignKey, type).start();

        stopAllServices(type != 1);
        AppState.resetState();

        DateTimeUtils.clearCaches();
        PushTopicManager.unsubscribeAll();
    }

    /**
     * 账号被冻结或注销时，在主线程停止服务并提示用户。
     * <p>
     * type 大于 0 时只提供确认按钮，否则提供重新登录和申诉按钮。
     * </p>
     */
    public static void forcedLogout(int type, String content) {
        AppState.logEvent("MessageCallbackImp", AppState.userAccount + "冻结／注销");
        ChatDao.setUserLogoutState(AppState.userId, 0, false);

        // The work is posted to a main-looper Handler, so the dismissal and the activity start run
        // on the UI thread whatever thread calls this. If no current context exists when the
        // message runs, services stay up and only the ChatDao update above has taken effect.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Context context = DateTimeUtils.getCurrentContext();
                if (context == null) {
                    return;
                }
                if (msg.what == 0) {
                    // 关闭现有退出对话框
                    if (SessionManager.quitDialog != null && SessionManager.quitDialog.isShowing()) {
                        SessionManager.quitDialog.dismiss();
                        SessionManager.quitDialog = null;
                    }
                    SessionManager.stopServices();
                    OfflineSyncThread.stopThread();
                    NotificationHelper.channelVersion = 0;
                    NotificationHelper.cancelAll();

                    // A positive type shows a single OK button (type extra 1); zero or a negative
                    // type offers re-login and an appeal button (type extra 0).
                    if (type > 0) {
                        Intent intent = new Intent(context, LoginOutActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("content", content);
                        intent.putExtra("ok", context.getString(R.string.ok_btn));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginOutActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("content", content);
                        intent.putExtra("ok", context.getString(R.string.relogin_btn));
                        intent.putExtra("cancel", context.getString(R.string.report_appeal));
                        context.startActivity(intent);
                    }
                }
            }
        }.sendEmptyMessage(0);
    }

    /** 注销当前用户并停止离线 IM 线程。 */
    public static void logoutAndExit() {
        NotificationHelper.channelVersion = 0;
        NotificationHelper.cancelAll();
        // The offline thread is interrupted and its reference dropped before logout; performLogout
        // then also calls OfflineSyncThread.stopThread.
        if (OfflineSyncThread.thread != null && !OfflineSyncThread.thread.isInterrupted()) {
            OfflineSyncThread.thread.interrupt();
            OfflineSyncThread.thread = null;
        }
        SessionManager.logout();
    }

    /** 当前用户被踢下线时，在主线程停止服务并提示用户。 */
    public static void handleKickedOff(final int title) {
        AppState.logEvent("MessageCallbackImp", AppState.userAccount + "被踢");
        ChatDao.setUserLogoutState(AppState.userId, 0, false);
        // This uses the same main-thread posting as forcedLogout, with message code 2; title is a
        // string resource id resolved against the current context.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Context context = DateTimeUtils.getCurrentContext();
                if (context == null) {
                    return;
                }
                if (message.what == 2) {
                    SessionManager.stopServices();
                    OfflineSyncThread.stopThread();
                    NotificationHelper.channelVersion = 0;
                    NotificationHelper.cancelAll();
                    Intent intent = new Intent(context, LoginOutActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("title", context.getString(title));
                    context.startActivity(intent);
                }
            }
        }.sendEmptyMessage(2);
    }

    /** 当前账号在其他设备登录时停止服务并显示提示。 */
    public static void handleLoginElsewhere(String loginTime, String loginDevice) {
        // With no logged-in user (id 0 or below) there is nothing to tear down, so the call is
        // ignored.
        if (AppState.userId <= 0) {
            return;
        }
        AppState.logEvent("MessageCallbackImp", AppState.userAccount + "被踢");
        ChatDao.setUserLogoutState(AppState.userId, 0, false);
        // Unlike the other handlers, this runs on the calling thread and uses the top context;
        // without one, the connection LoginThread is released and services keep running.
        Context context = DateTimeUtils.getTopContext();
        if (context == null) {
            LoginThread.clearBusy();
            return;
        }
        stopServices();
        OfflineSyncThread.stopThread();
        NotificationHelper.channelVersion = 0;
        NotificationHelper.cancelAll();
        Intent intent = new Intent(context, LoginOutActivity.class);
        // Type extra 2 puts the login time and device into the message and offers re-login and
        // quit buttons.
        intent.putExtra("type", 2);
        intent.putExtra("title", context.getString(R.string.login_off_notify));
        intent.putExtra("content", context.getString(R.string.login_on_others, loginTime, loginDevice));
        intent.putExtra("ok", context.getString(R.string.relogin_btn));
        intent.putExtra("cancel", context.getString(R.string.quite_btn));
        context.startActivity(intent);
    }

    /** 显示等待对话框，先关闭已显示的那个。 */
    private static Dialog showLoadingDialog(Context context, String str) {
        // Only one waiting dialog is kept in kickDialog, so an earlier one is dismissed before
        // being replaced; scheduleRestart later closes whichever one is stored.
        if (kickDialog != null && kickDialog.isShowing()) {
            kickDialog.dismiss();
            kickDialog = null;
        }
        kickDialog = DialogUtil.showTimedWaitDialog(context, str, false);
        return kickDialog;
    }

    /** 延迟跳转定时器。 */
    public static Timer restartTimer;
    /** 标记定时器到期后是否需要重新打开界面。 */
    public static boolean restartPending = false;

    /** 一秒后关闭等待对话框，并按需打开登录页或主界面。 */
    public static void scheduleRestart() {
        // Each call makes a new Timer, and restartTimer is overwritten with it.
        final Timer timer = new Timer();
        restartTimer = timer;
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends the timer thread once this one-shot run
                    // finishes.
                    timer.cancel();
                    // The dialog is dismissed only while its owner activity is alive, but the
                    // reference is cleared in every case so the next showLoadingDialog starts
                    // fresh.
                    if (kickDialog != null && kickDialog.isShowing()
                            && kickDialog.getOwnerActivity() != null
                            && !kickDialog.getOwnerActivity().isFinishing()) {
                        kickDialog.dismiss();
                    }
                    kickDialog = null;
                    if (SessionManager.restartPending) {
                        Context context = DateTimeUtils.getCurrentContext();
                        // The flag is cleared before the activity starts, so one logout opens the
                        // screen only once.
                        SessionManager.restartPending = false;
                        Intent intent = new Intent();
                        // needLogin chooses the destination: true, as performLogout leaves it,
                        // opens LoginPageActivity; false opens TabBar.
                        if (AppState.needLogin) {
                            intent.setClass(context, LoginPageActivity.class);
                        } else {
                            intent.setClass(context, TabBar.class);
                        }
                        // This runs on the timer thread with a context that may not be an
                        // Activity, and starting an activity from outside an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }, 1000L);
        } catch (Exception exception) {
        }
    }

    /** 退出对话框引用，用于防止重复弹窗。 */
    private static Dialog quitDialog = null;

    /** 显示退出登录确认对话框。 */
    public static Dialog showQuitDialog(final Activity activity, final DialogCallback dialogCallback) {
        // Reopening replaces any dialog already on screen rather than stacking a second one.
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
            quitDialog = null;
        }
        quitDialog = DialogUtil.showResDialog(
                activity,
                R.string.gf_quit, 0,
                R.string.ok_btn, R.string.cancel_btn,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm path dismisses this dialog, shows the waiting dialog, hands
                        // it to the caller, logs out and finishes the activity; the waiting dialog
                        // stays up until a scheduled restart timer closes it.
                        SessionManager.quitDialog.dismiss();
                        SessionManager.quitDialog = null;
                        AppState.logEvent("MessageCallbackImp", "确定切换帐号");
                        Dialog dialog = SessionManager.showLoadingDialog(activity, activity.getString(R.string.app_quit_current_account));
                        if (dialogCallback != null) {
                            dialogCallback.onDialog(dialog);
                        }
                        SessionManager.logoutAndExit();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SessionManager.quitDialog.dismiss();
                        SessionManager.quitDialog = null;
                    }
                });
        return quitDialog;
    }

    /** 停止 IM 与 GFC 后台服务，但不重置用户状态。 */
    public static void stopServices() {
        // Unlike stopAllServices, this keeps loginLoutState, leaves both intent references in
        // AppState and schedules no restart, so startServices can reuse the GFC intent.
        app.login.LoginThread.stopLogin();
        loggingOut = true;
        TabBar.toInforChange(2, 3);
        MQTTService.requestStop();
        AppState.logEvent("", "Macro.LOGIN_LOUT pause" + AppState.loginLoutState);
        if (AppState.returnIntent != null) {
            AppState.logEvent("", "Macro.intent_im===>" + AppState.returnIntent);
            Context context = DateTimeUtils.getCurrentContext();
            context.stopService(AppState.returnIntent);
        }
        if (AppState.pendingIntent != null) {
            AppState.logEvent("", "Macro.intent_gfc===>" + AppState.pendingIntent);
            Context context = DateTimeUtils.getCurrentContext();
            context.stopService(AppState.pendingIntent);
        }
    }

    /** 启动 GFC 后台服务并连接 MQTT。 */
    public static void startServices() {
        // This reverses the flags the stop paths set: loggingOut becomes false and the
        // notification channel version becomes 1.
        loggingOut = false;
        NotificationHelper.channelVersion = 1;
        boolean isRunning = FormatUtils.isServiceRunning(DateTimeUtils.getCurrentContext(), GFCService_GFC.class.toString());
        AppState.logEvent("", "启动服务GFCService_GFC 是否在运行" + isRunning + ";Macro.intent==>" + AppState.pendingIntent);
        // The GFC service is started when it is not reported running or when no intent is held;
        // the intent is created once and then reused.
        if (!isRunning || AppState.pendingIntent == null) {
            try {
                if (AppState.pendingIntent == null) {
                    AppState.pendingIntent = new Intent(DateTimeUtils.getCurrentContext(), GFCService_GFC.class);
                }
                Context context = DateTimeUtils.getCurrentContext();
                context.startService(AppState.pendingIntent);
            } catch (Exception exception) {
                AppLog.printError("Lout_start", exception);
            }
        }
        // A zero MQTTService.userId selects a first launch with the application context; otherwise
        // startReconnect is called with the current user id.
        if (MQTTService.userId == 0) {
            MQTTService.launch(QmddApplication.context, AppState.userId, AppState.userAccount);
        } else {
            MQTTService.startReconnect(AppState.userId);
        }
    }

    /** 停止所有服务并清除登录状态。 */
    public static void logoutSilently() {
        stopAllServices(true);
    }

    /**
     * 停止所有后台服务；clearLogout 为 true 时同时清除登录状态。
     */
    public static void stopAllServices(boolean clearLogout) {
        app.login.LoginThread.stopLogin();
        loggingOut = true;
        if (clearLogout) {
            AppState.loginLoutState = 0;
            AppState.logEvent("", "Macro.LOGIN_LOUT stop" + AppState.loginLoutState);
            ChatDao.setUserLogoutState(AppState.userId, 0, clearLogout);
        }
        MQTTService.requestStop();
        if (AppState.pendingIntent != null) {
            AppState.logEvent("", "Macro.intent_gfc===>" + AppState.pendingIntent);
            Context context = DateTimeUtils.getCurrentContext();
            context.stopService(AppState.pendingIntent);
            // Both intent references are nulled here, unlike in stopServices, so startServices
            // must build the GFC intent again.
            AppState.pendingIntent = null;
        }
        if (AppState.returnIntent != null) {
            Context context = DateTimeUtils.getCurrentContext();
            context.stopService(AppState.returnIntent);
            AppState.returnIntent = null;
        } else {
            scheduleRestart();
        }
    }

    /** 标记服务正在注销中。 */
    public static boolean loggingOut = false;

    /** 当前显示的等待对话框引用。 */
    public static Dialog kickDialog;

    /** 接收退出时显示的等待对话框的回调接口。 */
    public interface DialogCallback {
        void onDialog(Dialog dialog);
    }
}
