/*
 * Holds filter choices (type_datas, type_str, the selected type and type_pos) beside a page of
 * RewardBean records and paging counters; date starts empty.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

//提交表达的数据
public class RewardInfo {
    public ArrayList<SimpleBean> type_datas=new ArrayList<>();
    public ArrayList<String> type_str=new ArrayList<>();
    public SimpleBean type;
    public ArrayList<RewardBean>datas=new ArrayList<>();
	public String date="",interact_type,live_program_id;
	public int per_page=20,page,type_pos=0,total;
}
