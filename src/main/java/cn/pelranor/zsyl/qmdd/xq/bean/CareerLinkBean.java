package cn.pelranor.zsyl.qmdd.xq.bean;

/**
 * 动态链接信息bean
 */
public class CareerLinkBean {
	/**
	 * All three fields start as empty strings rather than null.
	 */
	public String linkurl = "";   // 链接
	public String imgurl = "";   // 链接图片
	public String title = "";   // 链接标题
}
