package cn.pelranor.zsyl.qmdd.dalrizo.servant.bean;

import java.util.ArrayList;

/**
 * Paged frozen records of the servant qualification id.
 */
public class ServantFrozenInfo {
    public String id;
    public int page = 1;
    public int per_page = 20;
    public int total;
    public ArrayList<ServantFrozenBean> datas = new ArrayList<>();
}
