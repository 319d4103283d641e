// Stand-in server handlers for accounts: the RSA key and guest session, SMS codes,
// free account numbers, registration, password log-in (a phone of several accounts lists them),
// re-login with the stored login_str, third-party log-in (registering or logging in from its pop-up binds the
// third-party account), a user's state (check_weltetec: closed or not), real-name info and log-out. Users live in memory.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountHandlers {
    public static class User {
        public int uid;
        public int account;
        public String mob;
        public String mobCode;
        public String name;
        public String passwordMd5;
        public String msgKey;
        public String loginStr = "";
        /** Real-name level: 2 is certified; a new user has none. */
        public int passed;
        /** The ID card number on the real-name record (certification is a web page: only the seed sets it). */
        public String idCard = "";
        /** Certified sports projects with their levels (real-name project_datas); a new user has none. */
        public JSONArray projects = new JSONArray();
        /** Closed on the close-account page (PageHandlers): its log-in is refused from then on. */
        public boolean closed;
        /** The user's picture as the file server holds it (Change_icon); none at first. */
        public String icon = "";
    }

    public static final Map<Integer, User> USERS = new ConcurrentHashMap<>();
    /** Each user's latest log-in: the device_uuid and device_code it sent, its time and its epoch milliseconds. */
    public static final Map<Integer, String[]> LOGINS = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone number (no SMS leaves this machine; it is printed). */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(100000);
    private static KeyPair rsa;

    private AccountHandlers() {
    }

    /** The signed-in user of a request's session, or null for guests and unsigned requests. */
    public static User user(StandInServer.Request r) {
        return r.session == null ? null : USERS.get(r.session.userId);
    }

    static void register(StandInServer s) {
        LOGINS.clear();
        try {
            seed(s);
        } catch (Exception e) {
            throw new IllegalStateException("data/users.json", e);
        }
        s.on("get_rsa_key", r -> {
            String pem = "-----BEGIN PUBLIC KEY-----" + Base64.getEncoder().encodeToString(rsa().getPublic().getEncoded()) + "-----END PUBLIC KEY-----";
            return StandInServer.ok().put("key", Base64.getEncoder().encodeToString(pem.getBytes(StandardCharsets.UTF_8)));
        });
        s.on("unregistered_tourists", r -> {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa().getPrivate());
            String aes = new String(c.doFinal(Base64.getMimeDecoder().decode(r.get("aes_key"))), StandardCharsets.UTF_8);
            StandInServer.Session guest = s.newSession(0);
            JSONObject datas = new JSONObject().put("id", guest.signId).put("login_sign_key", guest.signKey);
            return StandInServer.ok().put("msg_key", s.randomHex(32))
                    .put("datas", StandInServer.aesEncrypt(datas.toString(), aes.substring(0, 16), aes.substring(aes.length() - 16)));
        });
        s.on("send_sms", r -> {
            String code = String.valueOf(100000 + (int) (Math.random() * 900000));
            SMS_CODES.put(r.get("mob"), code);
            System.out.println("stand-in SMS to " + r.get("mob") + ": " + code);
            return StandInServer.ok().put("id", s.randomHex(12));
        });
        s.on("user_num", r -> {
            JSONArray free = new JSONArray();
            for (int n = NEXT.get() + 1; free.length() < 5; n++) {
                if (byAccount(String.valueOf(n)) == null) {
                    free.put(String.valueOf(n));
                }
            }
            return StandInServer.ok().put("data", free);
        });
        s.on("register_by_mobile", r -> {
            String code = SMS_CODES.get(r.get("mob"));
            if (code == null || !code.equals(r.get("mobile_sms_code"))) {
                return StandInServer.fail(1, "wrong SMS code");
            }
            for (User u : USERS.values()) {
                if (u.mob.equals(r.get("mob"))) {
                    return StandInServer.fail(1, "phone number already registered");
                }
            }
            if (r.getInt("GF_ACCOUNT") > 0 && byAccount(r.get("GF_ACCOUNT")) != null) {
                return StandInServer.fail(1, "account number taken");
            }
            User u = new User();
            u.uid = NEXT.incrementAndGet();
            u.account = r.getInt("GF_ACCOUNT") > 0 ? r.getInt("GF_ACCOUNT") : u.uid;
            u.mob = r.get("mob");
            u.mobCode = r.get("mob_code").isEmpty() ? "86" : r.get("mob_code");
            u.name = r.get("name");
            u.passwordMd5 = r.get("password");
            u.msgKey = s.randomHex(32);
            // Registering from the third-party pop-up ("Register a new account") binds that account, as third_band does.
            JSONObject refused = PersonalHandlers.bandThird(u.uid, r);
            if (refused != null) {
                return refused;
            }
            USERS.put(u.uid, u);
            SMS_CODES.remove(u.mob);
            return StandInServer.ok().put("account", u.account);
        });
        s.on("login_phone", r -> {
            String name = r.get("name");
            User user = byAccount(name);
            boolean byPhone = user == null;
            JSONArray holders = new JSONArray();
            for (User u : USERS.values()) {
                if (user == null && u.mob.equals(name)) {
                    user = u;
                }
                if (byPhone && u.mob.equals(name)) {
                    holders.put(new JSONObject().put("gf_id", u.uid).put("gf_name", u.name).put("gf_account", String.valueOf(u.account)).put("gf_icon", ""));
                    if (StandInServer.md5("login_phone" + name + r.get("login_ts") + u.passwordMd5).equals(r.get("dysign"))) {
                        user = u;
                    }
                }
            }
            if (user == null) {
                return StandInServer.fail(1, "account does not exist");
            }
            String sign = StandInServer.md5("login_phone" + name + r.get("login_ts") + user.passwordMd5);
            if (!sign.equals(r.get("dysign"))) {
                return StandInServer.fail(1, "wrong password");
            }
            // Logging in from the third-party pop-up ("Bind an existing account") binds that account, as third_band does.
            JSONObject refused = user.closed ? null : PersonalHandlers.bandThird(user.uid, r);
            if (refused != null) {
                return refused;
            }
            if (holders.length() > 1) {
                // A phone number held by several accounts: LoginTask offers them (LoginPopup); the pick logs in by account.
                return StandInServer.ok().put("msg", "This phone number holds several accounts: pick one").put("gf_datas", holders);
            }
            // LoginTask decrypts datas with the md5 password: key its last 16, IV its first 16.
            return login(s, user, user.passwordMd5, r).put("addAccount", r.getInt("addAccount"));
        });
        s.on("login_dev", r -> {
            // The device of the user's latest log-in (app.connection.LoginThread compares it with its own), its time and the seconds since.
            String[] last = r.session == null ? null : LOGINS.get(r.session.userId);
            if (last == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            return StandInServer.ok().put("devid", last[0]).put("device_code", last[1]).put("login_time", last[2])
                    .put("diff_time", (System.currentTimeMillis() - Long.parseLong(last[3])) / 1000);
        });
        s.on("login_reget", r -> {
            // The account and its kept login_str log in again, signed by the old session or, once that has ended, a guest's.
            User user = byAccount(r.get("name"));
            if (user == null || user.loginStr.isEmpty() || !user.loginStr.equals(r.get("login_str"))) {
                return StandInServer.fail(1, "please log in again");
            }
            return login(s, user, r.get("aes_key"), r);
        });
        // LoginTask.loginByThird: the user that the third-party account is bound to (PersonalHandlers' third_band);
        // an unbound one gets 50 with the two choices the log-in screen offers (bind an account, register).
        s.on("third_login", r -> {
            String thirdUser = r.get("third_user_id").isEmpty() ? r.get("openid") : r.get("third_user_id");
            for (Map.Entry<Integer, JSONObject> bands : PersonalHandlers.THIRD_BANDS.entrySet()) {
                JSONObject band = bands.getValue().optJSONObject(r.get("third_type"));
                if (!thirdUser.isEmpty() && band != null && band.getString("third_user_id").equals(thirdUser) && USERS.containsKey(bands.getKey())) {
                    return login(s, USERS.get(bands.getKey()), r.get("aes_key"), r).put("addAccount", r.getInt("addAccount"));
                }
            }
            return StandInServer.fail(50, "This account is bound to no user").put("band_gf_notify", "Bind an existing account")
                    .put("register_gf_notify", "Register a new account");
        });
        // A user's state (gf_state): 2 once the account is closed, else 0.
        s.on("check_weltetec", r -> {
            User user = USERS.get(r.getInt("gfid"));
            return user == null ? StandInServer.fail(1, "no such user") : StandInServer.ok().put("gf_state", user.closed ? 2 : 0);
        });
        s.on("get_real_name_info", r -> {
            User user = user(r);
            return user == null ? StandInServer.fail(1, "not logged in") : realInfo(user);
        });
        s.on("gf_logout", r -> {
            User user = user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            String sign = StandInServer.md5(r.session.signId + "_" + user.uid + r.get("logout_time") + r.session.signKey);
            if (!sign.equals(r.get("login_str"))) {
                return StandInServer.fail(1, "wrong logout sign");
            }
            s.endSessions(user.uid);
            return StandInServer.ok();
        });
    }

    /** The users of data/users.json (plain passwords there; kept as their md5, as the app sends them), with a real-name record where one is given. */
    private static void seed(StandInServer s) throws Exception {
        JSONObject data = s.data("users");
        JSONArray users = data == null ? new JSONArray() : data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject o = users.getJSONObject(i);
            User u = new User();
            u.uid = o.getInt("uid");
            u.account = o.getInt("account");
            u.mob = o.getString("mob");
            u.mobCode = o.getString("mob_code");
            u.name = o.getString("name");
            u.passwordMd5 = StandInServer.md5(o.getString("password"));
            u.msgKey = s.randomHex(32);
            u.passed = o.optInt("passed");
            u.idCard = o.optString("id_card");
            u.projects = o.optJSONArray("projects") == null ? u.projects : o.getJSONArray("projects");
            USERS.put(u.uid, u);
            NEXT.accumulateAndGet(u.uid, Math::max);
        }
    }

    static User byAccount(String account) {
        for (User u : USERS.values()) {
            if (String.valueOf(u.account).equals(account)) {
                return u;
            }
        }
        return null;
    }

    /** A new session for the user; datas AES with key = last 16 and IV = first 16 of the given key. */
    static JSONObject login(StandInServer s, User user, String key, StandInServer.Request r) throws Exception {
        if (user.closed) {
            return StandInServer.fail(1, "This account is closed");
        }
        LOGINS.put(user.uid, new String[] {r.get("device_uuid"), r.get("device_code"), SocialHandlers.now(), String.valueOf(System.currentTimeMillis())});
        StandInServer.Session session = s.newSession(user.uid);
        user.loginStr = s.randomHex(16);
        JSONObject datas = new JSONObject().put("uid", user.uid).put("account", user.account)
                .put("login_sign_id", session.signId).put("login_sign_key", session.signKey)
                .put("login_str", user.loginStr).put("nc", user.name).put("tx", user.icon)
                .put("GRQM", "").put("SEX", 0).put("version", 1).put("msg_key", user.msgKey)
                .put("real_info", realInfo(user)).put("flist", "").put("crowds", "").put("cs_datas", new JSONArray());
        return StandInServer.ok().put("gf_datas", new JSONArray()).put("notify_section", s.data("notify_section"))
                .put("datas", StandInServer.aesEncrypt(datas.toString(), key.substring(key.length() - 16), key.substring(0, 16)));
    }

    /** The real-name record as ClubDataApi.fetchRealNameInfo reads it; the phone is the registered one; pay_set 1 once a pay password is kept. */
    private static JSONObject realInfo(User user) throws Exception {
        JSONObject datas = new JSONObject().put("passed", user.passed).put("security_phone", user.mob)
                .put("ZSXM", user.passed == 2 ? user.name : "").put("id_card", user.idCard)
                .put("security_phone_country_code", user.mobCode).put("project_datas", user.projects)
                .put("pay_set", PersonalHandlers.PAY_PASSWORDS.containsKey(user.uid) ? 1 : 0);
        return StandInServer.ok().put("passed", user.passed).put("passed_name", user.passed == 2 ? "Certified" : "Not certified")
                .put("datas", datas);
    }

    private static synchronized KeyPair rsa() throws Exception {
        if (rsa == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            rsa = g.generateKeyPair();
        }
        return rsa;
    }
}
