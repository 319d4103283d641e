/*
 * Groups the type list, the menu labels, the selected position and two nested info beans, all
 * created non-null at construction.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class DdyMineInfo {
    public int view_pos = 0;
    public ArrayList<SimpleBean> type_list = new ArrayList<>();
    public ArrayList<String> type_menu = new ArrayList<>();

    public MyDdyInfo orderInfo = new MyDdyInfo();

    public DdyMineServiceOrderInfo serviceOrderInfo = new DdyMineServiceOrderInfo();

}
