/*
 * One page of qualification score records with score, id and date fields, paging that starts at
 * page 1 with 20 per page, and a record list that starts empty.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

import cn.pelranor.zsyl.qmdd.bean.IntegralRecordInfo;

import java.util.ArrayList;

public class QualificationIntegralRecordBean {
    public int score;
    public String id;
    public String date;
    public String set_data;
    public int page = 1;
    public int per_page = 20;
    public int total_count;
    public ArrayList<IntegralRecordInfo> datas = new ArrayList<IntegralRecordInfo>();

}
