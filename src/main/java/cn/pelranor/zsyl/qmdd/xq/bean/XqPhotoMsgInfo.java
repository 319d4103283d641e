/*
 * Holds one reminder about a photo post. It carries the post's author, text, link and pictures,
 * the reminder's type and count, the list of reminding users, and the single like and comment the
 * reminder concerns. All fields are private behind plain accessors that return stored values
 * unchanged, so the string getters return null when nothing was set.
 */
package cn.pelranor.zsyl.qmdd.xq.bean;

import java.util.ArrayList;

public class XqPhotoMsgInfo {
	private int xqid = 0;//	西区id
	private String f_addr;//	地址
	private String f_nich;//	用户昵称
	private String f_icon;//	用户icon
	private String f_time;//	时间
	private String content;//	文字
	private String web_title;//	网址显示
	private String web_url;//	网址地址
	private String web_img;//	网址图片
	private int f_gfid = 0;//发表对象
	/**
	 * The lists and the approve and comment objects start non-null, so getters return usable
	 * objects until a setter stores null.
	 */
	private ArrayList<String> pics = new ArrayList<String>();
	private int type = 0;	// 提醒类型
	/**
	 * remind_num is stored separately from reminds, so nothing here keeps it equal to
	 * reminds.size().
	 */
	private int remind_num = 0;	// 提醒数量
	private ArrayList<XqApproveInfo> reminds = new ArrayList<XqApproveInfo>();
	private XqApproveInfo approve = new XqApproveInfo();
	private XqCommentInfo comment = new XqCommentInfo();
	
	/**
	 * Returns the stored object itself, so changes the caller makes show up in this bean.
	 */
	public XqApproveInfo getApprove() {
		return approve;
	}
	public XqCommentInfo getComment() {
		return comment;
	}
	/**
	 * 文字
	 */
	public String getContent()
	{
		return content;
	}
	
	/**
	 * 地址
	 */
	public String getF_addr()
	{
		return f_addr;
	}
	/**
	 * 发表对象gfid
	 */
	public int getF_gfid()
	{
		return f_gfid;
	}
	/**
	 * 用户icon
	 */
	public String getF_icon()
	{
		return f_icon;
	}
	/**
	 * 用户昵称
	 */
	public String getF_nich()
	{
		return f_nich;
	}
	/**
	 * 时间
	 */
	public String getF_time()
	{
		return f_time;
	}
	public ArrayList<String> getPics() {
		return pics;
	}
	/**
	 * 提醒数量
	 */
	public int getRemind_num(){
		return remind_num;
	}
	/**
	 * 提醒内容
	 */
	public ArrayList<XqApproveInfo> getReminds(){
		return reminds;
	}
	/**
	 * 提醒类型
	 */
	public int getType(){
		return type;
	}
	/**
	 * 网址图片
	 */
	public String getWeb_img()
	{
		return web_img;
	}
	/**
	 * 网址显示
	 */
	public String getWeb_title()
	{
		return web_title;
	}
	/**
	 * 网址地址
	 */
	public String getWeb_url()
	{
		return web_url;
	}
	/**
	 * 西区id
	 */
	public int getXqid()
	{
		return xqid;
	}
	
	public void setApprove(XqApproveInfo approve){
		this.approve = approve;
	}
	public void setComment(XqCommentInfo comment){
		this.comment = comment;
	}
	public void setContent(String content){
		this.content=content;
	}
	public void setF_addr(String f_addr){
		this.f_addr=f_addr;
	}
	public void setF_gfid(int f_gfid){
		this.f_gfid=f_gfid;
	}
	public void setF_icon(String f_icon){
		this.f_icon=f_icon;
	}
	public void setF_nich(String f_nich){
		this.f_nich=f_nich;
	}
	public void setF_time(String f_time){
		this.f_time=f_time;
	}
	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}
	/**
	 * 提醒数量
	 */
	public void setRemind_num(int remind_num){
		this.remind_num=remind_num;
	}
	/**
	 * 提醒内容
	 */
	public void setReminds(ArrayList<XqApproveInfo> reminds){
		this.reminds=reminds;
	}
	/**
	 * 提醒类型
	 */
	public void setType(int type){
		this.type=type;
	}
	public void setWeb_img(String web_img){
		this.web_img=web_img;
	}
	public void setWeb_title(String web_title){
		this.web_title=web_title;
	}
	public void setWeb_url(String web_url){
		this.web_url=web_url;
	}
	public void setXqid(int xqid){
		this.xqid=xqid;
	}
}
