/*
 * Holds one followed author entry in the live follow list, with every value stored as a string.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

public class AttentionListBean {//直播关注列表
	public String id;
	public String author_id;
	public String author_name;
	public String attention_num;
	public String author_logo;
	public String author_type;
}
