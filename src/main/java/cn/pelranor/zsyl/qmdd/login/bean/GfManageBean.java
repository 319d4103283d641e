package cn.pelranor.zsyl.qmdd.login.bean;

/**
 * Plain public-field holder; unset strings stay null and ints stay zero.
 */
public class GfManageBean {

    public int id;  // 公峰号
    public String name;  // 公峰名称
    public String gfpw;  // 公峰号密码
    public String account;  // 公峰绑定的账号
    public int third_type;  // 绑定的账号类型
    public String third_info; // 绑定的第三方账号信息
    public String icon; // 头像地址
    public String io_id; // 推送id
    public String io_key; // 推送key

}
