/*
 * Collects a list of string-to-string maps one field at a time and turns it into JSON text. put2
 * either writes into the map already at a position or starts a new map at the end. toJson and
 * getJsonAt convert each map through JsonBeanUtil.mapToJsonObject.
 */
package app.ui2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.JsonBeanUtil;

public class JsonMapList {
    private ArrayList items = new ArrayList();// 选项项列表
    public void put2(String key, String value, int position) {
        // A position equal to the size starts a new map, and a larger position is silently
        // ignored. With 2 maps, position 2 appends a third map and position 3 does nothing.
        if (position == items.size()) {
            Map<String, String> map = new HashMap();
            items.add(map);
        } else if (position > items.size()) {
            return;
        }
        Map<String, String> map = (Map<String, String>)items.get(position);
        map.put(key,value);

    }
    public String toJson(){
        JSONArray jsonArray= new JSONArray();
        for(int i=0,n=items.size();i<n;i++){
            Map<String, String> map = (Map<String, String>)items.get(i);
            jsonArray.put(JsonBeanUtil.mapToJsonObject(map));
        }
        return jsonArray.toString();
    }
    public String getJsonAt(int position){
        Map<String, String> map = (Map<String, String>)items.get(position);
        JSONObject jsonObject=JsonBeanUtil.mapToJsonObject(map);
        return jsonObject.toString();
    }
}
