/*
 * Holds one qualification's details: type, name, level, term, issuing body, project, beans,
 * credit, annual review, cancellation, frozen records, and paging for the band_club list.
 * getShowName is its only logic and builds the display name from the project name and the type.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

import cn.pelranor.zsyl.qmdd.dalrizo.bean.BaseStateBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.FrozenBean;

import java.util.ArrayList;

import app.text.FormatUtils;

/**
 * @Description: 详情数据类
 */
public class QualificationDeatilsBean{
    public String qualification_type; // 资质名称
    /**
     * Starts as an empty list, as does frozen_data, so callers can iterate before any data
     * arrives.
     */
    public ArrayList<BaseStateBean> band_club = new ArrayList<BaseStateBean>();
    public String qualification_name; // 资质名称
    public String qualification_level; // 资质等级id
    public String qualification_level_name; // 资质等级名称
    public String qualification_term; // 资质有效期
    public String qualification_identity; // 资质认定机构
    public String qualification_project_id; // 资质专业id
    public String qualification_project_name; // 资质专业名称
    public String servant_code;
    public int beans; // 相应的宝贝数量
    public int qualification_type_id; // 资质大类id
    public String qualification_credit; // 获得的积分信息
    public int control; // 是否有权限查看资质信息 
    public int id;
    public int if_annual_review;
    public String annual_review_title;
    public String annual_review_descrip;
    public String price;
    public String cancellation_state;
    public String cancellation_datetime;
    public String cancellation_reason;
    public int unit_state;
    public ArrayList<FrozenBean> frozen_data= new ArrayList<FrozenBean>();
    public int if_auto_find; // 是否为系统自动找回的资质,1为是,0为否
    public int band_page; // 首次认定分页:  当前页
    public int band_per_page; // 首次认定分页:  每页条数
    public int band_total; // 首次认定分页:  总条数

    /**
     * When the project name, passed through FormatUtils.nullToEmpty, has length 0, only the type
     * is returned; otherwise project and type are joined by a hyphen, so project "Swim" and type
     * "Coach" give "Swim-Coach".
     */
    public String getShowName(){
        if(FormatUtils.nullToEmpty(qualification_project_name).length()==0) return qualification_type;
        return qualification_project_name+"-"+qualification_type;
    }

}
