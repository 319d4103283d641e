/*
 * Holds one user's profile values in public fields, so callers may read them directly or through
 * accessors. Most String getters pass the field through FormatUtils.nullToEmpty instead of
 * returning it raw, while getSEX and getFriend_memo return the stored value as is. setINTEREST
 * also derives interest_show from the raw interest text. getShowName picks between the friend memo
 * and the name.
 */
package cn.pelranor.zsyl.qmdd.bean;

import app.text.FormatUtils;

public class UserBean {
    /**
     * The int flags here and below start at 0 and change only when a caller assigns them.
     */
    public int is_friend = 0;
    public int isshow = 0;

    public int getAGE() {
        return AGE;
    }

    public int GF_ACCOUNT;
    public String GF_NAME;
    public String SEX;
    public int AGE;
    public String PROVINCE;
    public String CITY;
    public String COUNTRY;
    public String INTEREST;
    public String TX;
    /**
     * interest_show is written only by setINTEREST, never by direct assignment inside this class.
     */
    public String interest_show;

    public int getGF_ID() {
        return GF_ID;
    }

    public int GF_ID;

    public int look_his = 0;
    public int show_mine = 0;
    public int can_see = 0;

    public String getFriend_memo() {
        return friend_memo;
    }

    public void setFriend_memo(String friend_memo) {
        this.friend_memo = friend_memo;
    }

    public String getCOUNTRY() {

        return FormatUtils.nullToEmpty(COUNTRY);
    }

    public String friend_memo;

    public String getIcon_bg() {

        return icon_bg;
    }

    public void setIcon_bg(String icon_bg) {
        this.icon_bg = icon_bg;
    }

    public String icon_bg;

    public int report_type;

    public String video_pic;

    public int passed;

    public int share_type;
    public String passed_name;

    public String mood_pic;

    /**
     * A memo counts as present only if its nullToEmpty form has nonzero length; in that case the
     * memo is returned as stored. For example, memo "Coach" gives "Coach". Otherwise the result
     * comes from getGF_NAME.
     */
    public String getShowName() {
        if (FormatUtils.nullToEmpty(friend_memo).length() == 0) {
            return getGF_NAME();
        } else {
            return friend_memo;
        }
    }

    public String getSEX() {
        return SEX;
    }

    public void setSEX(String SEX) {
        this.SEX = SEX;
    }

    public String getGF_NAME() {
        return FormatUtils.nullToEmpty(GF_NAME);
    }

    public int getGF_ACCOUNT() {
        return GF_ACCOUNT;
    }

    public void setGF_ACCOUNT(int gF_ACCOUNT) {
        GF_ACCOUNT = gF_ACCOUNT;
    }

    public String getTX() {
        return FormatUtils.nullToEmpty(TX);
    }

    public String getPROVINCE() {
        return FormatUtils.nullToEmpty(PROVINCE);
    }

    public String getCITY() {
        return FormatUtils.nullToEmpty(CITY);
    }

    public String getGRQM() {
        return FormatUtils.nullToEmpty(GRQM);
    }

    public String getINTEREST() {
        return FormatUtils.nullToEmpty(INTEREST);
    }

    public String GRQM;

    public void setAGE(int aGE) {
        AGE = aGE;
    }

    public void setTX(String tX) {
        TX = tX;
    }

    public void setPROVINCE(String pROVINCE) {
        PROVINCE = pROVINCE;
    }

    public void setCITY(String cITY) {
        CITY = cITY;
    }

    public void setCOUNTRY(String cOUNTRY) {
        COUNTRY = cOUNTRY;
    }

    public void setGRQM(String gRQM) {
        GRQM = gRQM;
    }

    public void setGF_NAME(String gF_NAME) {
        GF_NAME = gF_NAME;
    }

    /**
     * The raw text is stored before parsing, so INTEREST always holds exactly what was passed in.
     */
    public void setINTEREST(String iNTEREST) {
        INTEREST = iNTEREST;
        // When the argument is the empty string, interest_show is left unchanged and keeps
        // whatever value it held before.
        if (!iNTEREST.equals("")) {
            // entries look like "id:name" separated by '|'; keep only the names
            String[] info = INTEREST.split("\\|");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < info.length; i++) {
                // A split limit of -1 keeps trailing empty pieces, so an entry such as "3:" gives
                // cursor[1] equal to "" instead of a one-element array.
                String[] cursor = info[i].split(":", -1);
                // Entries without a colon are skipped entirely. Only the text between the first
                // and second colon is kept.
                if (info[i].indexOf(":") != -1) {
                    // The "、" separator goes only between names, never before the first one.
                    if (sb.length() > 0) {
                        sb.append("、");
                    }
                    sb.append(cursor[1]);
                }
            }
            // For example, "1:Run|x|2:Swim" yields "Run、Swim", because "x" has no colon.
            interest_show = sb.toString();
        }
    }

    public void setGF_ID(int gF_ID) {
        GF_ID = gF_ID;
    }

}
