package cn.pelranor.zsyl.qmdd.live.bean;

//导播的各级
public class LiveRankBean {
	/**
	 * One ranked entry in a live ranking list; every amount and label is kept as a string.
	 */
	public int gf_id,no,type;//类型 0-普通用户 1-gf_id 2-主播 3-管理 4白+粉丝 5-僵骨鬓+粉丝
	public int invite_num;
	public String gf_name,gf_icon,total;
	public String total_show;//盛世值
	public String reward_total;//虚拟币
}
