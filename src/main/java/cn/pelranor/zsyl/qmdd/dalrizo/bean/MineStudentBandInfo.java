/*
 * Holds the filters, paging and fetched BandClubStateBean rows for a student's club list. It has a
 * project filter but no type filter. The constructor adds four state choices with ids 1 to 4, and
 * only the first label differs from the staff version.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

/**
 * 学员加盟商户列表
 */
public class MineStudentBandInfo {
    public int band_state = 1;
    public int page = 1;
    public int per_page = 20;
    public int total = -1;
    public ArrayList<BandClubStateBean> array = new ArrayList<>();
    public int get_menu = 1;
    public String project_name;
    /**
     * Starts at 0 alongside the project_all label.
     */
    public int project_id = 0;
    public ArrayList<SimpleBean> bandstate_list = new ArrayList<>();
    public ArrayList<BaseTypeBean> project_list = new ArrayList<>();

    public MineStudentBandInfo(Context context) {
        project_name = context.getString(R.string.project_all);
        bandstate_list.add(new SimpleBean("1", context.getString(R.string.register_now), ""));
        bandstate_list.add(new SimpleBean("2", context.getString(R.string.band_already), ""));
        bandstate_list.add(new SimpleBean("3", context.getString(R.string.unband_now), ""));
        bandstate_list.add(new SimpleBean("4", context.getString(R.string.unband_already), ""));
    }
}
