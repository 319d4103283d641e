/*
 * Extends SimpleBean with a type code that starts at zero and the id of the program a sign-up
 * belongs to.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

public class EnvelopesSignBean extends SimpleBean {//红包报名列表
	public int type = 0;
	public String programs_id;//节目id
}
