/*
 * Groups package-visible search results by id and name, with a total count.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;

public class SearchAllBean {
    int id;
    String name;
    ArrayList<SearchAllItemBean> datas = new ArrayList<>();
    int total_count = 0;
}
