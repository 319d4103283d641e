/*
 * Holds an account name and a mobile number as package-visible fields.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class AccountMessageInfo {
    String gf_name; // 账号
    String mob; //手机号码
}
