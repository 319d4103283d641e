/*
 * Groups one mall category, with its id, title and codes, together with its product list and brand
 * list. id starts at -1 so an unset category can be told apart, and title starts empty.
 */
package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.mall.bean.Mall_hot_product;

import java.util.ArrayList;

public class MallTypeProduct {
	int id=-1;
	String title="",tn_code,tn_image;
	/**
	 * Both lists start empty rather than null, so an unset list can be iterated safely.
	 */
	private ArrayList<ClubProject> product_list=new ArrayList<ClubProject>();
	private ArrayList<Mall_hot_product> brand_list=new ArrayList<Mall_hot_product>();
	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show up in this object.
	 */
	public ArrayList<Mall_hot_product> getBrand_list() {
		return brand_list;
	}
	public int getId() {
		return id;
	}
	public ArrayList<ClubProject> getProduct_list() {
		return product_list;
	}
	public String getTitle() {
		return title;
	}
	public String getTn_code() {
		return tn_code;
	}
	public String getTn_image() {
		return tn_image;
	}
	/**
	 * Replaces the list reference as given; passing null removes the empty default.
	 */
	public void setBrand_list(ArrayList<Mall_hot_product> brand_list) {
		this.brand_list = brand_list;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setProduct_list(ArrayList<ClubProject> product_list) {
		this.product_list = product_list;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTn_code(String tn_code) {
		this.tn_code = tn_code;
	}
	public void setTn_image(String tn_image) {
		this.tn_image = tn_image;
	}
}
