/*
 * Silent re-login for the current AppState user, run as at most one thread tracked in the static
 * loginThread slot. startLoginThread starts it when the slot is empty and retries remain; run()
 * calls doLogin, which waits out any login already flagged by LoginTask.loggingIn, then uses the
 * saved password or replays the stored login string through requestRelogin. The result becomes
 * message 0, 1 or 2 on the handler field, mapped as in GfLoginThread, and run() frees the slot
 * when done.
 */
package app.login;

import app.text.FormatUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.api.ServantTypeApi;
import app.message.SessionManager;
import app.push.PushInitializer;
import app.text.ApiRequester;
import app.text.NotificationHelper;
import app.text.SecureRequestParams;
import app.ui2.Md5Util;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.getpassword.AccountSafePhoneActivity;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.login.bean.LoginBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DeviceInfo;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自动登陆线程
 */
public class LoginThread extends Thread {

	public static Thread loginThread = null;
	/**
	 * Shared by all instances and reset to 3 only by a success message; once it reaches 0,
	 * startLoginThread starts nothing.
	 */
	public static int retryCount = 3;

	Handler callback;
	Context context;
	int messageWhat = 0;

	private LoginThread(Context mContext, Handler hand, int what) {
		context = mContext;
		callback = hand;
		messageWhat = what;
	}

	/**
	 * 判断线程是否存在
	 */
	public static boolean isRunning() {
		return loginThread != null;
	}

	/**
	 * 启动登录
	 * @return 登录结果码
	 */
	public static int doLogin() {
		boolean isLogin = false;
		// Polls once a second while another login, such as GfLoginThread's stored-credential
		// request, holds the flag.
		while (LoginTask.loggingIn) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isLogin = true;
		}
		// If it had to wait and that login left a sign id, 0 is returned without sending a second
		// request.
		if (isLogin && AppState.loggedIn && AppState.loginSignId != null && AppState.loginSignId.length() > 0) return 0;

		NotificationHelper.channelVersion = 1;

