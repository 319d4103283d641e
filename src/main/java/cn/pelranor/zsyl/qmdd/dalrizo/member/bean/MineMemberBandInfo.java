/*
 * Holds the filter, paging and result state for a list of club band records: the band state being
 * shown, the page cursor, the rows loaded so far, and the project and state choices offered to the
 * user. The constructor needs a Context because it fills the localized labels: the default project
 * name and four state options.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.member.bean;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.BandClubStateBean;

import java.util.ArrayList;

public class MineMemberBandInfo {
    public int band_state = 1;                      //状态 1：申请 2：加入 3：退出 4：离去
    public int page = 1;
    public int per_page = 20;
    public int total = -1;
    public ArrayList<BandClubStateBean> array = new ArrayList<>();
    public int get_menu = 1;
    public int project_id = 0;                      //int     							项目ID
    public String project_name;                     //String  							项目名称
    public ArrayList<SimpleBean> bandstate_list = new ArrayList<>();          //Array<状态列表>
    public ArrayList<BaseTypeBean> project_list = new ArrayList<>();          //Array	项目列表

    public MineMemberBandInfo(Context context) {
        project_name = context.getString(R.string.project_all);
        // The options take the ids "1" to "4", the same codes band_state uses, and the order added
        // here is the order of the list.
        bandstate_list.add(new SimpleBean("1", context.getString(R.string.ask_to_be_member_now), ""));
        bandstate_list.add(new SimpleBean("2", context.getString(R.string.band_already), ""));
        bandstate_list.add(new SimpleBean("3", context.getString(R.string.unband_now), ""));
        bandstate_list.add(new SimpleBean("4", context.getString(R.string.unband_already), ""));
    }
}
