/*
 * Holds a refund notice's order as three strings. Each starts as "", so a key the parser never
 * sets reads as empty, not null.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

/**
 * The order of a refund notice (318), as ImServerApi parses it.
 */
public class MallOrderInfo {
	/**
	 * An id kept as text; parse it before any numeric use.
	 */
	private String order_id = "";
	private String order_num = "";
	private String order_base_info = "";

	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
	public String getOrder_base_info() {
		return order_base_info;
	}
	public void setOrder_base_info(String order_base_info) {
		this.order_base_info = order_base_info;
	}
}
