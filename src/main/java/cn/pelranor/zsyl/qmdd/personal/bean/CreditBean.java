/*
 * Holds one page of a user's credit record: paging state starting at page 1 with a fixed 20 per
 * page, credit and bean balances, color and rule texts, one exchange offer, a menu, and the list
 * of credit changes. Exchange and DatasBean are plain field groups with no logic, and exchange and
 * datas start non-null.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class CreditBean {
    public int page = 1;
    public final int per_page = 20;
    public int total_count;
    public String red_color,add_color,credit_rule,credit_rule_url,none_noitce,show_credit;
    public int sel_pos = 0;
    public int my_credit;
    public int my_beans;
    public Exchange exchange = new Exchange();
    public ArrayList<SimpleBean> menu;
    // 添加变化
    public ArrayList<DatasBean> datas = new ArrayList<>();
    // 是否没权限兑换
    public String no_exchange;
    public static class Exchange {
        public String ex_credit_show;
        public int id;
        public String ex_bean_show;
        public String show_bean;
        public String show;
        public String set;
        public int credit;
        public int beans;
        public String beans_set_notify;
        public String credit_lack_notify;
    }
    public static class DatasBean {
        public int add_or_reduce;
        public int credit;
        public String reason;
        public String time;

    }
}
