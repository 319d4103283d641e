/*
 * Runs a device login request on a background thread and reacts to the result on the main thread.
 * startLogin and startLoginType create an instance only while the static hWnd is empty. run checks
 * that clientType matches the logged-in user id, then calls login, which makes up to three
 * attempts, and triggers a URL config refresh if login fails. It then waits while isbusy is set,
 * pauses another 5 s, and clears hWnd so a new start is allowed. login posts message 0 when the
 * server's devid matches this installation, or message 1 (login elsewhere) when it differs and
 * diff_time is under 300.
 */
package app.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.message.ConnectionCallbackImpl;
import app.message.ImMessageCallback;
import app.message.SessionManager;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.Thread.GetUrlThread;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DeviceInfo;

import org.json.JSONObject;

public class LoginThread extends Thread {
    private String deviceCode;
    private int diffTime;
    /**
     * While non-null, both start methods return without doing anything; run sets it back to null
     * when it finishes.
     */
    private static LoginThread hWnd;
    /**
     * Set from the login thread and from the main-thread handler and polled by run; only clearBusy
     * resets it, so run waits until something calls clearBusy.
     */
    private static volatile boolean isbusy;
    private String loginTime;
    int loginType = 0;
    /**
     * Bound to the main looper, so both cases run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The connected callback fires only while a manager exists and
                    // MqttSdk.connecting is true.
                    if(ImMessageCallback.imManager != null && MqttSdk.connecting){
                        ConnectionCallbackImpl config=ImMessageCallback.connCallback;
                        if(config!=null)config.onConnected();
                    }
                    break;
                case 1://账号在其他设备登录
                    isbusy = true;
                    AppState.loginState = 4;
                    // loginTime and deviceCode were written by login before it sent this message.
                    SessionManager.handleLoginElsewhere(DateUtil.formatSmartTimeString(QmddApplication.context,loginTime),deviceCode);
                    break;
            }
        }
    };

    private LoginThread(int type) {
        this.loginType = type;
    }

    public static void startLogin() {
        if (hWnd != null) {
            return;
        }
        // Type 1 means that a matching device also posts the connected message.
        hWnd = new LoginThread(1);
        hWnd.start();
    }

    public static void startLoginType(int type) {
        if (hWnd != null) {
            return;
        }
        hWnd = new LoginThread(type);
        hWnd.start();
    }
    public static void clearBusy(){
        isbusy = false;
    }
    @Override
    public void run() {
        int n_id = TimeBase.clientType;
        int action = loginType;
        // A login runs only when clientType equals AppState.userId and is positive; otherwise hWnd
        // is cleared at once.
        if (n_id == AppState.userId && n_id > 0) {
            String deviceToken= DeviceInfo.getInstallationId(DateTimeUtils.getCurrentContext());
            // A non-zero result means no attempt returned error 0; the URL configuration is then
            // fetched again with the flag true.
            if (login(loginType, n_id,action,deviceToken)!=0){
                GetUrlThread.fetchUrlConfig(DateTimeUtils.getCurrentContext(),true);
            }
            while (isbusy)
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            // Keeps hWnd set for another 5 s, so new starts are refused during that time.
            if (hWnd != null) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                hWnd = null;
            }
        } else {
            hWnd = null;
        }
    }

    /**
     * type only decides whether a matching device posts message 0, while loginKind is sent as the
     * request's "type"; run passes loginType for both.
     */
    public int login(int type,int gfid,int loginKind,String deviceToken) {
        int n_error = -1;
        // The loop stops on error 0 or after three attempts. A null response leaves n_error
        // unchanged (-1 before any reply) and the loop tries again.
        for (int i = 0; n_error != 0 && i < 3; i++) {
            SecureRequestParams requestParams = new SecureRequestParams();
            requestParams.putString("action", "login_dev");
            requestParams.putInt("gfid", gfid);
            requestParams.putInt("type", loginKind);
            requestParams.putInt("client_version", QmddApplication.verId);
            JSONObject jsonData = ApiRequester.requestJson(
                    ApiUrls.getGfimInfoUrl(),
                    requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if (null != jsonData) {
                // A response without "error" counts as 1, which is a failure.
                n_error = JsonBeanUtil.getIntOrDefault(jsonData, "error", 1);
                if (n_error == 0) {
                    String devid = JsonBeanUtil.getString(jsonData,"devid");
                    loginTime = JsonBeanUtil.getString(jsonData,"login_time");
                    diffTime = JsonBeanUtil.getInt(jsonData,"diff_time");
                    deviceCode = JsonBeanUtil.getString(jsonData,"device_code");
                    if(devid.equals(deviceToken)){
                        if(type!=0)
                            mHandler.sendEmptyMessage(0);
                    }else{
                        // For example, diff_time 120 marks the session busy and posts message 1,
                        // while 600 posts nothing; both still return 0.
                        if(diffTime<300){
                            isbusy = true;
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        }
        return n_error;
    }
}
