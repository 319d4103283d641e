/*
 * Extends the order-line product fields with evaluation data: order id and number, evaluation
 * time, text, hint, an anonymity flag, score items and picture URLs, all public with no logic of
 * its own.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;

import java.util.ArrayList;

/**
 * 商品评价信息
 */
public class MallEvaluateInfo extends MallMineProductBean {

	public String order_id; // 订单id
	public String order_num; // 订单编号
	public String evaluate_time; // 评价时间
	public String evaluate_img; // 评价图片
	public String evaluate_content; // 评价内容
	public String evaluate_content_hint; // 评价内容提示
	public int is_anonymity; // 是否匿名

	public ArrayList<MarkTypeBean> mark_array = new ArrayList<MarkTypeBean>(); // 评分项目
	public ArrayList<String> evaluate_pics = new ArrayList<String>();// 评价图片

}
