package cn.pelranor.zsyl.qmdd.common.bean;

/**
 * The place the device was last located at: province, city, district and street.
 */
public class QmddLoaction {
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
