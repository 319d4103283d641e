/*
 * Holds a user's real-name profile and turns projectLArray into two outputs: getProjectLevel joins
 * project titles with level names into display text, and getProjectBean builds a BaseTypeInforBean
 * filter list with the given project selected. Both read fixed text from
 * DateTimeUtils.getCurrentContext(), so a context must be reachable when they run.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

public class RealNameInfo {
    /**
     * name, born and contact start as "" and health_state as "1", while nation, id_card and
     * real_native start null.
     */
    String name = "";
    String born = "";
    String contact = "";
    String nation;
    String health_state = "1";

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    String id_card;
    int sex = 0;          //性别       0：男 1：女
    int age = 0;              //年龄
    String real_native;
    ArrayList<ClubProject> projectArray = new ArrayList<>(); //平常练习项目列表
    ArrayList<ClubProject> projectLArray = new ArrayList<>(); //最高级别列表
    int real_pass = -1;                     //实名认证状态
    public String real_pass_name;
    public int id_card_type;
    public String id_card_type_name;
    public String security_phone = "";          //保全手机号
    public String security_phone_country_code = "";
    public int pay_set;//支付开通状态，1-开通
    public RealNameInfo(){

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBorn() {
        return born;
    }

    public void setBorn(String born) {
        this.born = born;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }
    public String getNation() {
        return nation;
    }
    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getHealth_state() {
        return health_state;
    }

    public void setHealth_state(String health_state) {
        this.health_state = health_state;
    }

    public String getReal_native() {
        return real_native;
    }

    public void setReal_native(String real_native) {
        this.real_native = real_native;
    }

    public ArrayList<ClubProject> getProjectArray() {
        return projectArray;
    }

    public void setProjectArray(ArrayList<ClubProject> projectArray) {
        this.projectArray = projectArray;
    }

    /**
     * projectLArray has no setter, so callers fill the returned list in place; both methods below
     * read it.
     */
    public ArrayList<ClubProject> getProjectLArray() {
        return projectLArray;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getReal_pass() {
        return real_pass;
    }

    public void setReal_pass(int real_pass) {
        this.real_pass = real_pass;
    }

    /**
     * With project_id above 0 it returns the first matching project's title followed by its level
     * name, for example "SwimA"; with 0 it joins every project with commas, for example
     * "SwimA,RunB".
     */
    public String getProjectLevel(int project_id) { //获取项目的等级；project_id=0是获取全部等级，大于0是获取所需项目的等级
        StringBuffer buffer = new StringBuffer();
        for (ClubProject project : projectLArray) {
            if (project.getId() == project_id) {
                buffer.append(project.getTitle());
                buffer.append(project.getLevel_name());
                // break stops at the first match, so a repeated id adds nothing more.
                break;
            } else if (project_id == 0) {
                if (buffer.length() > 0) buffer.append(",");
                buffer.append(project.getTitle());
                buffer.append(project.getLevel_name());
            }
        }
        // No match or an empty list gives the none string resource instead of "".
        if (buffer.length() == 0) return DateTimeUtils.getCurrentContext().getString(R.string.none);
        return buffer.toString();
    }

    /**
     * Every project in projectLArray becomes a BaseTypeBean option in list order; the one whose id
     * equals project_id sets type_sel to its index, plus string_id and title.
     */
    public BaseTypeInforBean getProjectBean(int project_id, String type_key, int select_id) { //生成项目筛选数据，project_id为选中的项目
        BaseTypeInforBean baseBean = new BaseTypeInforBean();
        baseBean.setState(25);
        baseBean.setId(select_id);
        baseBean.setType_key(type_key);
        baseBean.setType_title(DateTimeUtils.getCurrentContext().getString(R.string.search_filter_project_title));
        baseBean.setOptional(0);
        for (int i = 0, size = projectLArray.size(); i < size; i++) {
            BaseTypeBean typeBean = new BaseTypeBean();
            typeBean.setId(projectLArray.get(i).getId());
            typeBean.setTitle(projectLArray.get(i).getTitle());
            baseBean.getType_list().add(typeBean);
            // If ids repeat, the last match wins because the loop does not stop; with no match,
            // type_sel, string_id and title are not set here.
            if (typeBean.getId() == project_id) {
                baseBean.setType_sel(i);
                baseBean.setString_id(String.valueOf(project_id));
                baseBean.setTitle(typeBean.getTitle());
            }
        }
        return baseBean;
    }
}
