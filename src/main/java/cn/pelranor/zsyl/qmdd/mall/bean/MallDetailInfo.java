/*
 * Holds one product's detail as mostly string-typed fields with getters and setters, along with
 * lists of variants (MallGoodsTypeInfo), postage rules, attributes, images and related items. Ids
 * and money are kept as strings with defaults such as "0" and "0.00", so callers must parse them.
 * Two overloads take a variant index and fall back from that variant's attributes or description
 * to the product's own when the variant's is empty. destroy empties the lists in place, and the
 * getters hand out those same list objects, so any holder of them sees them emptied.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleParam;
import cn.pelranor.zsyl.qmdd.fwpt.bean.ClubNews;

import java.util.ArrayList;

import app.text.FormatUtils;

/**
 * 商品详情信息
 */
public class MallDetailInfo {

	/**
	 * Defaults to "0" rather than null, as do the other id and code fields below; name, pic,
	 * supplier_name and the brand texts have no default and start null.
	 */
	private String id = "0"; // 商品id
	private String name; // 商品名称
	private String pic; // 商品图片
	private int use_project_level = 0;// 是否使用项目等级
	private ArrayList<String> pics = new ArrayList<String>(); // 商品轮播图
	private String root_id = "0"; // 商品层级关系，root_id为顶级
	private String previous_id = "0"; // 上一级，可用于分类级别判断
	/**
	 * Prices are strings preset to "0.00", so formatting code can show them before any value is
	 * set.
	 */
	private String min_price = "0.00"; // 最低价格
	private String price = "0.00"; // 平台指导价
	private String unit = ""; // 零售单位，用于单价测算
	private String market_price_percent = "1";
	private String fixd_class_code = "0"; // 标准分类代码
	private String relation_project_id = "0"; // 对应项目代码
	private String relation_project_name = ""; // 项目名称
	/**
	 * Variant list indexed by the type_pos argument of getAttr_array(int) and getDescription(int);
	 * index 0 is the pick when -1 is passed.
	 */
	private ArrayList<MallGoodsTypeInfo> type = new ArrayList<MallGoodsTypeInfo>(); // 商品分类
	private String products_class_id = "0"; // 私有分类代码
	private String postage = "0"; // 邮费
	private String product_discount = ""; // 商品优惠(如下单满8000减50元)
	private String product_discount_per = "";
	private int is_favorites = 0; // 是否已收藏 1 为已收藏
	private ArrayList<ClubNews> others = new ArrayList<ClubNews>(); // 推荐商品
	private ArrayList<ClubNews> saleArray = new ArrayList<ClubNews>();
	private String supplier_id = "0"; // 供应商id
	private String supplier_name; // 供应商名称
	private String saled;

	private String description; // 商品描述
	private String brand_id = "0"; // 品牌id
	private String brand_name; // 品牌名称
	private String brand_description; // 品牌描述
	private String brand_logo; // 品牌图片
	private String video_url; // 商品视频地址

	private String level_name; // 级别名称
	private int cs_project_id; // 对应项目id
	private String cs_project_name; // 对应项目名称
	private String cs_club_id; // 创新圈id
	private String cs_club_name; // 创新圈名称
	private String sale_beans; // 销售能量
	private String sale_desc; // 销售规则
	/**
	 * The area and customer fields are public and have no accessors, unlike the private fields
	 * above; the custom_ ints default to 0.
	 */
	public String area_country = "";
	public String area_province = "";
	public String area_city = "";
	public int custom_id;// 客户id
	public int custom_account;// 客户账户
	public String custom_nich = "";// 昵称

	/**
	 * This MallTypeInfo comes from cn.pelranor.zsyl.qmdd.bean, not from this package.
	 */
	ArrayList<cn.pelranor.zsyl.qmdd.mall.bean.MallTypeInfo> buy_array = new ArrayList<cn.pelranor.zsyl.qmdd.mall.bean.MallTypeInfo>();
	ArrayList<MallGoodsTypePostInfo> post_array = new ArrayList<MallGoodsTypePostInfo>(); // 邮费详情
	/**
	 * Product-level attributes, returned by getAttr_array(int) whenever the chosen variant's own
	 * list is empty; destroy does not clear this list.
	 */
	ArrayList<SimpleParam> attr_array = new ArrayList<SimpleParam>(); // 属性列表

