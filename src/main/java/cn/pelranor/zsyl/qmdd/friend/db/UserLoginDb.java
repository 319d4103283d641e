/*
 * Updates and checks the phone-verification fields (passed, phone_code, phone) of userlogin rows,
 * which are keyed only by gfid.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class UserLoginDb {

    /**
     * 更新手机号验证信息
     */
    public synchronized static void updatePhoneCode(int gfid, String phonecode, String phone) {
        // Both values are escaped and written to every userlogin row with this gfid.
        DatabaseManager2.execSql("update userlogin set phone_code='" + ChatCipher.escapeQuotes(phonecode) + "',phone='" + ChatCipher.escapeQuotes(phone) + "' where gfid=" + gfid);
    }

    public static synchronized void updatePassedAndPhone(int gfid, int passed, String phone_code, String phone) {
        // Writes passed together with phone_code and phone in one statement.
        DatabaseManager2.execSql(new StringBuffer().append("update userlogin set passed=").append(passed).append(",phone_code='").append(ChatCipher.escapeQuotes(phone_code)).append("',phone='").append(ChatCipher.escapeQuotes(phone)).append("' where gfid=").append(gfid).toString());
    }

    /**
     * 是否已验证帐号（passed = 2）或已绑定电话
     */
    public static synchronized boolean hasVerifiedLogin(int gfid) {
        // Non-positive gfids return false without querying.
        if (gfid <= 0) return false;
        String sql = "select gfid,lout,passed,phone from userlogin where gfid=" + gfid + " order by date";
        ArrayList<HashMap<String, String>> rows = DatabaseManager2.queryRows(null, sql);
        // Rows are checked in date order. The first row with a positive gfid and either passed 2
        // or a phone longer than three characters returns true.
        for (int i = 0, ln = rows.size(); i < ln; i++) {
            int tgfid = FormatUtils.parseInt(rows.get(i).get("gfid"));
            int lout = FormatUtils.parseInt(rows.get(i).get("lout"));
            if (tgfid > 0) {
                int passed = FormatUtils.parseInt(rows.get(i).get("passed"));
                String phone = FormatUtils.nullToEmpty(rows.get(i).get("phone"));
                if (passed == 2 || phone.length() > 3) {
                    return true;
                }
            }
        }
        return false;
    }
}
