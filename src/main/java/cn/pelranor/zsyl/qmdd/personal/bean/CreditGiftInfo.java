/*
 * One page of gift mall items, starting at page 1 with 20 per page, a zero total and an empty
 * list.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;

import java.util.ArrayList;

public class CreditGiftInfo {
    public int page = 1;
    public int per_page = 20;
    public int total_count = 0;
    public ArrayList<MallBean> datas = new ArrayList<MallBean>();
}
