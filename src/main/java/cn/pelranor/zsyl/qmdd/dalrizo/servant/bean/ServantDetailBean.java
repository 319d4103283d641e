package cn.pelranor.zsyl.qmdd.dalrizo.servant.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A servant's application as Get_servant_detail returns it: state, notices, the filled form rows
 * (apply_detail), the customer-service club and the buttons the server allows (control, by key).
 */
public class ServantDetailBean {
    public String id;
    public String servant_name;
    public String qualification_level_name;
    public String qualification_level_logo;
    public String order_num;
    public int state;
    public String state_detail = "";
    public String notify = "";
    public String chat_id;
    public String club_id;
    public String club_name;
    public HashMap<String, String> control = new HashMap<>();
    public ArrayList<BaseTypeInforBean> apply_detail = new ArrayList<>();
}
