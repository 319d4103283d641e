/*
 * Logs in again as a chosen stored account after an account switch, on its own thread. run() calls
 * doLogin, which logs in with the saved password via LoginTask.loginByPhone when there is one, and
 * otherwise replays the stored login string and sign key through requestLogin. The outcome becomes
 * message 0, 1 or 2 on the handler field, which starts services, retries with a new thread, or
 * logs out and opens the login page. AppState.switchingAccount stays raised for the run.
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
import app.log.AppLog;
import app.message.SessionManager;
import app.push.PushInitializer;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.ui2.Md5Util;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.getpassword.AccountSafePhoneActivity;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.login.bean.GfManageBean;
import cn.pelranor.zsyl.qmdd.login.bean.LoginBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DeviceInfo;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 切换账号后的自动登陆线程
 */
public class GfLoginThread extends Thread {

	GfManageBean item;
	int messageWhat = 0;
	/**
	 * Attempts left; case 1 of the handler lowers it and hands it to any retry thread.
	 */
	public int retryCount = 3;
	Handler callback;
	Context context;

	public GfLoginThread(GfManageBean item, Context mContext, Handler hand, int what) {
		this.item = item;
		context = mContext;
		callback = hand;
		messageWhat = what;
	}

	private int requestLogin(String accountId, String getjson, String sign_key, String str) {
		int result = -1;
		String sign_time = String.valueOf(ApiRequester.getServerTime());
		String aes_key = Md5Util.md5(System.currentTimeMillis() + " " + new SecureRandom().nextLong());
		SecureRequestParams param = new SecureRequestParams();
		param.putString("action", "login_reget");
		param.putInt("change_gf", 1);
		param.putString("name", accountId);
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
			// The reply's stime is synced before the result is examined, so a repeat on 102 runs
			// after that sync.
			ApiRequester.syncServerTime(JsonBeanUtil.getString(root, "stime"));
			// Error 102 repeats the identical request; only a success with an empty gf_datas array
			// goes on to LoginTask.handleLoginResult, and any other code, including 0 with
			// accounts listed, is returned as is, while -1 means no reply.
			if (result == 102) {
				return requestLogin(accountId, getjson, sign_key, str);
			} else if (result == 0 && JsonBeanUtil.getJsonArray(root, "gf_datas").length() == 0) {
				return LoginTask.handleLoginResult(root, sign_time, "", aes_key, "", null, null, 0);
			}
		}
		return result;
	}

	/**
	 * 启动登录
	 * @return 登录结果码
	 */
	public int doLogin() {
		int result = 0;
		AppLog.logDebug("qmdd_login ", FormatUtils.nullToEmpty(item.gfpw).length() + " re="+item.id);

		int accountId = item.id;

		// Cleared up front; only the stored-credential branch raises it, and LoginThread.doLogin
		// waits while it is set.
		LoginTask.loggingIn = false;
		if (FormatUtils.nullToEmpty(item.gfpw).length() > 0) {//账号密码方式登录
			LoginBean loginBean = new LoginBean();
			loginBean.gfnum = item.account;
			loginBean.psw = item.gfpw;

			result = LoginTask.loginByPhone(loginBean, null, 0);
		}else {
			String sign_key = ChatDao.loadJsonBaseByTag(QmddApplication.context, accountId, "login_sign_key", "login_sign_key" + accountId);
			HashMap<String, String> getMap = ChatDao.loadJsonMap(accountId, "login_str");
			// Without a saved login string there is no silent login; 1 makes run() send message 2
			// and open the login page, unless AppState already shows a login.
			if (getMap == null) {
				AppLog.logDebug("qmdd_login ", " re11="+accountId);
				return 1;
			}

			LoginTask.loggingIn = true;
			AppLog.logDebug("qmdd_login ", " re12="+accountId);
			String getjson = getMap.get("getjson");

			result = requestLogin(item.account, getjson, sign_key, getMap.get("json_base"));

			LoginTask.loggingIn = false;
		}

		return  result;
	}


	/**
	 * Created without a Looper, so it is bound to the Looper of the thread that builds this
	 * object, not to this thread; the UI steps below run there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// startActivity needs a usable context, so a missing, non-Activity or finishing
			// context is swapped for the top context.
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
						// With 3 at start, the first two failures each start a retry thread
						// carrying the lowered count and the third stops, so at most three
						// attempts are made.
						retryCount--;
						if(retryCount > 0) {
							SessionManager.logoutSilently();
							GfLoginThread retry = new GfLoginThread(item, context, callback, messageWhat);
							retry.retryCount = retryCount;
							retry.start();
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
		AppState.switchingAccount = true;
		ChatDao.loadLoginUser();

		int result = doLogin();
		AppState.logEvent("login", "Login error=" + result);
		// AppState.loggedIn wins over the returned code; when it is false, -1 (no reply) does
		// nothing.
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
				// Codes 1 to 100 show the login page through message 2; 0 without a login sends
				// message 1 for a retry, e.g. 0 from requestLogin when gf_datas is not empty.
				TabBar.toInforChange(2, 2);
				if (result > 0) {// 显示登录页面
					handler.sendEmptyMessage(2);
				} else {// 重登陆
					handler.sendEmptyMessage(1);
				}
			}
		}

		// Cleared here as well so a failed run never leaves the switch flag raised.
		if (AppState.switchingAccount) {
			AppState.switchingAccount = false;
		}

		// Quitting this Looper right before loop() makes loop() return at once, so the thread ends
		// instead of blocking.
		Looper.myLooper().quit();
		Looper.loop();
	}


}
