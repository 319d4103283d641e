/*
 * Carries one followed user's record: id, name, account, sex code, avatar address and fan count,
 * each behind a plain getter and setter. It holds no logic, and the fields start at Java defaults,
 * so ids and counts read 0 and strings null until they are set.
 */
package cn.pelranor.zsyl.qmdd.bean;

/**
 * bean，存储数据
 */
public class ConcernListDateInfo {
    private int GF_ID;    				// 个粉id
    private String GF_NAME;            // 姓名
    private String GF_ACCOUNT;        // 账号
    private int SEX;                    // 0男 1女
    private String url;                // 头像
    private int fensNum;    // 粉丝数量



    public int getFensNum() {
        return fensNum;
    }

    public void setFensNum(int fensNum) {
        this.fensNum = fensNum;
    }

    public String getGF_ACCOUNT() {
        return GF_ACCOUNT;
    }
    public void setGF_ACCOUNT(String gf_account) {
        GF_ACCOUNT = gf_account;
    }
    public int getGF_ID() {
        return GF_ID;
    }
    public void setGF_ID(int gf_id) {
        GF_ID = gf_id;
    }
    public String getGF_NAME() {
        return GF_NAME;
    }
    public void setGF_NAME(String gf_name) {
        GF_NAME = gf_name;
    }
    public int getSEX() {
        return SEX;
    }
    public void setSEX(int sex) {
        SEX = sex;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }



}
