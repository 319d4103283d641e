/*
 * Adds paging and a project filter to CalendarBean for the training notice list: page 1, 10 per
 * page, total 0 and an empty project_id. The constructor creates the datas and project_array
 * lists, so both start empty and non-null.
 */
package cn.pelranor.zsyl.qmdd.train.bean;

import cn.pelranor.zsyl.qmdd.common.bean.CalendarBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class TrainNoticeInfo extends CalendarBean {
    public int page = 1;                                    // 当前页码
    public int per_page = 10;                               // 每页条数
    public int total_count = 0;                             // 总数据数
    public String project_title;                            // 项目分类
    public String project_id = "";                          // 分类id

    public ArrayList<TrainInfo.TrainBean> datas;
    public ArrayList<SimpleBean> project_array;
    public TrainNoticeInfo() {
        datas = new ArrayList<>();
        project_array = new ArrayList<>();
    }
}
