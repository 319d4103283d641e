/*
 * Club alliance application detail that ClubApplyStateDetailActivity passes to ApplyDetailTask and
 * renders as form rows.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 企业联盟申请详情数据
 */
public class MineClubDetailInfo {
    public String apply_id;
    public String club_id;
    public String club_name;
    public String notify;
    /**
     * The detail activity reads the keys "1" to "4" as action ids and uses their values as button
     * labels.
     */
    public HashMap<String,String> control;
    public String club_detail;
    public int state;
    public int item_title_width;
    public ArrayList<BaseTypeInforBean> apply_detail=new ArrayList<BaseTypeInforBean>();
}
