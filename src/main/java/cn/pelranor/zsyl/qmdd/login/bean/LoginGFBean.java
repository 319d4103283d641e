package cn.pelranor.zsyl.qmdd.login.bean;

/**
 * Plain holder for one 公峰 entry; fields start at Java defaults.
 */
public class LoginGFBean {
    public int gf_id; // 公峰号
    public String gf_name; // 公峰名
    public String gf_account; // 公峰账号
    public String gf_icon; // 公峰图片
}
