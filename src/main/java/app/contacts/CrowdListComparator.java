/*
 * Sorts Crowd_List entries by their initial and puts entries whose initial is "#" after all
 * others. Entries with the same initial are ordered by comparing their names with
 * DateTimeUtils.comparePinyin.
 */
package app.contacts;

import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.Comparator;

public class CrowdListComparator implements Comparator{

	public int compareCrowds(Crowd_List p1, Crowd_List p2) {
		 int flag = 0;
		 if (!p2.getInitial().equals("#") && !p1.getInitial().equals("#")) {
			 flag = p1.getInitial().compareTo(p2.getInitial());
					 	if (flag == 0){
					 		// 首字母相同时按名称排序
					 		flag = DateTimeUtils.comparePinyin(p1.getName(),p2.getName(),0);
		 }   
		 }else {
			 if(p1.getInitial().equals(p2.getInitial())){
			 	 flag = DateTimeUtils.comparePinyin(p1.getName(),p2.getName(),0);
			 }else{
				 // Exactly one initial is "#" here, so returning 1 when p1 holds it moves "#"
				 // entries to the end.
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
	  return compareCrowds((Crowd_List) oLeft, (Crowd_List) oRight);
	 }
	}
