/*
 * Holds the filter, paging and fetched rows for the user's club application list. The constructor
 * builds state_list with three filter choices, ids 1 to 3, whose labels come from string
 * resources.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

/**
 * 我的商户申请入驻信息
 */
public class MineClubInfo {
    public int club_type = 0;
    /**
     * Defaults to 1, the id of the first entry in state_list.
     */
    public int apply_state = 1;
    public int page = 1;
    public int per_page = 20;
    /**
     * Starts at -1, which is distinct from a real total of zero.
     */
    public int total = -1;
    public ArrayList<ClubApplyStateBean> array = new ArrayList<>();
    public ArrayList<SimpleBean> state_list = new ArrayList<>();

    public MineClubInfo(Context context) {
        state_list.add(new SimpleBean("1", context.getString(R.string.settled_club_apply), ""));
        state_list.add(new SimpleBean("2", context.getString(R.string.settled_club_join), ""));
        state_list.add(new SimpleBean("3", context.getString(R.string.settled_club_joined), ""));
    }

    /**
     * Inherits name, content, state_name and end_time from BaseStateBean. ClubStateAdapter reads
     * those inherited fields, none of the ones declared here.
     */
    public static class ClubApplyStateBean extends BaseStateBean {
        public String club_id;
        public String club_name;
        public int individual_enterprise = 0;
        public String individual_enterprise_name;
        public String club_detail;
        public int state = 0;
        public String state_content;
        public String control_name;
        public String notify;
        public int control2;
        public int control3;
        public String control;
        public String control_time;
        public String apply_name;
        public String unband_autotime;
        public String apply_id;
    }
}
