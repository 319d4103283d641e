/*
 * Holds one crowd in public fields; receive_notice, share_type and report_type start at 0, 20 and
 * 2.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

public class CrowdInfo {

	public int id,creater_gfid,ver,receive_notice=0,share_type=20,report_type=2,member_num;
	public String name,icon,number,creater_gfname,member_nich,uDate;

}
