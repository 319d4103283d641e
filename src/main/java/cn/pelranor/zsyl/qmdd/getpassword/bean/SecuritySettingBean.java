/*
 * Carries one account's security-settings reply: an error code, a message, a phone code, the
 * security phone and email, and int flags for real-name status, security question, pay password
 * and login password. All fields are public, so callers may read them directly or through the
 * accessors.
 */
package cn.pelranor.zsyl.qmdd.getpassword.bean;

public class SecuritySettingBean {
    /**
     * Starts at -1, so an instance whose error was never filled in holds -1 rather than the int
     * default of 0.
     */
    public int error = -1;
    public String phone_code;
    public String msg;
    public String security_phone;//手机号码，专门用来获取安全手机的号码部分
    public String security_email;//邮箱，专门用来获取安全邮箱的邮箱部分
    /**
     * The four status flags are plain ints, and nothing here fixes which value means set, so
     * readers compare against what the response supplies.
     */
    public int real_name;//是否实名认证
    public int set_question;//是否已经设置安全问题
    public int set_pay_pass;//是否已经设置支付密码
    public int set_login_pass;//是否已经设置登录密码

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSecurity_phone() {
        return security_phone;
    }

    public void setSecurity_phone(String security_phone) {
        this.security_phone = security_phone;
    }

    public String getSecurity_email() {
        return security_email;
    }

    public void setSecurity_email(String security_email) {
        this.security_email = security_email;
    }

    public int getReal_name() {
        return real_name;
    }

    public void setReal_name(int real_name) {
        this.real_name = real_name;
    }

    public int getSet_question() {
        return set_question;
    }

    public void setSet_question(int set_question) {
        this.set_question = set_question;
    }

    public int getSet_pay_pass() {
        return set_pay_pass;
    }

    public void setSet_pay_pass(int set_pay_pass) {
        this.set_pay_pass = set_pay_pass;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }
}
