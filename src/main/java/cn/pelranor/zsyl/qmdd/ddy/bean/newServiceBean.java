/*
 * Describes one service offer: its ids and category codes, prices, title and image, level,
 * coordinates and owning club. Fields are private behind getters and setters. The class is
 * Parcelable so instances can pass between Android components: writeToParcel and the Parcel
 * constructor move the same sixteen strings in the same order, and CREATOR links that constructor
 * to the framework. getDistance does not return the stored distance field but computes its text
 * from latitude and longitude on each call.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class newServiceBean implements Parcelable{
	/**服务的场所id*/
	private String service_id ;
	/**服务的分类编码*/
	private String service_code;
	/**场所的分类编码*/
	private String type_code;
	/**服务价格*/
	private String price;
	/**最低价 定制组货*/
	private String min_price;
	/** 服务主题*/
	private String title;
	/**服务主图路径*/
	private String service_img;
	/**服务等级编码*/
	private String level_code;
	/**服务等级名称*/
	private String level_name;
	
	private String longitude;
	/**维度*/
	private String latitude;
	/**服务的俱乐部id*/
	private String club_id;
	/**俱乐部名称*/
	private String club_name;
	/**logo路径*/
	private String club_logo_pic;
	/**星级*/
	private String level;
	
	/**距离*/
	private String distance;

	public String getClub_id() {
		return club_id;
	}

	public String getClub_logo_pic() {
		return club_logo_pic;
	}

	public String getClub_name() {
		return club_name;
	}

	/**
	 * Ignores the distance field, so the result changes whenever setLatitude or setLongitude
	 * change the coordinates.
	 */
	public String getDistance() {
		// 由经纬度计算并格式化距离
		return DateTimeUtils.formatDistanceStrings(latitude, longitude);
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLevel() {
		return level;
	}


	public String getLevel_code() {
		return level_code;
	}


	public String getLevel_name() {
		return level_name;
	}


	public String getLongitude() {
		return longitude;
	}

	public String getMin_price() {
		return min_price;
	}

	public String getPrice() {
		return price;
	}

	public String getService_code() {
		return service_code;
	}

	public String getService_id() {
		return service_id;
	}

	public String getService_img() {
		return service_img;
	}

	public String getTitle() {
		return title;
	}

	public String getType_code() {
		return type_code;
	}

	public void setClub_id(String club_id) {
		this.club_id = club_id;
	}

	public void setClub_logo_pic(String club_logo_pic) {
		this.club_logo_pic = club_logo_pic;
	}

	public void setClub_name(String club_name) {
		this.club_name = club_name;
	}


	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLevel_code(String level_code) {
		this.level_code = level_code;
	}

	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}


	public void setPrice(String price) {
		this.price = price;
	}


	public void setService_code(String service_code) {
		this.service_code = service_code;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public void setService_img(String service_img) {
		this.service_img = service_img;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType_code(String type_code) {
		this.type_code = type_code;
	}

	/**
	 * Returns 0 because no field holds a file descriptor; every field is a string.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    // A Parcel stores values without names, so each read in the Parcel constructor takes the
	    // next string. Adding, removing or reordering a field here without the same change there
	    // shifts every later value into the wrong field.
	    dest.writeString(service_id);
	    dest.writeString(service_code);
	    dest.writeString(type_code);
	    dest.writeString(price);
	    dest.writeString(min_price);
	    dest.writeString(title);
	    dest.writeString(service_img);
	    dest.writeString(level_code);
	    dest.writeString(level_name);
	    dest.writeString(longitude);
	    dest.writeString(latitude);
	    dest.writeString(club_id);
	    dest.writeString(club_name);
	    dest.writeString(club_logo_pic);
	    dest.writeString(level);
	    dest.writeString(distance);

	}
	/**
	 * Android looks up this public static field by the name CREATOR when unparceling.
	 * createFromParcel hands the parcel to the matching constructor, and newArray only allocates
	 * an empty array of the given size.
	 */
	public static final Parcelable.Creator<newServiceBean> CREATOR = new Creator<newServiceBean>() {
	     
	    @Override
	       public newServiceBean[] newArray(int size) {
	        return new newServiceBean[size];
	    }
	  
	    @Override
	    public newServiceBean createFromParcel(Parcel parcel) {
	        return new newServiceBean(parcel);
	    }
	};
	/**
	 * Leaves all fields null for the setters to fill.
	 */
	public newServiceBean(){
		
	}
	/**
	 * Reads the sixteen strings in the order writeToParcel wrote them; distance is restored here
	 * even though it has no setter.
	 */
	public newServiceBean(Parcel in) {
		//这里的读写顺序一定要一致
	    service_id = in.readString();
	    service_code= in.readString();
	    type_code= in.readString();
	    price= in.readString();
	    min_price= in.readString();
	    title= in.readString();
	    service_img= in.readString();
	    level_code= in.readString();
	    level_name= in.readString();
	    longitude= in.readString();
	    latitude= in.readString();
	    club_id= in.readString();
	    club_name= in.readString();
	    club_logo_pic= in.readString();
	    level= in.readString();
	    distance=in.readString();

	}


}
