/*
 * Obtains and holds a guest identity (userId, loginSignKey) for the "unregistered_tourists" flow,
 * keeping it in static fields and in a ChatDao cache that is dropped when its date check fails.
 * loginGuest first gets the server's RSA public key through fetchRsaKey, which caches the key the
 * same way. It then either restores the identity from cache or posts an encrypted device
 * description and decrypts the reply's "datas" with the same per-call secret. getInstance and
 * relogin start this when the sign key is missing or short, and ensureLoggedIn repeats it until
 * userId is set.
 */
package app.login;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.api.ServantTypeApi;
import app.text.ApiRequester;
import app.text.Base64Codec;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import app.ui2.Md5Util;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DeviceInfo;
import cn.pelranor.zsyl.qmdd.util.RsaUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guest session.
 * Ensures there is a valid id + login sign key for the "unregistered_tourists" flow.
 */
public class GuestSession {

    public static String loginSignKey;
    public static String userId;

    /**
     * Set at the start of loginGuest and cleared on every exit path, including after caught
     * exceptions, so a call made while a run is under way returns at once.
     */
    private static boolean busy;

    private static GuestSession instance;

    /**
     * Leaves userId and loginSignKey unchanged when the key fetch, the request or the parsing
     * fails; callers read those fields afterwards to see the outcome.
     */
    private static void loginGuest() {
        if (busy)
            return;
        busy = true;
        String rsa = fetchRsaKey();
        // Without a server key the secret below cannot be RSA-encrypted for the server, so the
        // method gives up before touching the cache.
        if (FormatUtils.nullToEmpty(rsa).length() == 0) {
            busy = false;
            return;
        }

        // The per-call secret is the MD5 digest of local time plus server time, so it differs on
        // each call. The same string is RSA-encrypted into aes_key, split into the two AES
        // arguments for sign, and used to decrypt the reply's datas.
        String bossAccount = System.currentTimeMillis() + " " + ApiRequester.getServerTime();
        bossAccount = Md5Util.md5(bossAccount);

        // A cached entry is reused only when formatDateMillis gives equal results (compared with
        // ==) for its stored "getjson" timestamp and the current server time; otherwise the entry
        // is deleted and a request follows.
        HashMap<String, String> map = ChatDao.loadJsonMap(0, "unregistered_tourists");

        if (map != null) {
            long time = FormatUtils.parseLong(map.get("getjson"));
            long serverTime = ApiRequester.getServerTime();
            if (DateTimeUtils.formatDateMillis(time) == DateTimeUtils.formatDateMillis(serverTime)) {
                JSONObject obj = JsonBeanUtil.parseJsonObject(map.get("json_base"));
                // If the cached JSON fails to parse, the cache is kept and a network login
                // follows.
                if (obj != null) {
                    loginSignKey = JsonBeanUtil.getString(obj, "login_sign_key");
                    userId = JsonBeanUtil.getString(obj, "id");
                    AppState.msgKey = JsonBeanUtil.getString(obj, "msg_key");
                    busy = false;
                    return;
                }
            }
            // Cached on a different day; discard it
            else {
                ChatDao.deleteJsonTagAll(0, "unregistered_tourists");
            }
        }

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("device_code", DeviceInfo.getDeviceInfo());
            jsonObj.put("device_uuid", DeviceInfo.getInstallationId(DateTimeUtils.getCurrentContext()));
            jsonObj.put("version", QmddApplication.verId);
            jsonObj.put("ts", ApiRequester.getServerTime());
            final String user_ip = ServantTypeApi.defaultServantTag(DateTimeUtils.getCurrentContext());
            jsonObj.put("user_ip", user_ip);

            // The device JSON is Base64-encoded first and the result is then AES-encrypted into
            // the "sign" parameter.
            String base64 = TextHelper.encodeBase64String(jsonObj.toString());

            SecureRequestParams params = new SecureRequestParams();

            params.putString("action", "unregistered_tourists");
            params.putString("aes_key", RsaUtils.encrypt(bossAccount, rsa));
            // Takes the first 16 and the last 16 characters of the digest string, so the digest
            // must be at least 16 characters long.
            params.putString("sign", Base64Codec.aesEncrypt(base64, bossAccount.substring(0, 16), bossAccount.substring(bossAccount.length() - 16, bossAccount.length())));
            jsonObj = ApiRequester.requestJsonNoRetry(ApiUrls.getCustomerServiceInfoUrl(), params);

            // A reply with no "error" field counts as error 1, so only an explicit 0 is taken as
            // success.
            if (jsonObj != null && JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1) == 0) {
                AppState.msgKey = JsonBeanUtil.getString(jsonObj, "msg_key");
                String result = JsonBeanUtil.decryptField(jsonObj, "datas", bossAccount, false);
                jsonObj = JsonBeanUtil.parseJsonObject(result);
                if (jsonObj != null) {
                    loginSignKey = JsonBeanUtil.getString(jsonObj, "login_sign_key");
                    userId = JsonBeanUtil.getString(jsonObj, "id");
                    // msg_key is stored inside the cached object so that a later cache hit can
                    // restore AppState.msgKey without a request.
                    jsonObj.put("msg_key", AppState.msgKey);
                    ChatDao.saveJsonData(0, "unregistered_tourists", String.valueOf(ApiRequester.getServerTime()), jsonObj.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        busy = false;
    }

    /**
     * Blocks the calling thread and calls loginGuest again and again until some call sets userId;
     * returns at once if userId is already set.
     */
    public static void ensureLoggedIn() {
        while (userId == null)
            loginGuest();
    }

    /**
     * Returns the key body with the PEM header, footer and all whitespace removed, or an empty
     * string when the request fails or error is not 0. Only a successful result is cached.
     */
    private static String fetchRsaKey() {
        String json = "";
        HashMap<String, String> map = ChatDao.loadJsonMap(0, "get_rsa_key");
        if (map != null) {
            long time = FormatUtils.parseLong(map.get("getjson"));
            long serverTime = ApiRequester.getServerTime();
            if (DateTimeUtils.formatDateMillis(time) == DateTimeUtils.formatDateMillis(serverTime))
                return map.get("json_base");
            else {
                // Cached on a different day; discard and fetch again
                ChatDao.deleteJsonTagAll(0, "get_rsa_key");
            }
        }

        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("action", "get_rsa_key");
        JSONObject jsonObj = ApiRequester.requestJsonNoRetry(ApiUrls.getPublicInfoUrl(), requestParams);

        if (jsonObj != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
            if (error == 0) {
                json = JsonBeanUtil.getString(jsonObj, "key");
                json = TextHelper.decodeBase64(json);
                // Example: a decoded key "-----BEGIN PUBLIC KEY-----\nMIIB...\n-----END PUBLIC
                // KEY-----" ends up as "MIIB...".
                json = json.replace("-----BEGIN PUBLIC KEY-----", "");
                json = json.replace("-----END PUBLIC KEY-----", "");
                json = json.replaceAll("\\s+", "");
                ChatDao.saveJsonData(0, "get_rsa_key", String.valueOf(ApiRequester.getServerTime()), json);
            }
        }
        return json;
    }

    /**
     * Creates the single instance on first use. When loginSignKey is null or shorter than 16
     * characters it then forces a fresh login, and it returns the instance even if that login
     * fails.
     */
    public static GuestSession getInstance() {
        if (instance == null)
            instance = new GuestSession();
        if (GuestSession.loginSignKey == null || GuestSession.loginSignKey.length() < 16)
            instance.relogin();
        return instance;
    }

    /**
     * Deletes the cached guest identity first so loginGuest cannot restore the old one and must
     * request a new one; the cached RSA key is kept.
     */
    public void relogin() {
        ChatDao.deleteJsonTagAll(0, "unregistered_tourists");
        loginGuest();
    }
}
