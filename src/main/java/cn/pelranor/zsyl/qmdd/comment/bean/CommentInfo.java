/*
 * Holds one page of an article's comments with paging counters, the comment-enabled flag and its
 * notice; the defaults are page 1 of 20.
 */
package cn.pelranor.zsyl.qmdd.comment.bean;

import java.util.ArrayList;

public class CommentInfo {
	public String news_id;// 文章id
	public int discuss_total = 0;// 评论总条数
	public int per_page = 20;// 每页条数
	public int page = 1;// 页码
	public int type;
	public int open_comment = 1;// 是否允许评论
	public String close_notify;// 禁用评论时的提示
	public String news_title;// 文章标题
	public ArrayList<CommentItem> discuss_datas = new ArrayList<CommentItem>();// 评论列表
}
