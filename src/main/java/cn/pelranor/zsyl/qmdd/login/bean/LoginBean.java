/*
 * Plain mutable holder of login form state with public fields: mobile number with its dialing code
 * defaulting to "86", password, SMS code, third-party JSON, and a list of LoginGFBean entries that
 * starts null.
 */
package cn.pelranor.zsyl.qmdd.login.bean;

import java.util.ArrayList;

public class LoginBean {
    public String mob;//登录帐号手机
    public String mob_code = "86";//手机编号
    public String psw;//密码
    public String gfnum;//公峰号码
    public String mobile_sms_code;
    public String third_json;
    public String check_id = "";
    public String gf_notify;
    public int addAccount;
    public LoginGFBean selBean;
    public int login_type; //记录登录来源

    //默认显示状态
    public int sel_what = 5;
    public ArrayList<LoginGFBean> gfBeans = null;

    public LoginBean() {
    }

}
