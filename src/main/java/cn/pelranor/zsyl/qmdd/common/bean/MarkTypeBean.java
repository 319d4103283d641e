/*
 * Holds one scoring item: its id and name, set and maximum score, and score texts keyed by int.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.util.SparseArray;

public class MarkTypeBean {
    public String mark_id;
    public String mark_name;
    public int set_score = 0;
    public int max_score;
    public String set_score_name; //设置后的分数文字
    public SparseArray<String> mark_datas = new SparseArray<>();
}
