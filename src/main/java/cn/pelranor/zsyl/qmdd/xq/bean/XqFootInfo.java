/*
 * Holds a user's footprint page: profile header fields plus the foot list whose XqFootBean entries
 * FootmarkAdapter renders, each defaulting to empty strings.
 */
package cn.pelranor.zsyl.qmdd.xq.bean;

import java.util.ArrayList;

public class XqFootInfo {
	public int gfid;
	public String weltetec; // 账号
	public String name;    //用户昵称
	public String gf_icon;  //头像
	public String mood_pic; //背景图
	public int sex;
	public int age;
	public int is_show; // 是否显示脚印
	public String is_concarn;  // 是否有关注
	public int total_count;   // 脚印总数
    public boolean showTx=false;
	public ArrayList<XqFootBean> foot=new ArrayList<XqFootBean>();
	
	public static class XqFootBean{
		public String content="";
		public String time="";
	}


}
