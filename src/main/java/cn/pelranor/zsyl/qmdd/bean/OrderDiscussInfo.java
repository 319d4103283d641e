package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderDetailGoodsInfo;

import java.util.ArrayList;

/**
 * Adds review content to an order-detail goods item: the text, picture URLs, mark entries and a
 * service id. It also overrides the parent's data_id accessors so that the value lives in this
 * class's own field.
 */
public class OrderDiscussInfo extends MallOrderDetailGoodsInfo {
	/**
	 * discuss_content starts empty, while data_id starts null until setData_id runs.
	 */
	private String discuss_content = "", data_id;
	/**
	 * Both lists start empty and the getters return them directly, so callers can add to them in
	 * place.
	 */
	private ArrayList<String> discuss_pics = new ArrayList<String>();
	private ArrayList<MarkTypeBean> mark_array = new ArrayList<MarkTypeBean>();
	public String gf_service_id;

	/**
	 * The override reads this class's private field, so a value reaches it only through this
	 * class's setData_id.
	 */
	@Override
	public String getData_id() {
		return data_id;
	}

	public String getDiscuss_content() {
		return discuss_content;
	}

	public ArrayList<String> getDiscuss_pics() {
		return discuss_pics;
	}

	public ArrayList<MarkTypeBean> getMark_array() {
		return mark_array;
	}

	@Override
	public void setData_id(String data_id) {
		this.data_id = data_id;
	}

	public void setDiscuss_content(String discuss_content) {
		this.discuss_content = discuss_content;
	}

	public void setDiscuss_pics(ArrayList<String> discuss_pics) {
		this.discuss_pics = discuss_pics;
	}

	public void setMark_array(ArrayList<MarkTypeBean> mark_array) {
		this.mark_array = mark_array;
	}
}
