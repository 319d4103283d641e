/*
 * Subscription menu entry that adds paging state, a per-page size of 20 and a list of DatasInfo
 * content to GfMenuBean.
 */
package cn.pelranor.zsyl.qmdd.subscribe.bean;

import cn.pelranor.zsyl.qmdd.bean.DatasInfo;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;

import java.util.ArrayList;

public class SubscribeBean extends GfMenuBean {
    public boolean getcache = true;
    public String extra;
    public final static int per_page = 20;
    public int sel = 0;
    /**
     * Starts at -1, which keeps it apart from a real total of zero.
     */
    public int total_datas = -1;
    public int page = 1;
    public ArrayList<DatasInfo> infor_array = new ArrayList();

}
