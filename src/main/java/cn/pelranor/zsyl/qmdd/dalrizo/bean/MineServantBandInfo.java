/*
 * Holds the filters, paging and fetched BandClubStateBean rows for a staff member's club binding
 * list. The constructor adds four binding-state choices with ids 1 to 4. It also gives the project
 * and type filters their "all" labels, and their ids start at 0.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

/**
 * 员工-商户列表
 */
public class MineServantBandInfo {
    /**
     * Defaults to 1, the id of the first bandstate_list entry.
     */
    public int band_state = 1;
    public int page = 1;
    public int per_page = 20;
    public int total = -1;
    public ArrayList<BandClubStateBean> array = new ArrayList<>();
    public int get_menu = 1;
    public String project_name, type_name;
    /**
     * 0 pairs with the "all" labels set in the constructor.
     */
    public int type_id = 0;
    public int project_id = 0;
    public ArrayList<SimpleBean> bandstate_list = new ArrayList<>();
    public ArrayList<BaseTypeBean> type_list = new ArrayList<>();
    public ArrayList<BaseTypeBean> project_list = new ArrayList<>();

    public MineServantBandInfo(Context context) {
        project_name = context.getString(R.string.project_all);
        type_name = context.getString(R.string.all_type);
        bandstate_list.add(new SimpleBean("1", context.getString(R.string.band_now), ""));
        bandstate_list.add(new SimpleBean("2", context.getString(R.string.band_already), ""));
        bandstate_list.add(new SimpleBean("3", context.getString(R.string.unband_now), ""));
        bandstate_list.add(new SimpleBean("4", context.getString(R.string.unband_already), ""));
    }
}
