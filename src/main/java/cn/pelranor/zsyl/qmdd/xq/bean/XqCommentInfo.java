/*
 * Holds one comment on a post: who wrote it, whom it replies to, its text and its time, with error
 * and errorMsg for the response status.
 */
package cn.pelranor.zsyl.qmdd.xq.bean;

public class XqCommentInfo {
	public int error;	// 错误代码 
	public String errorMsg;	// 信息说明 
	/**
	 * These comment fields are package-private, so code outside this package reads and writes them
	 * only through the accessors; reply_id, t_gfid and t_nich describe the comment being answered.
	 */
	int c_gfid;	// 评论者gfid 
	String c_icon;	// 评论者icon 
	String c_nich;	// 评论者昵称 
	String comment;	// 评论内容 
	int reply_id;	// 回复评论ID 
	int t_gfid;	// 回复对象gfid 
	String t_nich;	// 回复昵称 
	String time;	// 评论时间 
	/**
	 * 评论者gfid 
	 */
	public int getC_gfid() {
		return c_gfid;
	}
	/**
	 * 评论者icon 
	 */
	public String getC_icon() {
		return c_icon;
	}
	/**
	 * 评论者昵称 
	 */
	public String getC_nich() {
		return c_nich;
	}
	/**
	 * 评论内容 
	 */
	public String getComment() {
		return comment;
	}
	/**
	 * 回复评论ID 
	 */
	public int getReply_id() {
		return reply_id;
	}
	/**
	 * 回复对象gfid 
	 */
	public int getT_gfid() {
		return t_gfid;
	}
	/**
	 * 回复昵称 
	 */
	public String getT_nich() {
		return t_nich;
	}
	/**
	 * 评论时间 
	 */
	public String getTime() {
		return time;
	}
	public void setC_gfid(int c_gfid){
		this.c_gfid = c_gfid;
	}
	public void setC_icon(String c_icon){
		this.c_icon = c_icon;
	}
	public void setC_nich(String c_nich){
		this.c_nich = c_nich;
	}
	public void setComment(String comment){
		this.comment = comment;
	}
	public void setReply_id(int reply_id){
		this.reply_id = reply_id;
	}
	public void setT_gfid(int t_gfid){
		this.t_gfid = t_gfid;
	}
	public void setT_nich(String t_nich){
		this.t_nich = t_nich;
	}
	public void setTime(String time){
		this.time = time;
	}

}
