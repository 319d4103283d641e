/*
 * Builds and serializes a live program's picture list and its filter options from JSON. The String
 * constructor fills fields through JsonBeanUtil, stores every picture in pics with its index in
 * picMap, and copies those that pass show into addpics, recording now_pos for the requested id.
 * setFilter rebuilds filter from option_datas. An option with id "1" produces per-program count
 * entries kept in p_map, which setPcount and addPcount later update. toJson writes the fields
 * back, adding a filter_map of each option's selected id.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.api.JsonBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDetailPicInfo {//更详细的直播数据

    /**
     * This constructor leaves program_datas null, so program_datas must be set before setFilter
     * reads an option with id "1".
     */
    public LiveDetailPicInfo() {
    }

    public String notice;
    public ArrayList<LiveDetailTpBean> pics = new ArrayList<LiveDetailTpBean>();
    public ArrayList<LiveItemBean> program_datas;
    public String program_id;
    public String live_id;
    public int total;
    public int per_page = 50;
    public int page = 1;
    public int orderby = 0;
    public String lpkey;

    public int show_total = 0;
    public int now_pos = 0;
    public ArrayList<LiveDetailTpBean> addpics = new ArrayList<LiveDetailTpBean>();

    /**
     * Maps picture id to its index in pics, not in addpics.
     */
    public HashMap<String, Integer> picMap = new HashMap<String, Integer>();
    public HashMap<String, String> fmap = null;
    /**
     * Per-program count entries keyed by program id, with "0" for the all-programs entry; while
     * null, setPcount and addPcount return at once.
     */
    public HashMap<String,SimpleBean> p_map = null;

    public ArrayList<FilterOptionInfo> filter = new ArrayList<FilterOptionInfo>();

    /**
     * Clears filter and rebuilds it in option_datas order. Options are appended as they are read,
     * so an option's param_sel can only point at an option that comes earlier in the same array.
     */
    public void setFilter(JSONObject temp){
        if(filter.size()>0){
            filter.clear();
        }

        JSONArray opa = JsonBeanUtil.getJsonArray(temp, "option_datas");
        int ol = opa.length();
        for(int t=0;t<ol;t++){
            JSONObject tempJson = JsonBeanUtil.getJsonObjectAt(opa,t);
            FilterOptionInfo option = new FilterOptionInfo();
            option.id = JsonBeanUtil.getString(tempJson, "option_id");
            option.name = JsonBeanUtil.getString(tempJson, "option_name");

            option.param_key = JsonBeanUtil.getString(tempJson, "param");
            // Defaults to -1 when absent, which sends the option down the plain type_datas path.
            option.param_sel = JsonBeanUtil.getIntOrDefault(tempJson, "param_sel", -1);

            option.is_order = JsonBeanUtil.getInt(tempJson,"is_order");

            // Program option: entry "0" holds the count for all programs, followed by one entry
            // per program_datas item. Each label is the name plus the count in full-width
            // parentheses, so a title with count 12 becomes title（12）.
            if(option.id.equals("1")){
                JSONObject c_map = JsonBeanUtil.getJsonObject(temp, "programs_count");
                SimpleBean simple = new SimpleBean();
                simple.id = "0";
                simple.logo = option.name;
                // The count for "0" is first read from programs_count as an object, then replaced
                // by element 0 when programs_count is a non-empty array.
                simple.width = JsonBeanUtil.getInt(c_map, "0");
                JSONArray pc_array = JsonBeanUtil.getJsonArray(temp, "programs_count");
                if(pc_array.length()>0) {
                    simple.width = JsonBeanUtil.getIntAt(pc_array,0);
                }

                simple.name = option.name + "（" + simple.width + "）";
                simple.content = option.name + "（" + simple.width + "）";
                option.type_array.add(simple);

                // p_map is reused across calls and cleared, so it holds only the entries from the
                // latest program option.
                if(p_map==null){
                    p_map = new HashMap<String, SimpleBean>();
                }
                p_map.clear();
                p_map.put(simple.id,simple);
                for(LiveItemBean item:program_datas) {
                    SimpleBean tps = new SimpleBean();

                    tps.id = item.id;
                    // logo keeps the bare title so setPcount and addPcount can rebuild the label
                    // when the count changes.
                    tps.logo = item.title;
                    tps.width = JsonBeanUtil.getInt(c_map, tps.id);
                    tps.name = item.title + "（" + tps.width + "）";
                    tps.content = item.title + "（" + tps.width + "）";

                    p_map.put(tps.id,tps);

                    option.type_array.add(tps);
                }
            }else{
                // Dependent option: for each entry of the earlier option at param_sel, a type list
                // is read from type_map under "type" plus that entry's id. For example, parent
                // entry 3 reads "type3". The shown list is the one keyed by the parent's current
                // sel_id.
                if(option.param_sel>=0 && option.param_sel<filter.size()){
                    JSONObject type_map = JsonBeanUtil.getJsonObject(tempJson,"type_map");
                    for(SimpleBean obn:filter.get(option.param_sel).type_array){
                        JSONArray tarray = JsonBeanUtil.getJsonArray(type_map,"type"+obn.id);
                        ArrayList<SimpleBean> type_array = new ArrayList<SimpleBean>();

                        int ttc = tarray.length();
                        for(int tp=0;tp<ttc;tp++){
                            JSONObject tstr = JsonBeanUtil.getJsonObjectAt(tarray, tp);
                            SimpleBean simple = new SimpleBean();
                            simple.id = JsonBeanUtil.getString(tstr, "type_id");
                            simple.name = JsonBeanUtil.getString(tstr, "type_name");
                            simple.content=JsonBeanUtil.getString(tstr, "show_name");
                            // An empty show_name falls back to type_name.
                            if(simple.content.length()==0){
                                simple.content=simple.name;
                            }
                            type_array.add(simple);
                        }
                        option.type_map.put(obn.id, type_array);
                    }
                    option.type_array = option.type_map.get(filter.get(option.param_sel).sel_id);
                }else{
                    JSONArray ta = JsonBeanUtil.getJsonArray(tempJson, "type_datas");
                    int tc = ta.length();
                    for(int type=0;type<tc;type++){
                        JSONObject tstr = JsonBeanUtil.getJsonObjectAt(ta, type);
                        SimpleBean simple = new SimpleBean();
                        simple.id = JsonBeanUtil.getString(tstr, "type_id");
                        simple.name = JsonBeanUtil.getString(tstr, "type_name");
                        simple.content=JsonBeanUtil.getString(tstr, "show_name");
                        if(simple.content.length()==0){
                            simple.content=simple.name;
                        }
                        option.type_array.add(simple);
                    }
                }
            }

            // Every option starts on its first entry; sel_name and sel_id are left unset when the
            // list is empty.
            option.sel_pos = 0;
            if(option.type_array.size()>0) {
                option.sel_name = option.type_array.get(0).content;
                option.sel_id = option.type_array.get(0).id;
            }
            filter.add(option);
        }

    }

    /**
     * A non-empty programs_count array updates only the "0" entry, from element 0. Otherwise every
     * entry is reread from the programs_count object by its id. In both cases the first filter
     * option's sel_name is synced when that entry is the one selected.
     */
    public void setPcount(JSONObject json){
        if(p_map==null){
            return;
        }

        JSONArray pc_array = JsonBeanUtil.getJsonArray(json, "programs_count");
        if(pc_array.length()>0) {
            // Relies on the "0" entry that setFilter adds whenever it creates p_map.
            SimpleBean simple = p_map.get("0");
            simple.width = JsonBeanUtil.getIntAt(pc_array,0);
            simple.name = simple.logo + "（" + simple.width + "）";
            simple.content = simple.logo + "（" + simple.width + "）";

            if(filter.size()>0 && filter.get(0).sel_id.equals(simple.id)){
                filter.get(0).sel_name = simple.content;
            }
        }else{
            JSONObject c_map = JsonBeanUtil.getJsonObject(json, "programs_count");
            for(String key:p_map.keySet()){
                SimpleBean simple = p_map.get(key);

                simple.width = JsonBeanUtil.getInt(c_map, simple.id);
                simple.name = simple.logo + "（" + simple.width + "）";
                simple.content = simple.logo + "（" + simple.width + "）";

                if(filter.size()>0 && filter.get(0).sel_id.equals(simple.id)){
                    filter.get(0).sel_name = simple.content;
                }
            }
        }
    }

    /**
     * Shifts one program's count by v; for example, width 5 with v = -1 gives 4 and the label
     * title（4）. id must be a key in p_map.
     */
    public void addPcount(String id, int v) {
        if(p_map==null){
            return ;
        }
        SimpleBean simple = p_map.get(id);
        simple.width += v;

        simple.name = simple.logo + "（" + simple.width + "）";
        simple.content = simple.logo + "（" + simple.width + "）";
        if(filter.size()>0 && filter.get(0).sel_id.equals(simple.id)){
            filter.get(0).sel_name = simple.content;
        }
    }

    /**
     * A picture with an empty live_programs_id belongs to every program; otherwise it must equal
     * program_id. live_programs_id must be non-null.
     */
    public boolean show(LiveDetailTpBean item){
        if(item.live_programs_id.length()==0 || item.live_programs_id.equals(program_id)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * resp is copied into the fields before the loop, so program_id is already set when show
     * filters each picture; id chooses the starting position.
     */
    public LiveDetailPicInfo(String resp, String id) {
        fmap = null;
        filter = new ArrayList<FilterOptionInfo>();
        p_map = null;

        JSONObject temp = JsonBeanUtil.parseJsonObject(resp);
        JsonBeanUtil.populateFromJsonObject(temp,this);
        fmap = JsonBeanUtil.jsonObjectToMap(JsonBeanUtil.getJsonObject(temp,"filter_map"));

        JSONArray pics_array  = JsonBeanUtil.getJsonArray(temp,"pics");
        int len = pics_array.length();
        for (int i = 0; i < len; i++) {
            LiveDetailTpBean tb = new LiveDetailTpBean();
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(pics_array,i),tb);
            pics.add(tb);
            // The index recorded is the position in the full pics list, before filtering.
            picMap.put(tb.id, i);

            if(show(tb)){
                // now_pos becomes the index the match gets in addpics, so the third shown picture
                // gives 2; it stays 0 when id is null or the match is filtered out.
                if(id!=null && id.equals(tb.id)){
                    now_pos = addpics.size();
                }
                addpics.add(tb);
            }
        }
    }

    /**
     * Serializes the fields, then sets filter_map to map each option's param_key to its sel_id and
     * sets pics to the full unfiltered list.
     */
    public String toJson() {
        JSONObject temp = JsonBeanUtil.toJsonObject(this);
        JSONObject fm = new JSONObject();
        for(FilterOptionInfo op:filter){
            JsonBeanUtil.putString(fm,op.param_key,op.sel_id);
        }
        JsonBeanUtil.putJsonObject(temp,"filter_map",fm);

        JSONArray jArray = new JSONArray();
        for(LiveDetailTpBean tp:pics){
            JSONObject jTp = JsonBeanUtil.toJsonObject(tp);
            jArray.put(jTp);
        }
        JsonBeanUtil.putJsonArray(temp,"pics",jArray);

        return temp.toString();
    }
}
