/*
 * Settlement type entry that extends the home menu item with a type, a rule link, a description
 * and a display name.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;

import app.text.FormatUtils;

/**
 * 入驻类型数据
 */
public class DalrizoTypeBean extends HomeMenuBean {
	public int	type;//入驻类型
	public String rule_name;//规则名称
	public String rule_url;//规则地址
	public String show_name;//显示名称
	public String description;//类型描述
	public String add_name;

	public String showName(){
		// A null or empty show_name falls back to the inherited name.
		return FormatUtils.nullToEmpty(show_name).length()>0?show_name:name;
	}
}
