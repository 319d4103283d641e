/*
 * Filterable list of the alliances the user joined, with their state rows in array.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import cn.pelranor.zsyl.qmdd.common.bean.FilterInfoBase;

import java.util.ArrayList;

/**
 * 我加入的联盟(服务者/企业)->对应数据
 */
public class MineBandInfo extends FilterInfoBase {

    public ArrayList<BandClubStateBean> array = new ArrayList<BandClubStateBean>();

}
