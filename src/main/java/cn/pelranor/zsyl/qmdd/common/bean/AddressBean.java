package cn.pelranor.zsyl.qmdd.common.bean;

/**
 * The user's last address (login reply "last_address"); fields are filled by name from the json.
 */
public class AddressBean {
    private String province = "";
    private String city = "";
    private String area = "";
    private String address = "";

    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getArea() { return area; }
    public String getAddress() { return address; }
}
