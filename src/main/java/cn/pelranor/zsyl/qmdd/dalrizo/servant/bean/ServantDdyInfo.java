package cn.pelranor.zsyl.qmdd.dalrizo.servant.bean;

import cn.pelranor.zsyl.qmdd.common.bean.FilterInfoBase;

import java.util.ArrayList;

/**
 * The servant's venue (ddy) list (Servant_ddy_list): paging, filter options, and the rows loaded
 * so far.
 */
public class ServantDdyInfo extends FilterInfoBase {

    public ArrayList<ServantDdyBean> array = new ArrayList<ServantDdyBean>();

}
