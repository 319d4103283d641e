/*
 * Item record keyed by its group and id.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

public class SjSendtoItem {
	public int group,id ;
	public String content;
	public String name;
	public String icon,py;
	private String map_key;
	public int  account;
	/**
	 * Builds the key on the first call and caches it, so group 2 and id 15 give "2-15", and later
	 * changes to group or id do not change the key.
	 */
	public String getMap_key()
	{
		if(map_key==null)
		{
			map_key=new StringBuffer().append(group).append("-").append(id).toString();
		}
		return map_key;
	}

}
