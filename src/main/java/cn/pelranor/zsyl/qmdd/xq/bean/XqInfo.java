/*
 * Holds one post and everything attached to it: author, text, link preview, pictures, likes and
 * comments, plus display state for collapsing long text. The getters for content and web_url turn
 * null into an empty string, while the other string getters may return null. The list setters
 * store the caller's list itself, so later changes through either reference are seen by both.
 */
package cn.pelranor.zsyl.qmdd.xq.bean;

import android.text.SpannableString;

import app.image.ImageCache;
import app.text.FormatUtils;

import java.util.ArrayList;

public class XqInfo {
	private int f_xqid=0;//	西区id
	private String f_addr;//	地址
	private String f_nich;//	用户昵称
	private String f_icon;//	用户icon
	private String f_time;//	时间
	private String content;//	文字
	private String web_title;//	网址显示
	private String web_content;//	网址描述
	private String web_url;//	网址地址
	private String web_img;//	网址图片
	private int f_gfid = 0;//发表对象
	private ArrayList<String> pics = new ArrayList<>();
	/**
	 * Both flags are public and read directly as 1 or 0; getApproved and setApproved wrap the same
	 * if_praise field.
	 */
	public int if_praise = 0; //1:点过赞  0:没点赞
	public int is_show = 0; //1显示 0隐藏
	public SpannableString approve_str; //提醒文
	private int if_remind; // 是否可以分享
	private int pubType;
	private ArrayList<XqApproveInfo> approves = new ArrayList<XqApproveInfo>(); // 赞
	private int zan_num = 0; // 点赞数
	private ArrayList<XqCommentInfo> comments = new ArrayList<XqCommentInfo>(); // 评论
	/**
	 * A contentLine of -1 means no line limit; showLine is the line count used after a tap, 6 by
	 * default.
	 */
	public int contentLine = -1;//内容最大行数(-1全部显示)
	public int showLine = 6;//点击后显示行数
	/**
	 * Empties the picture, like and comment lists in place, keeping the list objects, and calls
	 * ImageCache.recycleBitmaps with pics. Each null check covers a setter having stored null.
	 */
	public void clear() {
		if (pics != null) {
			pics.clear();
			ImageCache.recycleBitmaps(pics);
		}
		if (approves != null) {
			approves.clear();
		}
		if (comments != null) {
			comments.clear();
		}
	}
	
	/**
	 * 是否点过赞  0没有 1有
	 */
	public int getApproved(){
		return if_praise;
	}
	public ArrayList<XqApproveInfo> getApproves() {
		return approves;
	}
	public ArrayList<XqCommentInfo> getComments() {
		return comments;
	}
	/**
	 * 文字
	 */
	public String getContent()
	{
		return FormatUtils.nullToEmpty(content);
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
	/**
	 * 西区id
	 */
	public int getF_xqid()
	{
		return f_xqid;
	}
	/**
	 * 是否可以分享
	 */
	public int getIf_remind()
	{
		return if_remind;
	}
	public ArrayList<String> getPics() { // 图片
		// Recreates an empty list when setPics stored null, so callers always get a list they can
		// add to.
		if (pics == null) {
			pics = new ArrayList<String>();
		}
		return pics;
	}
	
	
	public int getPubType() { 
		return pubType;
	}
	/**
	 * 网址描述
	 */
	public String getWeb_content()
	{
		return web_content;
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
		return FormatUtils.nullToEmpty(web_url);
	}
	public int getZan_num() {
		return zan_num;
	}
	public void setApproved(int if_praise){
		this.if_praise = if_praise;
	}
	
	public void setApproves(ArrayList<XqApproveInfo> approves) {
		this.approves = approves;
	}
	public void setComments(ArrayList<XqCommentInfo> comments) {
		this.comments = comments;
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
	public void setF_xqid(int f_xqid){
		this.f_xqid=f_xqid;
	}
	public void setIf_remind(int if_remind){
		this.if_remind=if_remind;
	}
	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}
	public void setPubType(int pubType) {
		this.pubType = pubType;
	}
	public void setWeb_content(String web_content){
		this.web_content=web_content;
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
	public void setZan_num(int zan_num) {
		this.zan_num = zan_num;
	}
}
