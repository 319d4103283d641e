package cn.pelranor.zsyl.qmdd.live.bean;

import java.util.ArrayList;

import app.live.LiveRankListView;

//导播的各级
public class LiveRankInfo {
	/**
	 * Paging starts at page 1 with 20 rows per page.
	 */
	public int page=1,per_page=20,count,type=0 ;//0-盛世榜 1-虚拟币 //名次 0-普通用户 1-gf_id 2白+粉丝 3僵骨鬓+粉丝
	public ArrayList<LiveRankBean> datas=new ArrayList<>();
	public LiveRankListView view;
	public String live_id;//观播或微店直播
	public boolean change=false,show=true;
}
