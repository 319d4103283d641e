/*
 * Groups personal center data: one PersonHomeBean, a flat HomeMenuBean list and titled menu
 * sections.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;

import java.util.ArrayList;

/**
 * 安卓个人中心页面的数据
 */
public class PersonHomeInfo {
    /**
     * One titled menu section with its own id and a HomeMenuBean list created empty.
     */
    public static class PesonMenu {
        public String title;
        public String id;
        public ArrayList<HomeMenuBean> menuBeans = new ArrayList<>();
    }

    public PersonHomeBean bean = new PersonHomeBean();
    public ArrayList<HomeMenuBean> menuBeans = new ArrayList<>();
    public ArrayList<PesonMenu> menu = new ArrayList<>();
}
