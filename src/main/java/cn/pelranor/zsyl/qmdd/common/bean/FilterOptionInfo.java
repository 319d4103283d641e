/*
 * Holds one filter option for a selection UI: its chosen id, name and position, candidate entries
 * in type_array and type_map, and a linked ParamFilterView. setProjectLetter derives
 * project_letters from type_array, and showSel picks the display text.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;
import java.util.HashMap;

import popup.ParamFilterView;

/* 在线筛选扩展报名筛选条件 */
public class FilterOptionInfo extends SimpleBean {
    public String sel_id;   //已选条件ID
    public String sel_name; //已选条件名称
    public int sel_pos;
    public int set_pos;
    public String param_key;
    public int param_sel = -1;
    public int hide = 0;
    public ArrayList<SimpleBean> type_array = new ArrayList<>();
    public int is_order;
    public String param_selid;
    public int showProject = 0; //是否显示项目
    public HashMap<String, ArrayList<SimpleBean>> type_map = new HashMap<>();
    public int show_type = 0;
    public boolean noLimit = true; //是否可以不选限制字段，默认可以不选
    public String project_letters;
    public ParamFilterView adapter = null;

    /**
     * Walks type_array from index 1, so the first entry adds nothing, and appends each entry's
     * time unless it equals the previous entry's time. For times [x, A, A, B, A] the result is
     * "A,B,A", and an empty or one-entry list gives "".
     */
    public void setProjectLetter() {
        StringBuffer letters = new StringBuffer();
        int size = type_array.size();
        String last = null;
        for (int i = 1; i < size; i++) {
            SimpleBean bean = type_array.get(i);
            if (last == null || !last.equals(bean.time)) {
                if (letters.length() > 0)
                    letters.append(",");
                letters.append(bean.time);
            }
            last = bean.time;
        }
        project_letters = letters.toString();
    }

    /**
     * A null or empty sel_name falls back to the inherited name.
     */
    public String showSel() {
        if (sel_name != null && !sel_name.isEmpty())
            return sel_name;
        return name;
    }
}