		int result = 1;
		// userId keys the stored credentials in ChatDao, while userAccount is the name sent to the
		// server and the account used for password login.
		int userId = AppState.userId;
		int accountId = AppState.userAccount;
		// 密码登录
		String localPw = FormatUtils.nullToEmpty(AppState.password);
		if (localPw.length() > 0) {
			LoginBean item = new LoginBean();
			item.gfnum = String.valueOf(accountId);
			item.psw = AppState.password;
			// 用户名密码登陆
			result = LoginTask.loginByPhone(item, null, 0);
			return  result;
		}
		// 网络登录
		String sign_key = ChatDao.loadJsonBaseByTag(QmddApplication.context, userId, "login_sign_key", "login_sign_key" + userId);
		HashMap<String, String> getMap = ChatDao.loadJsonMap(userId, "login_str");
		// 1 leads run() to message 2 and the login page unless AppState already shows a login.
		if (getMap == null) return 1;
		LoginTask.loggingIn = true;
		result = requestRelogin(accountId, getMap.get("getjson"), sign_key, getMap.get("json_base"));
		LoginTask.loggingIn = false;
		return result;
	}

	/**
	 * 开始登陆（不带回调）
	 */
	public static void startLogin(Context context) {
		startLoginThread(context, null, 0);
	}

	/**
	 * 开始登陆
	 */
	public static void startLoginThread(Context context, Handler hand, int what) {
		PushInitializer.initPush(context);
		// Push setup runs on every call, even when no thread is started.
		if (loginThread != null || retryCount <= 0) return;
		loginThread = new LoginThread(context, hand, what);
		loginThread.start();
	}

	/**
	 * Same request as GfLoginThread.requestLogin but without change_gf and with the name as an
	 * int; 102 repeats it, and -1 means no reply.
	 */
	private static int requestRelogin(int accountId, String getjson, String sign_key, String str) {
		int result = -1;
		String sign_time = String.valueOf(ApiRequester.getServerTime());
		String aes_key = Md5Util.md5(System.currentTimeMillis() + " " + new SecureRandom().nextLong());
		SecureRequestParams param = new SecureRequestParams();
		param.putString("action", "login_reget");
		param.putInt("name", accountId);
		param.putString("login_str", str);
		param.putString("aes_key", aes_key);
		param.putInt("client_version", QmddApplication.verId);
		param.putString("device_code", DeviceInfo.getDeviceInfo());
		param.putString("device_uuid", DeviceInfo.getInstallationId(DateTimeUtils.getCurrentContext()));
		param.putString("user_ip", ServantTypeApi.defaultServantTag(DateTimeUtils.getCurrentContext()));
		param.putInt("push_type", QmddApplication.push);
		param.putString("push_id", FormatUtils.nullToEmpty(PushInitializer.getRegId2()));
		JSONObject root = ApiRequester.requestJson(ApiUrls.getGfimInfoUrl(), param.withCredentials(getjson, sign_key));
		if (root != null) {
			result = JsonBeanUtil.getIntOrDefault(root, "error", 1);
			ApiRequester.syncServerTime(JsonBeanUtil.getString(root, "stime"));
			if (result == 102) {
				return requestRelogin(accountId, getjson, sign_key, str);
			} else if (result == 0 && JsonBeanUtil.getJsonArray(root, "gf_datas").length() == 0) {
				return LoginTask.handleLoginResult(root, sign_time, "", aes_key, "", null, null, 0);
			}
		}
		return result;
	}

	public static void stopLogin() {
		// The slot is cleared at once, so a later startLoginThread can start another thread while
		// this one may still be finishing.
		if (loginThread != null && !loginThread.isInterrupted()) {
			loginThread.interrupt();
			loginThread = null;
		}
	}

	/**
	 * Bound to the Looper of the thread that calls startLoginThread, since it is created during
	 * the constructor there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) context = DateTimeUtils.getTopContext();
			AppState.logEvent("alogin", "msg Login error=" + msg.what);
			try {
				switch (msg.what) {
					case 0:
						retryCount = 3;
						if (TabBar.isOn() && MyBaseActivity.BandPhoneOrReal()) {
							Intent in = new Intent(context, AccountSafePhoneActivity.class);
							context.startActivity(in);
						} else {
							SessionManager.startServices();
						}
						break;
					case 1:
						// With 3 at start, the first two failures each start a retry and the third
						// stops, leaving startLoginThread idle until a message 0 resets the count.
						retryCount--;
						if(retryCount > 0) {
							SessionManager.logoutSilently();
							LoginThread.startLogin(context);
						}
						break;
					case 2:
						SessionManager.logout();
						{
							Intent it = new Intent();
							it.setClass(context, LoginPageActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							context.startActivity(it);
						}
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void run() {
		Looper.prepare();
		// 启动登录
		TabBar.toInforChange(2, 1);
		int result = doLogin();
		AppState.logEvent("login", "Login error=" + result);
		if (AppState.loggedIn) {
			if (AppState.switchingAccount) AppState.switchingAccount = false;
			if (callback != null) {
				callback.sendEmptyMessage(messageWhat);
			}
			handler.sendEmptyMessage(0);
		} else if (result != -1) {
			if (result < 0 || result > 100) {// 超出范围的结果按已登录处理
				AppState.loggedIn = true;
				if (AppState.switchingAccount) AppState.switchingAccount = false;
				if (callback != null) {
					callback.sendEmptyMessage(messageWhat);
				}
				handler.sendEmptyMessage(0);
			} else {
				TabBar.toInforChange(2, 2);
				if (result > 0) {// 显示登录页面
					handler.sendEmptyMessage(2);
				} else {// 重登陆
					handler.sendEmptyMessage(1);
				}
			}
		}
		// Cleared only when the slot still holds this thread, so a thread ending after stopLogin
		// does not clear a newer one.
		if (loginThread != null && loginThread == Thread.currentThread()) loginThread = null;

		// quitSafely before loop() lets loop() return right away, so the thread ends.
		Looper.myLooper().quitSafely();
		Looper.loop();
	}
}
