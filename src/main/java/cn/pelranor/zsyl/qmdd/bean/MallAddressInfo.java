/*
 * Holds one mall delivery address together with its receipt options, and lets it travel between
 * Android components as a Parcelable. Every string field starts non-null: region_id as "0",
 * tolerant as "1" and the rest as empty strings. writeToParcel writes the two ints first and then
 * the ten strings, and the Parcel constructor reads them back in that same order.
 */
package cn.pelranor.zsyl.qmdd.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MallAddressInfo implements Parcelable {

	/**
	 * Package-private, so classes in this package can read and change these fields without the
	 * getters.
	 */
	int isReceipt=0,company_personer=0;
	/**
	 * Starts as an empty string rather than null.
	 */
	String receipt_head="";
	

	public int getCompany_personer() {
		return company_personer;
	}


	public int getIsReceipt() {
		return isReceipt;
	}


	public String getReceipt_head() {
		return receipt_head;
	}


	public void setCompany_personer(int company_personer) {
		this.company_personer = company_personer;
	}


	public void setIsReceipt(int isReceipt) {
		this.isReceipt = isReceipt;
	}


	public void setReceipt_head(String receipt_head) {
		this.receipt_head = receipt_head;
	}

	/**
	 * The string defaults hold only for the no-arg constructor. The setters and the Parcel
	 * constructor store whatever they get, null included.
	 */
	private String addr_id="";
	private String consignee="";
	/**
	 * Starts at "0", not empty like its neighbours.
	 */
	private String region_id="0";
	private String region_name="";
	private String address_xx="";
	private String address="";
	private String phone_mob="";
	private String zipcode="";
	/**
	 * Starts at "1", unlike the empty-string defaults around it.
	 */
	private String tolerant="1";

	public String getAddr_id() {
		return addr_id;
	}

	public String getAddress() {
		return address;
	}

	public String getAddress_xx() {
		return address_xx;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getPhone_mob() {
		return phone_mob;
	}

	public String getRegion_id() {
		return region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public String getTolerant() {
		return tolerant;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddress_xx(String address_xx) {
		this.address_xx = address_xx;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public void setPhone_mob(String phone_mob) {
		this.phone_mob = phone_mob;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public void setTolerant(String tolerant) {
		this.tolerant = tolerant;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The two ints go first, then the strings. The read side in the Parcel constructor mirrors
		// this sequence, so any change here must be made there too.
		dest.writeInt(isReceipt);
		dest.writeInt(company_personer);
		dest.writeString(receipt_head);
		dest.writeString(addr_id);
		dest.writeString(consignee);
		dest.writeString(region_id);
		dest.writeString(region_name);
		dest.writeString(address_xx);
		dest.writeString(address);
		dest.writeString(phone_mob);
		dest.writeString(zipcode);
		dest.writeString(tolerant);
	}

	/**
	 * Each read must match the write order in writeToParcel. One mismatch shifts every later
	 * field, and the two leading ints would be read from string data.
	 */
	public MallAddressInfo(Parcel in) {
		isReceipt = in.readInt();
		company_personer = in.readInt();
		receipt_head = in.readString();
		addr_id = in.readString();
		consignee = in.readString();
		region_id = in.readString();
		region_name = in.readString();
		address_xx = in.readString();
		address = in.readString();
		phone_mob = in.readString();
		zipcode = in.readString();
		tolerant = in.readString();
	}
	
	/**
	 * Keeps the field defaults declared above.
	 */
	public MallAddressInfo() {
	}

	public final static Parcelable.Creator<MallAddressInfo> CREATOR = new Parcelable.Creator<MallAddressInfo>() {
		// 实例化
		public MallAddressInfo createFromParcel(Parcel in) {
			return new MallAddressInfo(in);
		}

		// 得到数组
		public MallAddressInfo[] newArray(int size) {
			return new MallAddressInfo[size];
		}
	};

}
