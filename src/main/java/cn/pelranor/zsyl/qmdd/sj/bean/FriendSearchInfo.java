/*
 * Holds search state in public fields: sec starts at 1, total at 0, num at 20, and data at null.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

import java.util.ArrayList;

public class FriendSearchInfo {
	public int sec=1,total=0,num=20;
	public String search_str;
	public ArrayList<FriendListInfo> data;
	public boolean friend_search=false;
}
