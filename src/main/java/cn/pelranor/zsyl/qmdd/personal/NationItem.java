package cn.pelranor.zsyl.qmdd.personal;

/**
 * One entry of the nation list that PersonalInformationActivity offers: its code and name.
 */
public class NationItem {
    private String code = "";
    private String name = "";

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
