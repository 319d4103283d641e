/*
 * Filterable list of the user's servant applications, with the rows in array.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import cn.pelranor.zsyl.qmdd.common.bean.FilterInfoBase;

import java.util.ArrayList;

/**
 * 我申请的服务者数据
 */
public class MineDalrizoServantInfo extends FilterInfoBase {

    public ArrayList<MineDalrizoServantBean> array=new ArrayList<MineDalrizoServantBean>();
}
