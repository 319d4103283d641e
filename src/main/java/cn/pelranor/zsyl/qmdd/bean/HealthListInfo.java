/*
 * A plain holder of five text fields with a getter and setter for each. It does no parsing,
 * formatting or checking of its own.
 */
package cn.pelranor.zsyl.qmdd.bean;

/**
 * One health check record: number, person, date, hospital and result.
 */
public class HealthListInfo {
    /**
     * Each field starts as an empty string, so a getter returns null only after its setter was
     * handed null.
     */
    private String number = "";
    private String name = "";
    private String time = "";
    private String hospital = "";
    private String state = "";

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
