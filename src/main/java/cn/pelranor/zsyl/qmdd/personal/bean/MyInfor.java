/*
 * Holds the profile as one flat set of fields with accessors and no logic. Strings start as empty
 * strings and ints as 0, and the setters store whatever they are given without checks. The birth
 * date is kept as three separate ints next to a separate age, and nothing in this class keeps them
 * consistent.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

/**
 * The user's own profile as PersonalInformationActivity shows and edits it; field names are the
 * server's keys.
 */
public class MyInfor {
    private String nc = "";
    private String tx = "";
    private String grqm = "";
    private String phone = "";
    private String email = "";
    private String countr = "";
    private String province = "";
    private String city = "";
    private String nation = "";
    private String favor = "";
    /**
     * Height, weight and the other body fields are text, so units and number parsing are left to
     * the caller.
     */
    private String height = "";
    private String weight = "";
    private String health = "";
    private String disease = "";
    private String guardian = "";
    /**
     * guardian_phone is kept apart from phone, and neither is checked for format.
     */
    private String guardian_phone = "";
    private String bareheaded_photo = "";
    private String idname_add_time = "";
    /**
     * Ints default to 0, so a profile whose sex or birth fields were never filled reads as 0, not
     * as missing.
     */
    private int sex;
    private int age;
    /**
     * Year, month and day are stored separately with no range checks, so a month of 13 or a day of
     * 0 is kept as given.
     */
    private int born_year;
    private int born_month;
    private int born_day;

    public String getNc() {
        return nc;
    }

    public void setNc(String nc) {
        this.nc = nc;
    }

    /**
     * tx has a getter but no setter, so outside code cannot change it through this class.
     */
    public String getTx() {
        return tx;
    }

    public String getGrqm() {
        return grqm;
    }

    public void setGrqm(String grqm) {
        this.grqm = grqm;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountr() {
        return countr;
    }

    public void setCountr(String countr) {
        this.countr = countr;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getFavor() {
        return favor;
    }

    public void setFavor(String favor) {
        this.favor = favor;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getGuardian() {
        return guardian;
    }

    public void setGuardian(String guardian) {
        this.guardian = guardian;
    }

    public String getGuardian_phone() {
        return guardian_phone;
    }

    public void setGuardian_phone(String guardian_phone) {
        this.guardian_phone = guardian_phone;
    }

    public String getBareheaded_photo() {
        return bareheaded_photo;
    }

    public void setBareheaded_photo(String bareheaded_photo) {
        this.bareheaded_photo = bareheaded_photo;
    }

    /**
     * Returned as the text it was given; no parsing into a date happens here.
     */
    public String getIdname_add_time() {
        return idname_add_time;
    }

    public void setIdname_add_time(String idname_add_time) {
        this.idname_add_time = idname_add_time;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * age is stored, not derived from born_year, so it changes only when setAge is called.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getBorn_year() {
        return born_year;
    }

    public void setBorn_year(int born_year) {
        this.born_year = born_year;
    }

    public int getBorn_month() {
        return born_month;
    }

    public void setBorn_month(int born_month) {
        this.born_month = born_month;
    }

    public int getBorn_day() {
        return born_day;
    }

    public void setBorn_day(int born_day) {
        this.born_day = born_day;
    }
}
