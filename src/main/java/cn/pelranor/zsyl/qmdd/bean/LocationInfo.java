/*
 * Holds six strings with accessors. latitude and lonitude stay text, so a caller must parse them
 * before any numeric use. name and city have setters only.
 */
package cn.pelranor.zsyl.qmdd.bean;

/**
 * A shared location from a chat message: coordinates, place name, city, address and map picture.
 */
public class LocationInfo {
    /**
     * Coordinates default to "0" rather than empty, so parsing an unset coordinate gives 0 instead
     * of failing.
     */
    private String latitude = "0";
    private String lonitude = "0";
    private String name = "";
    private String city = "";
    private String address = "";
    /**
     * pic is a public field with no accessors and is read and written directly.
     */
    public String pic = "";

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLonitude() {
        return lonitude;
    }

    public void setLonitude(String lonitude) {
        this.lonitude = lonitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
