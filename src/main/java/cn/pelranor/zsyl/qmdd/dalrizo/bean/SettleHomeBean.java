/*
 * Settlement home list option that extends the base type with a user id, a signature, a sex and a
 * follow flag, read and written through getters and setters.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;

import app.text.FormatUtils;

/**
 * 入驻列表首页选项
 */
public class SettleHomeBean extends BaseTypeBean {
	int gfid = 0;
	String grqm;// 个人签名
	int sex = 0;// 性别
	int is_fans = 0;// 关注状态

	public int getGfid() {
		return gfid;
	}

	public String getGrqm() {
		// A null signature is returned as an empty string through nullToEmpty.
		return FormatUtils.nullToEmpty(grqm);
	}

	public int getIs_fans() {
		return is_fans;
	}

	public int getSex() {
		return sex;
	}

	public void setGfid(int gfid) {
		this.gfid = gfid;
	}

	public void setGrqm(String grqm) {
		this.grqm = grqm;
	}

	public void setIs_fans(int is_fans) {
		this.is_fans = is_fans;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
