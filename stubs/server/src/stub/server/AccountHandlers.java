// Stand-in server handlers for accounts (part A2): the RSA key and guest session, SMS codes,
// registration, password log-in and log-out. Users live in memory.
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
        public String name;
        public String passwordMd5;
        public String msgKey;
    }

    public static final Map<Integer, User> USERS = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone number (no SMS leaves this machine). */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(100000);
    private static KeyPair rsa;

    private AccountHandlers() {
    }

    static void register(StandInServer s) {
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
            return StandInServer.ok().put("id", s.randomHex(12));
        });
        s.on("user_num", r -> {
            JSONArray free = new JSONArray();
            for (int i = 0; i < 5; i++) {
                free.put(String.valueOf(NEXT.get() + 1 + i));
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
            User u = new User();
            u.uid = NEXT.incrementAndGet();
            u.account = r.getInt("GF_ACCOUNT") > 0 ? r.getInt("GF_ACCOUNT") : u.uid;
            u.mob = r.get("mob");
            u.name = r.get("name");
            u.passwordMd5 = r.get("password");
            u.msgKey = s.randomHex(32);
            USERS.put(u.uid, u);
            SMS_CODES.remove(u.mob);
            return StandInServer.ok().put("account", u.account);
        });
        s.on("login_phone", r -> {
            String name = r.get("name");
            User user = null;
            for (User u : USERS.values()) {
                if (String.valueOf(u.account).equals(name) || u.mob.equals(name)) {
                    user = u;
                }
            }
            if (user == null) {
                return StandInServer.fail(1, "account does not exist");
            }
            String sign = StandInServer.md5("login_phone" + name + r.get("login_ts") + user.passwordMd5);
            if (!sign.equals(r.get("dysign"))) {
                return StandInServer.fail(1, "wrong password");
            }
            StandInServer.Session session = s.newSession(user.uid);
            JSONObject datas = new JSONObject().put("uid", user.uid).put("account", user.account)
                    .put("login_sign_id", session.signId).put("login_sign_key", session.signKey)
                    .put("login_str", s.randomHex(16)).put("nc", user.name).put("tx", "")
                    .put("GRQM", "").put("SEX", 0).put("version", 1).put("msg_key", user.msgKey);
            String pw = user.passwordMd5;
            return StandInServer.ok().put("gf_datas", new JSONArray()).put("addAccount", r.getInt("addAccount"))
                    .put("datas", StandInServer.aesEncrypt(datas.toString(), pw.substring(pw.length() - 16), pw.substring(0, 16)));
        });
        s.on("gf_logout", r -> {
            if (r.session != null) {
                s.endSessions(r.session.userId);
            }
            return StandInServer.ok();
        });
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
