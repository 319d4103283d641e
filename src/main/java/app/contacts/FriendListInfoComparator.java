/*
 * Sorts FriendListInfo entries by their initial and puts entries whose initial is "#" after all
 * others. Entries with the same initial are ordered by comparing their display names with
 * DateTimeUtils.comparePinyin.
 */
package app.contacts;

import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.Comparator;

	public class FriendListInfoComparator implements Comparator {
		 
		public int compareFriends(FriendListInfo p1, FriendListInfo p2) {
			 int flag = 0;
			 if (!p2.getInitial().equals("#") && !p1.getInitial().equals("#")) {
				 flag = p1.getInitial().compareTo(p2.getInitial());
						 	if (flag == 0){
						 		// 首字母相同时按显示名排序
						 		flag = DateTimeUtils.comparePinyin(p1.getShowName(),p2.getShowName(),0);
			 }   
			 }else {
				 if(p1.getInitial().equals(p2.getInitial())){
				 	 flag = DateTimeUtils.comparePinyin(p1.getShowName(),p2.getShowName(),0);
				 }else{
					 // Only one side has "#" at this point. For example, p1 "#" against p2 "A"
					 // gives 1, so p1 sorts after p2.
					 if(p1.getInitial().equals("#")){
						  flag=1;
					 }else{
						  flag=-1;
					 }
				 }
			 }
			 return flag;
		}

		@Override
		public int compare(Object oLeft, Object oRight) {
			return compareFriends((FriendListInfo) oLeft, (FriendListInfo) oRight);
		}
	}
