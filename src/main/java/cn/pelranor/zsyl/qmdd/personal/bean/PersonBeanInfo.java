/*
 * Paging state for a list of PersonalBean, starting at page 1, 20 per page, date "0" and total 0,
 * with the list empty rather than null.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

import cn.pelranor.zsyl.qmdd.bean.PersonalBean;

import java.util.ArrayList;

/**
 * @Description: 我的宝贝页面解析类
 */
public class PersonBeanInfo {
    // 开始页面的宝贝日期
    public String date = "0";
    // 第一次加载第一页
    public int page = 1;
    // 每页显示的宝贝数量
    public int per_page = 20;
    // 一共有多少数据
    public int total = 0;
    public ArrayList<PersonalBean> bean_array = new ArrayList<PersonalBean>();
}
