/*
 * Plain mutable holder of phone registration input with public fields; mob_code defaults to "86",
 * addAccount to 0, and the rest start unset.
 */
package cn.pelranor.zsyl.qmdd.login.bean;

public class RegPhoneBean {
    public String mob;//注册帐号手机
    public String mob_code = "86";//手机编号
    public int account; //注册的方式
    public String mobile_sms_code;
    public String gfname;
    public String gfpw;
    public String third_json;
    public String check_id;
    public int addAccount = 0;

    public RegPhoneBean() {
    }
}
