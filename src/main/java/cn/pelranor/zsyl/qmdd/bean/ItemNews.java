/*
 * Carries one product's name, prices, level data and counters, and lets it pass between Android
 * components through Parcelable. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, with level as the only int. CREATOR rebuilds instances through that
 * constructor.
 */
package cn.pelranor.zsyl.qmdd.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemNews implements Parcelable{
	private String id,name,sale_price,product_adviertisemen,saled,praise;
	private int level;
	private String level_price,level_bean,level_name;



	/**
	 * Leaves every String field null and level at 0 until the setters run.
	 */
	public ItemNews(){

	}

	public String getId() {
		return id;
	}


	public int getLevel() {
		return level;
	}


	public String getLevel_bean() {
		return level_bean;
	}


	public String getLevel_name() {
		return level_name;
	}


	public String getLevel_price() {
		return level_price;
	}


	public String getName() {
		return name;
	}


	public String getOriginal_cost() {
		return original_cost;
	}


	public String getPraise() {
		return praise;
	}


	public String getProduct_adviertisemen() {
		return product_adviertisemen;
	}


	public String getSale_price() {
		return sale_price;
	}


	public String getSaled() {
		return saled;
	}


	public void setId(String id) {
		this.id = id;
	}


	public void setLevel(int level) {
		this.level = level;
	}


	public void setLevel_bean(String level_bean) {
		this.level_bean = level_bean;
	}


	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}


	public void setLevel_price(String level_price) {
		this.level_price = level_price;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setOriginal_cost(String original_cost) {
		this.original_cost = original_cost;
	}


	public void setPraise(String praise) {
		this.praise = praise;
	}


	public void setProduct_adviertisemen(String product_adviertisemen) {
		this.product_adviertisemen = product_adviertisemen;
	}


	public void setSale_price(String sale_price) {
		this.sale_price = sale_price;
	}


	public void setSaled(String saled) {
		this.saled = saled;
	}


	/**
	 * Declared apart from the other fields but still part of the parcel; it is written and read
	 * last.
	 */
	private String original_cost;


	@Override
	public int describeContents() {
		// No file descriptors or other special objects are flattened, so no content flags are
		// reported.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here is the wire format. Reading works only by position, so inserting, removing or
		// reordering a write without the matching change in the Parcel constructor shifts every
		// later field, and the int read for level would land in the wrong place.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(sale_price);
		dest.writeString(product_adviertisemen);
		dest.writeString(saled);
		dest.writeString(praise);
		dest.writeInt(level);
		dest.writeString(level_price);
		dest.writeString(level_bean);
		dest.writeString(level_name);
		dest.writeString(original_cost);
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: nine strings around the single int level,
	 * then original_cost.
	 */
	public ItemNews(Parcel in){
		id=in.readString();
		name=in.readString();
		sale_price=in.readString();
		product_adviertisemen=in.readString();
		saled=in.readString();
		praise=in.readString();
		level=in.readInt();
		level_price=in.readString();
		level_bean=in.readString();
		level_name=in.readString();
		original_cost=in.readString();
	}
	
	/**
	 * Android looks up this static field by name to rebuild ItemNews from a Parcel, so it must
	 * stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<ItemNews> CREATOR = new Parcelable.Creator<ItemNews>() {  
        public ItemNews createFromParcel(Parcel in) {
            return new ItemNews(in);
        }
  
        public ItemNews[] newArray(int size) {
            // Returns an array of nulls; the caller fills it.
            return new ItemNews[size];
        }  
    };
}
