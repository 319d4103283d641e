/*
 * Servant settlement home page data: rule and agreement links, the chosen project and servant
 * type, certification form rows and option lists.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import android.util.SparseArray;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 服务者入驻首页数据
 */
public class SettledServantInfo {
    public String rule_title;// 标题
    public String rule_url;
    public String agreement_title;
    public String agreement_url;
    public String servant_id;// 服务者Id
    public String project_letters;//服务项目标识
    public int project_id;//服务项目id
    public String project_name;//服务项目名称
    public int show_state=-1;// 显示状态
    public BaseTypeBean servant_bean;//服务者分类
    /**
     * Certification form rows grouped under an int key in a SparseArray.
     */
    public SparseArray<ArrayList<BaseTypeInforBean>>certify_type_datas=new SparseArray<ArrayList<BaseTypeInforBean>>();
    public HashMap<String,String> project_map=new HashMap<String,String>();
    public ArrayList<SimpleBean> project_datas=new ArrayList<SimpleBean>();
    /**
     * The three selection positions, like show_state, start at -1 before any position is assigned.
     */
    public int project_pos=-1;
    public int certify_type_pos=-1;
    public int servant_pos=-1;

    public ArrayList<BaseTypeInforBean>datas=new ArrayList<BaseTypeInforBean>();
    public ArrayList<BaseTypeBean>servant_datas=new ArrayList<BaseTypeBean>();
}