	/**
	 * Clears the pics, type, others, saleArray, buy_array and post_array lists in place instead of
	 * replacing them, and leaves every string and int field as it is.
	 */
	public void destroy() {
		pics.clear();
		type.clear();
		others.clear();
		saleArray.clear();
		buy_array.clear();
		post_array.clear();
	}

	/**
	 * Returns the stored list itself; each list getter here does the same, so a caller's additions
	 * change this object.
	 */
	public ArrayList<SimpleParam> getAttr_array() {
		return attr_array;
	}

	public String getBrand_description() {
		return brand_description;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public ArrayList<cn.pelranor.zsyl.qmdd.mall.bean.MallTypeInfo> getBuy_array() {
		return buy_array;
	}

	public String getCs_club_id() {
		return cs_club_id;
	}

	public String getCs_club_name() {
		return cs_club_name;
	}

	public int getCs_project_id() {
		return cs_project_id;
	}

	public String getCs_project_name() {
		return cs_project_name;
	}

	public String getDescription() {
		return description;
	}

	public String getFixd_class_code() {
		return fixd_class_code;
	}

	public String getId() {
		return id;
	}

	public int getIs_favorites() {
		return is_favorites;
	}

	public String getLevel_name() {
		return level_name;
	}

	public String getMarket_price_percent() {
		return market_price_percent;
	}

	public String getMin_price() {
		return min_price;
	}

	public String getName() {
		return name;
	}

	public ArrayList<ClubNews> getOthers() {
		return others;
	}

	/**
	 * Only pic goes through FormatUtils.nullToEmpty; the other string getters return the field as
	 * is, so name, description and brand texts can come back null.
	 */
	public String getPic() {
		return FormatUtils.nullToEmpty(pic);
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public ArrayList<MallGoodsTypePostInfo> getPost_array() {
		return post_array;
	}

	public String getPostage() {
		return postage;
	}

	public String getPrevious_id() {
		return previous_id;
	}

	public String getPrice() {
		return price;
	}

	public String getProduct_discount() {
		return product_discount;
	}

	public String getProduct_discount_per() {
		return product_discount_per;
	}

	public String getProducts_class_id() {
		return products_class_id;
	}

	public String getRelation_project_id() {
		return relation_project_id;
	}

	public String getRelation_project_name() {
		return relation_project_name;
	}

	public String getRoot_id() {
		return root_id;
	}

	public ArrayList<ClubNews> getSaleArray() {
		return saleArray;
	}

	public String getSale_beans() {
		return sale_beans;
	}

	public String getSale_desc() {
		return sale_desc;
	}

	public String getSaled() {
		return saled;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public ArrayList<MallGoodsTypeInfo> getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

	public int getUse_project_level() {
		return use_project_level;
	}

	public String getVideo_url() {
		return video_url;
	}

	/**
	 * Like the other list setters, keeps the caller's list object rather than copying it, so later
	 * changes the caller makes show up here.
	 */
	public void setAttr_array(ArrayList<SimpleParam> attr_array) {
		this.attr_array = attr_array;
	}

	public void setBrand_description(String brand_description) {
		this.brand_description = brand_description;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public void setBuy_array(ArrayList<cn.pelranor.zsyl.qmdd.mall.bean.MallTypeInfo> buy_array) {
		this.buy_array = buy_array;
	}

	public void setCs_club_id(String cs_club_id) {
		this.cs_club_id = cs_club_id;
	}

	public void setCs_club_name(String cs_club_name) {
		this.cs_club_name = cs_club_name;
	}

	public void setCs_project_id(int cs_project_id) {
		this.cs_project_id = cs_project_id;
	}

	public void setCs_project_name(String cs_project_name) {
		this.cs_project_name = cs_project_name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFixd_class_code(String fixd_class_code) {
		this.fixd_class_code = fixd_class_code;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_favorites(int is_favorites) {
		this.is_favorites = is_favorites;
	}

	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}

	public void setMarket_price_percent(String market_price_percent) {
		this.market_price_percent = market_price_percent;
	}

	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOthers(ArrayList<ClubNews> others) {
		this.others = others;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public void setPost_array(ArrayList<MallGoodsTypePostInfo> post_array) {
		this.post_array = post_array;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public void setPrevious_id(String previous_id) {
		this.previous_id = previous_id;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProduct_discount(String product_discount) {
		this.product_discount = product_discount;
	}

	public void setProduct_discount_per(String product_discount_per) {
		this.product_discount_per = product_discount_per;
	}

	public void setProducts_class_id(String products_class_id) {
		this.products_class_id = products_class_id;
	}

	public void setRelation_project_id(String relation_project_id) {
		this.relation_project_id = relation_project_id;
	}

	public void setRelation_project_name(String relation_project_name) {
		this.relation_project_name = relation_project_name;
	}

	public void setRoot_id(String root_id) {
		this.root_id = root_id;
	}

	public void setSaleArray(ArrayList<ClubNews> saleArray) {
		this.saleArray = saleArray;
	}

	public void setSale_beans(String sale_beans) {
		this.sale_beans = sale_beans;
	}

	public void setSale_desc(String sale_desc) {
		this.sale_desc = sale_desc;
	}

	public void setSaled(String saled) {
		this.saled = saled;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public void setSupplier_name(String supplier_name) {
		this.supplier_name = supplier_name;
	}

	/**
	 * A null list here makes both type_pos overloads throw NullPointerException at
	 * getType().size() when given -1, and makes destroy throw too.
	 */
	public void setType(ArrayList<MallGoodsTypeInfo> type) {
		this.type = type;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUse_project_level(int use_project_level) {
		this.use_project_level = use_project_level;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	@Override
	public String toString() {
		// Prints pic raw rather than through getPic, so an unset image shows as "null"; the brand,
		// video, cs_, area and customer fields, min_price, unit, buy_array, post_array and
		// attr_array are left out.
		return "MallInfo [id=" + id + ", name=" + name + ", pic=" + pic
				+ ", use_project_level=" + use_project_level + ", pics=" + pics
				+ ", root_id=" + root_id + ", previous_id=" + previous_id
				+ ", max_price=" + price + ", market_price_percent="
				+ market_price_percent + ", fixd_class_code=" + fixd_class_code
				+ ", relation_project_id=" + relation_project_id
				+ ", relation_project_name=" + relation_project_name
				+ ", type=" + type + ", products_class_id=" + products_class_id
				+ ", postage=" + postage + ", product_discount="
				+ product_discount + ", product_discount_per="
				+ product_discount_per + ", is_favorites=" + is_favorites
				+ ", others=" + others + ", saleArray=" + saleArray
				+ ", supplier_id=" + supplier_id + ", supplier_name="
				+ supplier_name + ", description=" + description + ", saled="
				+ saled + "]";
	}

	// type_pos 为 -1 时取第一个分类；分类的属性为空时使用商品本身的属性
	public ArrayList<SimpleParam> getAttr_array(int type_pos) {
		// -1 means no variant chosen: use index 0 when a variant exists, otherwise return the
		// product-level list.
		if (type_pos == -1) {
			if (getType().size() > 0) {
				type_pos = 0;
			} else {
				return getAttr_array();
			}
		}
		// Any other index is used directly, so a value below -1 or at or past getType().size()
		// throws IndexOutOfBoundsException. Example: -1 with two variants whose first has an empty
		// attribute list returns the product's attr_array.
		return getType().get(type_pos).getAttr_array().size() == 0 ? getAttr_array()
				: getType().get(type_pos).getAttr_array();
	}

	// type_pos 为 -1 时取第一个分类；分类的描述为空时使用商品本身的描述
	public String getDescription(int type_pos) {
		// Same -1 rule as getAttr_array(int): the first variant if any exists, otherwise the
		// product's own description.
		if (type_pos == -1) {
			if (getType().size() > 0) {
				type_pos = 0;
			} else {
				return getDescription();
			}
		}
		// The variant's description is passed through nullToEmpty before the length check, so a
		// null and an empty one are treated alike.
		String typeDescription = FormatUtils.nullToEmpty(getType().get(type_pos)
				.getDescription());
		// Example: a variant with null description gives "", length 0, so the product description
		// is returned, and that may itself be null.
		return typeDescription.length() == 0 ? getDescription() : typeDescription;
	}

}
