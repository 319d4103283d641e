/*
 * Data for the club or servant settlement home page: title, rule and agreement links, application
 * id, form rows and type lookups.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 企业联盟服务者/企业入驻首页数据
 */
public class SettledClubInfo {
    public String tag;// 标识
    public String title;// 标题
    public int iwidth;
    public String rule_name;// 规则名称
    public String rule_url;// 规则地址
    public String apply_id;// 申请编号
    /**
     * Starts at -1 until it is set from loaded data.
     */
    public int show_state=-1;// 显示状态
    public ArrayList<BaseTypeInforBean>datas=new ArrayList<BaseTypeInforBean>();
    public int individual_enterprise_id;//个人/企业id
    public String agreement_url;
    public int club_type;
    public boolean only_save;

    public HashMap<String,BaseTypeBean>type_map=new HashMap<String,BaseTypeBean>();
    /**
     * Maps a key to a list of type options, next to type_map, which holds a single type per key.
     */
    public HashMap<String,ArrayList<BaseTypeBean>> typeist_map=new HashMap<String,ArrayList<BaseTypeBean>>();
}
