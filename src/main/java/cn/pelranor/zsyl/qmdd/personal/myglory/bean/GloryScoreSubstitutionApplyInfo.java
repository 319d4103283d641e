/*
 * Form data for one score substitution application. It holds applicant and project texts, a state
 * and a failure reason, and three lists created empty. Per their comments, two of those lists back
 * the qualification project choices and the qualification type choices.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;

public class GloryScoreSubstitutionApplyInfo {
	public String id;
	public String apply_data;
	public String get_score;
	public String identity_type;
	public String identity_type_name;
	public String notify;
	public String person_name;
	public String person_pic;
	public String project_name;
	public String reasons_for_failure;
	public String state;
	public String state_name;
	public String type_datas;//type_datas 资质项目ID，资质类型
	public String uDate;
	
	public int control=0;
	
	public ArrayList<BaseTypeBean> project_datas=new ArrayList<BaseTypeBean>();//资质项目
	public ArrayList<BaseTypeInforBean> certify_datas=new ArrayList<BaseTypeInforBean>();//资质类型
	public ArrayList<BaseTypeInforBean> array=new ArrayList<BaseTypeInforBean>();

}
