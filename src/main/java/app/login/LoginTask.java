/*
 * Runs one login attempt on a background thread and applies the server's answer to shared app
 * state and the local database. run() picks a request builder by login_type: name and password,
 * phone and SMS code, or a third-party token. Each builder posts its parameters, syncs server time
 * and retries on error 102. It then either returns an account list through bean.gfBeans for the
 * user to choose from, or hands the response to handleLoginResult. handleLoginResult caches the
 * response and stores the user row, and on a normal sign-in it also fills AppState.
 */
package app.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.Thread.GetUrlThread;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AddressBean;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.WeatherDao;
import cn.pelranor.zsyl.qmdd.login.bean.LoginBean;
import cn.pelranor.zsyl.qmdd.login.bean.LoginGFBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DeviceInfo;

import app.api.ApiUrls;
import app.api.ClubDataApi;
import app.api.ImServerApi;
import app.api.JsonBeanUtil;
import app.api.ServantTypeApi;
import app.crowd.sync.FriendListLoader;
import app.ui2.Md5Util;
import app.push.PushInitializer;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.NotificationHelper;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends Thread {

    /**
     * Shared by every login path and thread. It is set when a request starts, so a call made while
     * another is running returns -1 at once. It is cleared before each return except the
     * account-selection one, and run() clears it afterwards.
     */
    public static boolean loggingIn;
    LoginBean loginBean;
    public Handler handler;
    /**
     * The Message.what used for the final login result; the account-selection list is reported
     * under bean.sel_what instead.
     */
    public int messageWhat;

    public LoginTask(LoginBean bean, Handler handler, int what) {
        this.loginBean = bean;
        this.handler = handler;
        this.messageWhat = what;
    }

    /**
     * Applies a server response and returns 0 when datas holds a positive uid, else 1; the same
     * code goes as arg1 in a message under what. loginTs is the request timestamp and dataTs the
     * timestamp of the response used, so they differ only when a cached response is replayed.
     * thirdJson, when given, gains the response's third-party fields and is stored with the user.
     */
    public static int handleLoginResult(JSONObject json, String loginTs, String dataTs, String decryptKey, String password, JSONObject thirdJson, Handler handler, int what) {
        // Default text, replaced by the server's msg only once a valid uid is found.
        String msg = QmddApplication.context.getString(R.string.login_fail);
        // Weather and notify data are stored before the uid check, so they are kept even when the
        // login itself fails.
        JSONArray weather = JsonBeanUtil.getJsonArray(json, "weather_data");
        if (weather != null) {
            WeatherDao.saveWeatherData(weather);
        }

        JSONObject notify = JsonBeanUtil.getJsonObject(json, "notify_section");
        if (notify != null) {
            // Stores the whole section, then one row per datas entry with a non-empty code, keyed
            // "notify_section"+code and holding the entry name followed by the section name. For a
            // section named N and an entry with code "7" and name "T", the key is
            // "notify_section7" and the value "TN".
            ChatDao.saveJsonData(0, "notify_section", "notify_section", notify.toString());
            JSONArray datas = JsonBeanUtil.getJsonArray(notify, "datas");
            String com = JsonBeanUtil.getString(notify, "name");
            int len = datas.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, i);
                String code = JsonBeanUtil.getString(item, "code");
                if (code.length() > 0) {
                    String title = JsonBeanUtil.getString(item, "name");
                    ChatDao.saveJsonData(0, "notify_section" + code, "notify_section", title + com);
                }
            }
        }

        JSONObject data;
        // A non-empty key means datas arrives encrypted. The mobile and third-party paths pass the
        // random key they sent as aes_key, and the password path passes the password.
        if (decryptKey.length() > 0) {
            data = JsonBeanUtil.parseJsonObject(JsonBeanUtil.decryptField(json, "datas", decryptKey, true));
        } else {
            data = JsonBeanUtil.getJsonObject(json, "datas");
        }

        int res = 1;
        // addAccount 1 saves the account to the database with state argument 2 and leaves
        // AppState's session fields untouched.
        if (JsonBeanUtil.getIntOrDefault(json, "addAccount", 0) == 1) {
            if (data != null && JsonBeanUtil.getIntOrDefault(data, "uid", 0) > 0) {
                res = 0;
                msg = JsonBeanUtil.getString(json, "msg");
                String loginSignKey = JsonBeanUtil.getString(data, "login_sign_key");
                int uid = JsonBeanUtil.getIntOrDefault(data, "uid", 0);
                String loginSignId = JsonBeanUtil.getString(data, "login_sign_id");
                // Only cache freshly received data, not data restored from the cache
                if (dataTs.equals(loginTs)) {
                    // Three rows are written: the raw response under the login timestamp, the sign
                    // key, and login_str keyed by the sign id.
                    ChatDao.saveJsonData(uid, "login", loginTs, json.toString());
                    ChatDao.saveJsonData(uid, "login_sign_key", "login_sign_key" + uid, loginSignKey);
                    ChatDao.saveJsonData(uid, "login_str", loginSignId, JsonBeanUtil.getString(data, "login_str"));
                }

                String nc = JsonBeanUtil.getString(data, "nc");
                String tx = JsonBeanUtil.getString(data, "tx");
                int account = JsonBeanUtil.getInt(data, "account");
                int verId = JsonBeanUtil.getInt(data, "version");
                String gfCode = JsonBeanUtil.getString(data, "GRQM");
                int sex = JsonBeanUtil.getIntOrDefault(data, "SEX", 0);
                String msgKey = JsonBeanUtil.getString(data, "msg_key");
                // real_info is parsed here because saveUserLogin below needs its password and
                // security phone fields.
                RealNameInfo realInfo = ClubDataApi.fetchRealNameInfo(JsonBeanUtil.getString(data, "real_info"), uid);
                JsonBeanUtil.putObject(thirdJson, "third_set_login_ps", JsonBeanUtil.getIntOrDefault(data, "third_set_login_ps", 0));

                String json_str = "";
                int type = 0;
                // Without third-party data the account is stored with type 0 and an empty info
                // string.
                if (thirdJson != null) {
                    JsonBeanUtil.putString(thirdJson, "third_login_title", JsonBeanUtil.getString(data, "third_login_title"));
                    JsonBeanUtil.putString(thirdJson, "third_login_content", JsonBeanUtil.getString(data, "third_login_content"));
                    json_str = thirdJson.toString();
                    type = JsonBeanUtil.getInt(thirdJson, "third_type");
                }

                ChatDao.saveUserLogin(uid, account, type, json_str, nc, password, tx, gfCode, sex, 2, verId, msgKey, loginSignId, loginSignKey, realInfo.getReal_pass(), realInfo.security_phone_country_code, realInfo.security_phone);
            }
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(what, res, 1, msg));
            }
            // This branch returns here, so none of the AppState updates below run for an added
            // account.
            loggingIn = false;
            return res;
        }

        int res2 = 1;
        // A missing or non-positive uid marks the app as signed out and goes straight to the
        // result message with code 1.
        if (data == null || JsonBeanUtil.getIntOrDefault(data, "uid", 0) <= 0) {
            AppState.loggedIn = false;
        } else {
            String loginSignKey = JsonBeanUtil.getString(data, "login_sign_key");
            int uid = JsonBeanUtil.getIntOrDefault(data, "uid", 0);
            // userId is set first because fetchRealNameInfo below is passed AppState.userId.
            AppState.userId = uid;
            if (uid > 0) {
                res2 = 0;
                msg = JsonBeanUtil.getString(json, "msg");
            }
            AppState.realSetLastTime = JsonBeanUtil.getString(data, "real_set_lasttime");
            AppState.realSetNotify = JsonBeanUtil.getString(data, "real_set_notify");
            AppState.realNameInfo = ClubDataApi.fetchRealNameInfo(JsonBeanUtil.getString(data, "real_info"), AppState.userId);
            // The address bean is created once and then filled from last_address on each login.
            if (AppState.addressBean == null) {
                AppState.addressBean = new AddressBean();
            }
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(data, "last_address"), AppState.addressBean);
            AppState.loginState = 1;
            AppState.loginSignKey = JsonBeanUtil.getString(data, "login_sign_key");
            AppState.loginSignId = JsonBeanUtil.getString(data, "login_sign_id");
            // Only cache freshly received data, not data restored from the cache
            if (dataTs.equals(loginTs)) {
                ChatDao.saveJsonData(uid, "login", loginTs, json.toString());
                ChatDao.saveJsonData(uid, "login_sign_key", "login_sign_key" + uid, loginSignKey);
                ChatDao.saveJsonData(uid, "login_str", AppState.loginSignId, JsonBeanUtil.getString(data, "login_str"));
            }

            AppState.userName = JsonBeanUtil.getString(data, "nc");
            String tx = AppState.userIcon = JsonBeanUtil.getString(data, "tx");
            int account = JsonBeanUtil.getInt(data, "account");
            AppState.beanBalance = JsonBeanUtil.getStringOrDefault(data, "beans", "0");
            int verId = JsonBeanUtil.getInt(data, "version");
            AppState.userSign = JsonBeanUtil.getString(data, "GRQM");
            AppState.userSex = JsonBeanUtil.getIntOrDefault(data, "SEX", 0);
            AppState.msgKey = JsonBeanUtil.getString(data, "msg_key");
            // The flag is kept in AppState and also copied into thirdJson before thirdJson is
            // stored as thirdInfo.
            JsonBeanUtil.putObject(thirdJson, "third_set_login_ps", AppState.thirdSetLoginPs = JsonBeanUtil.getIntOrDefault(data, "third_set_login_ps", 0));
            if (thirdJson != null) {
                JsonBeanUtil.putString(thirdJson, "third_login_title", JsonBeanUtil.getString(data, "third_login_title"));
                JsonBeanUtil.putString(thirdJson, "third_login_content", JsonBeanUtil.getString(data, "third_login_content"));
                AppState.thirdInfo = thirdJson.toString();
                AppState.thirdType = JsonBeanUtil.getInt(thirdJson, "third_type");
            }

            RealNameInfo realInfo = AppState.realNameInfo;
            // The row is saved with state argument 1, then loadUserSettings reads that user's
            // stored settings back.
            ChatDao.saveUserLogin(uid, account, AppState.thirdType, AppState.thirdInfo, AppState.userName, password, tx, AppState.userSign, AppState.userSex, 1, verId, AppState.msgKey, AppState.loginSignId, AppState.loginSignKey, AppState.realNameInfo.getReal_pass(), realInfo.security_phone_country_code, realInfo.security_phone);
            ChatDao.loadUserSettings(uid);
            // loggedIn becomes true only after the uid and the stored row are in place, and the
            // tail below tests it.
            if (AppState.userId != 0) {
                AppState.loggedIn = true;
                AppState.loginVerified = true;
            }

            String crowds = JsonBeanUtil.getString(data, "crowds");
            JsonBeanUtil.getString(data, "club");
            String flist = JsonBeanUtil.getString(data, "flist");
            ImServerApi.saveCustomerServices(JsonBeanUtil.getJsonArray(data, "cs_datas"));
            String programIds = JsonBeanUtil.getString(data, "live_remind_program_id");
            // Each comma-separated id is appended as ",LP"+id to the existing tags; for "12,34"
            // the tags gain ",LP12,LP34".
            if (programIds.length() > 0) {
                for (String programId : (ArrayList<String>) TextHelper.splitToList(programIds, ",", true)) {
                    AppState.liveRemindTags = AppState.liveRemindTags + ",LP" + programId;
                }
            }
            // The friend list in the response is parsed first, and it is loaded separately only if
            // that parse fails.
            if (!FriendListLoader.parseFriendList(flist, uid)) {
                FriendListLoader.loadFriendList();
            }
            ImServerApi.fetchCrowdsAsync(uid, crowds);
            // The stored account and password are replaced when the version, account or password
            // differs.
            if (verId != AppState.userVer || (account != AppState.userAccount || AppState.password != password)) {
                AppState.userAccount = account;
                AppState.password = password;
            }
            AppState.userId = uid;
            // A user seen for the first time gets a config row before the login state is recorded
            // against it.
            if (!ChatDao.hasUserLogin(uid)) {
                ChatDao.insertUserConfig(uid, 1, 1);
            }
            AppState.logEvent("GetJson_login", AppState.userId + "  Macro.LOGIN_LOUT Login" + AppState.loginState);
            ChatDao.setUserLogout(uid, AppState.loginState);
            RealNameInfo realInfo3 = AppState.realNameInfo;
            if (realInfo3 != null) {
                realInfo3.security_phone.length();
            }
        }

        // Reached from both outcomes of the main path; only a completed sign-in resets these
        // values.
        if (AppState.loggedIn) {
            AppState.loginRunning = false;
            NotificationHelper.channelVersion = 1;
            LoginThread.retryCount = 3;
        }

        // arg1 carries 0 on success or 1 on failure, arg2 is 1 and obj is the message text.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, res2, 1, msg));
        }

        loggingIn = false;
        return res2;
    }

    /**
     * Logs in with an account name and password. It returns -1 when another attempt is running or
     * nothing came back, and the server's error code on failure. When no account choice is needed
     * it returns handleLoginResult's 0 or 1, and it returns 0 when a choice list was sent.
     */
    public static int loginByPhone(LoginBean bean, Handler handler, int what) {
        if (loggingIn) {
            return -1;
        }
        loggingIn = true;

        // The server-adjusted time is the request timestamp; dataTs starts equal to it and changes
        // only if the cached response is used.
        long now = ApiRequester.getServerTime();
        String loginTs = String.valueOf(now);
        String dataTs = loginTs;

        SecureRequestParams action = new SecureRequestParams();
        action.putString("action", "login_phone");
        action.putInt("addAccount", bean.addAccount);
        action.putString("name", bean.gfnum);
        // A chosen account overrides the typed name, so both the request and the signature use it.
        if (bean.selBean != null) {
            action.putString("name", bean.selBean.gf_account);
        }
        action.putInt("client_version", QmddApplication.verId);
        action.putString("device_code", DeviceInfo.getDeviceInfo());
        action.putString("device_uuid", DeviceInfo.getInstallationId(DateTimeUtils.getCurrentContext()));
        action.putString("login_ts", loginTs);
        String psw = bean.psw;
        // The signature is the MD5 of action, name, timestamp and password joined together. For
        // name "abc", loginTs "100" and psw "pw" it hashes "login_phoneabc100pw"; the password
        // itself is not put in the parameters.
        action.putString("dysign", Md5Util.md5(action.get("action") + action.get("name") + loginTs + psw));
        action.putString("user_ip", ServantTypeApi.defaultServantTag(DateTimeUtils.getCurrentContext()));
        action.putInt("push_type", QmddApplication.push);
        action.putString("push_id", FormatUtils.nullToEmpty(PushInitializer.getRegId2()));

        // Third-party credentials are sent too when present; auth_code is added only for
        // third_type 1439.
        if (FormatUtils.nullToEmpty(bean.third_json).length() > 0) {
            JSONObject third_json = JsonBeanUtil.parseJsonObject(bean.third_json);
            int type = JsonBeanUtil.getInt(third_json, "third_type");
            String user_id = JsonBeanUtil.getString(third_json, "unionid");
            String openid = JsonBeanUtil.getString(third_json, "openid");
            String token = JsonBeanUtil.getString(third_json, "access_token");
            action.putInt("third_type", type);
            action.putString("openid", FormatUtils.nullToEmpty(openid));
            action.putString("third_user_id", FormatUtils.nullToEmpty(user_id));
            action.putString("access_token", FormatUtils.nullToEmpty(token));
            if (type == 1439) {
                action.putString("auth_code", JsonBeanUtil.getString(third_json, "auth_code"));
            }
        }

        JSONObject json = ApiRequester.requestJson(ApiUrls.getGfimInfoUrl(), action.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // Offline fallback: reuse the cached login response from the same day
        if (json == null && bean.addAccount == 0 && AppState.userId > 0 && bean.psw.length() > 0) {
            // The fallback is tried only when re-signing an existing user with a password, never
            // while adding an account. The cached getjson timestamp becomes dataTs, which keeps
            // handleLoginResult from caching the response again.
            HashMap<String, String> value = ChatDao.loadJsonMap(AppState.userId, "login");
            if (value != null && DateTimeUtils.normalizeDate(loginTs) == DateTimeUtils.normalizeDate(value.get("getjson"))) {
                json = JsonBeanUtil.parseJsonObject(value.get("json_base"));
                dataTs = value.get("getjson");
            }
        }

        String msg = QmddApplication.context.getString(R.string.login_fail);
        int resultCode = -1;
        if (json != null) {
            // error defaults to 1 when missing, and server time is synced before any branch, so
            // the retry below uses the corrected clock.
            resultCode = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg = JsonBeanUtil.getString(json, "msg");
            ApiRequester.syncServerTime(JsonBeanUtil.getString(json, "stime"));
            // Error 102 clears the flag and re-runs the whole request with a fresh timestamp and
            // signature.
            if (resultCode == 102) {
                loggingIn = false;
                return loginByPhone(bean, handler, what);
            }
            if (resultCode == 0) {
                JSONArray gf_datas = JsonBeanUtil.getJsonArray(json, "gf_datas");
                if (gf_datas.length() == 0) {
                    // No account list means the login is complete; psw goes in as both the decrypt
                    // key and the password to store.
                    return handleLoginResult(json, loginTs, dataTs, psw, psw, null, handler, what);
                }
                // Several accounts are copied into bean.gfBeans and announced under bean.sel_what
                // so the caller can pick one. The flag stays set on this return, and run() clears
                // it.
                bean.gf_notify = msg;
                bean.gfBeans = new ArrayList<>();
                int len = gf_datas.length();
                for (int i = 0; i < len; i++) {
                    LoginGFBean gfBean = new LoginGFBean();
                    JSONObject jsonAt = JsonBeanUtil.getJsonObjectAt(gf_datas, i);
                    JsonBeanUtil.populateFromJsonObject(jsonAt, gfBean);
                    bean.gfBeans.add(gfBean);
                }
                // Without a handler the code falls through to the tail, which reports code 0 under
                // what.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(bean.sel_what, resultCode, 1, msg));
                    return resultCode;
                }
            }
        }

        // A failed add-account attempt keeps the current session; only a normal attempt signs the
        // app out.
        if (bean.addAccount == 0) {
            AppState.loggedIn = false;
        }

        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, resultCode, 1, msg));
        }

        loggingIn = false;
        return resultCode;
    }

    /**
     * Logs in with a phone number and SMS code, returning and reporting the same way as
     * loginByPhone. Instead of a signature it sends a random aes_key, which handleLoginResult then
     * uses to decrypt datas.
     */
    private static int loginByMobile(LoginBean bean, Handler handler, int what) {
        if (loggingIn) {
            return -1;
        }
        loggingIn = true;

        long now = ApiRequester.getServerTime();
        String now_str = String.valueOf(now);
        // The per-request key is the MD5 of the current millis, a space and a SecureRandom long.
        String aes_key_str = Md5Util.md5(System.currentTimeMillis() + " " + new SecureRandom().nextLong());

        SecureRequestParams action = new SecureRequestParams();
        action.putString("action", "login_by_mobile");

        action.putInt("addAccount", bean.addAccount);
        action.putString("phone_code", bean.mob_code);
        action.putString("phone", bean.mob);
        action.putString("sms_code", bean.mobile_sms_code);
        if (bean.selBean != null) {
            action.putString("name", bean.selBean.gf_account);
        }
        // check_id is sent empty when unset; after an account list comes back it holds the id the
        // server returned with it.
        action.putString("check_id", FormatUtils.nullToEmpty(bean.check_id));
        action.putInt("client_version", QmddApplication.verId);
        action.putString("device_code", DeviceInfo.getDeviceInfo());
        action.putString("device_uuid", DeviceInfo.getInstallationId(DateTimeUtils.getCurrentContext()));
        action.putString("aes_key", aes_key_str);
        action.putString("user_ip", ServantTypeApi.defaultServantTag(DateTimeUtils.getCurrentContext()));
        action.putInt("push_type", QmddApplication.push);
        action.putString("push_id", FormatUtils.nullToEmpty(PushInitializer.getRegId2()));

        if (FormatUtils.nullToEmpty(bean.third_json).length() > 0) {
            JSONObject third_json = JsonBeanUtil.parseJsonObject(bean.third_json);
            int type = JsonBeanUtil.getInt(third_json, "third_type");
            String user_id = JsonBeanUtil.getString(third_json, "unionid");
            String openid = JsonBeanUtil.getString(third_json, "openid");
            String token = JsonBeanUtil.getString(third_json, "access_token");
            action.putInt("third_type", type);
            action.putString("openid", FormatUtils.nullToEmpty(openid));
            action.putString("third_user_id", FormatUtils.nullToEmpty(user_id));
            action.putString("access_token", FormatUtils.nullToEmpty(token));
            if (type == 1439) {
                action.putString("auth_code", JsonBeanUtil.getString(third_json, "auth_code"));
            }
        }

        // This path has no cached fallback, so a missing response ends as -1.
        JSONObject json = ApiRequester.requestJson(ApiUrls.getPhoneInfoUrl(), action.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        String msg = QmddApplication.context.getString(R.string.login_fail);
        int resultCode = -1;
        if (json != null) {
            resultCode = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg = JsonBeanUtil.getString(json, "msg");
            ApiRequester.syncServerTime(JsonBeanUtil.getString(json, "stime"));
            // The 102 retry builds a new timestamp and a new aes_key.
            if (resultCode == 102) {
                loggingIn = false;
                return loginByMobile(bean, handler, what);
            }
            if (resultCode == 0) {
                JSONArray gf_datas = JsonBeanUtil.getJsonArray(json, "gf_datas");
                if (gf_datas.length() == 0) {
                    // Both timestamps come from the same now, so they are equal and
                    // handleLoginResult caches this response; no password is stored.
                    return handleLoginResult(json, now + "", now_str, aes_key_str, "", null, handler, what);
                }
                // Kept on the bean so the request made after the choice can send it back.
                bean.check_id = JsonBeanUtil.getString(json, "check_id");
                bean.gf_notify = msg;
                bean.gfBeans = new ArrayList<>();
                int len = gf_datas.length();
                for (int i = 0; i < len; i++) {
                    LoginGFBean gfBean = new LoginGFBean();
                    JSONObject jsonAt = JsonBeanUtil.getJsonObjectAt(gf_datas, i);
                    JsonBeanUtil.populateFromJsonObject(jsonAt, gfBean);
                    bean.gfBeans.add(gfBean);
                }

                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(bean.sel_what, resultCode, 1, msg));
                    return resultCode;
                }
            }
        }

        if (bean.addAccount == 0) {
            AppState.loggedIn = false;
        }

        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, resultCode, 1, msg));
        }

        loggingIn = false;
        return resultCode;
    }

    /**
     * Logs in with the third-party token fields in bean.third_json, sending no_register and gfsel
     * as 1. It returns and reports like the other paths, except that error 50 adds notice texts to
     * the message data.
     */
    private static int loginByThird(LoginBean bean, Handler handler, int what) {
        if (loggingIn) {
            return -1;
        }
        // An empty gw_url triggers a URL config fetch before the request is built.
        String gw_url = FormatUtils.nullToEmpty(ApiUrls.loadUrlConfig().gw_url);
        int len = gw_url.length();
        if (len == 0) {
            GetUrlThread.fetchUrlConfig(DateTimeUtils.getCurrentContext(), false);
        }

        JSONObject third_json = JsonBeanUtil.parseJsonObject(bean.third_json);
        int type = JsonBeanUtil.getInt(third_json, "third_type");
        String user_id = JsonBeanUtil.getString(third_json, "unionid");
        String openid = JsonBeanUtil.getString(third_json, "openid");
        String token = JsonBeanUtil.getString(third_json, "access_token");

        loggingIn = true;
        long now = ApiRequester.getServerTime();
        String now_str = String.valueOf(now);
        String now_str2 = now_str;
        String msg = QmddApplication.context.getString(R.string.login_fail);
        String aes_key_str = Md5Util.md5(System.currentTimeMillis() + " " + new SecureRandom().nextLong());

        SecureRequestParams action = new SecureRequestParams();
        action.putString("action", "third_login");

        action.putInt("addAccount", bean.addAccount);

        action.putInt("no_register", 1);
        action.putInt("gfsel", 1);
        if (bean.selBean != null) {
            action.putString("name", bean.selBean.gf_account);
        }

        action.putInt("third_type", type);
        action.putString("openid", FormatUtils.nullToEmpty(openid));
        action.putString("third_user_id", FormatUtils.nullToEmpty(user_id));
        action.putString("access_token", FormatUtils.nullToEmpty(token));
        if (type == 1439) {
            action.putString("auth_code", JsonBeanUtil.getString(third_json, "auth_code"));
        }

        action.putString("device_code", DeviceInfo.getDeviceInfo());
        action.putString("device_uuid", DeviceInfo.getInstallationId(DateTimeUtils.getCurrentContext()));
        // The client version goes under device_type here, where the other paths send
        // client_version.
        action.putInt("device_type", QmddApplication.verId);
        action.putString("aes_key", aes_key_str);
        action.putString("user_ip", ServantTypeApi.defaultServantTag(DateTimeUtils.getCurrentContext()));
        action.putInt("push_type", QmddApplication.push);
        action.putString("push_id", FormatUtils.nullToEmpty(PushInitializer.getRegId2()));

        JSONObject json = ApiRequester.requestJson(ApiUrls.getGfimInfoUrl(), action.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int resultCode = -1;
        if (json != null) {
            resultCode = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg = JsonBeanUtil.getString(json, "msg");
            ApiRequester.syncServerTime(JsonBeanUtil.getString(json, "stime"));
            if (resultCode == 102) {
                loggingIn = false;
                return loginByThird(bean, handler, what);
            }
            if (resultCode == 0) {
                JSONArray gf_datas = JsonBeanUtil.getJsonArray(json, "gf_datas");
                if (gf_datas.length() == 0) {
                    // third_json is passed on so handleLoginResult can add the response's
                    // third-party fields and store it with the user.
                    return handleLoginResult(json, now + "", now_str2, aes_key_str, "", third_json, handler, what);
                }
                bean.check_id = JsonBeanUtil.getString(json, "check_id");
                bean.gf_notify = msg;
                bean.gfBeans = new ArrayList<>();
                int len2 = gf_datas.length();
                for (int i = 0; i < len2; i++) {
                    LoginGFBean gfBean = new LoginGFBean();
                    JSONObject jsonAt = JsonBeanUtil.getJsonObjectAt(gf_datas, i);
                    JsonBeanUtil.populateFromJsonObject(jsonAt, gfBean);
                    bean.gfBeans.add(gfBean);
                }
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(bean.sel_what, resultCode, 1, msg));
                    return resultCode;
                }
            }
        }

        if (bean.addAccount == 0) {
            AppState.loggedIn = false;
        }

        if (handler != null) {
            Message message = handler.obtainMessage(what, resultCode, 1, msg);
            // Error 50 puts band_gf_notify and register_gf_notify into the message's Bundle as
            // "band" and "reg".
            if (resultCode == 50) {
                Bundle data = new Bundle();
                data.putString("band", JsonBeanUtil.getString(json, "band_gf_notify"));
                data.putString("reg", JsonBeanUtil.getString(json, "register_gf_notify"));
                message.setData(data);
                handler.sendMessage(message);
            } else {
                handler.sendMessage(message);
            }
        }

        loggingIn = false;
        return resultCode;
    }

    /**
     * Clears loggingIn before and after the attempt, so a flag left set by an account-selection
     * return cannot block the next task. login_type 1 uses name and password, 2 the phone and SMS
     * code, and any other value the third-party token.
     */
    @Override
    public void run() {
        LoginBean bean = this.loginBean;
        // loginRunning is raised only for a normal sign-in; handleLoginResult lowers it once the
        // login succeeds.
        if (bean.addAccount == 0) {
            AppState.loginRunning = true;
        }
        loggingIn = false;
        int loginType = bean.login_type;
        if (loginType == 1) {
            loginByPhone(bean, this.handler, this.messageWhat);
        } else if (loginType == 2) {
            loginByMobile(bean, this.handler, this.messageWhat);
        } else {
            loginByThird(bean, this.handler, this.messageWhat);
        }

        loggingIn = false;
    }
}
