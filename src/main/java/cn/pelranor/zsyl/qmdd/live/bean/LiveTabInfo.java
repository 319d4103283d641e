/*
 * Holds a list of LiveBean items with a search keyword and paging state.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class LiveTabInfo extends SimpleBean{
    public ArrayList<LiveBean>data=new ArrayList<>();
	public String keyword="";
	/**
	 * total starts at -1, which is distinct from a real count of zero.
	 */
	public int page=1,per_page=20,total=-1;;
    public boolean limg;
}
