/*
 * Sends a signed logout request for one account on a background thread and, when the server
 * reports success, clears the user's logout-retry mark in the local database.
 */
package app.login;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.ApiRequester;
import app.ui2.Md5Util;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class LogoutTask extends Thread {
    int changeGf;
    int gfId;
    String loginName;
    String password;
    int userId;

    public LogoutTask(int userId, int gfId, String loginName, String password, int changeGf) {
        this.userId = userId;
        this.gfId = gfId;
        this.loginName = loginName;
        this.password = password;
        this.changeGf = changeGf;
    }

    @Override
    public void run() {
        // One formatted time is used both as logout_time and inside the signature, so the two
        // match.
        String formatNow = DateUtil.formatNow(QmddApplication.context);

        SecureRequestParams action = new SecureRequestParams();
        action.putString("action", "gf_logout");

        action.putString("logout_time", formatNow);
        action.putInt("name", this.gfId);
        action.putInt("change_gf", this.changeGf);
        // login_str is the MD5 of name, "_", user id, time and password; for name "a", id 5, time
        // T and password "p" it hashes "a_5Tp".
        action.putString("login_str", Md5Util.md5(this.loginName + "_" + this.userId + formatNow + this.password));
        JSONObject result = ApiRequester.requestJson(ApiUrls.getGfimInfoUrl(), action.withCredentials(this.loginName, this.password));
        // Only error 0 clears the retry mark; any other outcome leaves it unchanged.
        if (JsonBeanUtil.getIntOrDefault(result, "error", 1) == 0) {
            ChatDao.setLogoutRetry(this.userId, 0);
        }
    }
}
