/*
 * Groups crowds into creater and joiner lists, both starting empty, with total starting at 0.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

import java.util.ArrayList;

public class MyCrowd {
	public ArrayList<Crowd_List> creater = new ArrayList<Crowd_List>();
	public ArrayList<Crowd_List> joiner = new ArrayList<Crowd_List>();
	public int total=0;
}
