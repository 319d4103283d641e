/*
 * Describes a type entry with head-count limits, a fee and a bean payment mode, and converts it to
 * and from a JSON string. The String constructor reads the keys id, min_num, max_num, name, price,
 * bean and state, and getGameLeaderType writes those same seven keys, so a string produced by one
 * can be read by the other.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;

import app.api.JsonBeanUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GameLeaderType extends BaseTypeBean {

    public int min_num = 0;//最少
    public int max_num = 0;//最多
    public int now_num = 0;
    public String price = "0.00";//赛事费用
    public int bean = 0;//赛事费用购买方式；0=赛事赠送游豆费用和购买游豆同时；1=赛事赠送游豆；2=购买游豆

    public GameLeaderType(){
        state = 3;
    }

    /**
     * state is set to 3 first and only replaced when the string parses; when parseJsonObject
     * yields null, every field keeps its default.
     */
    public GameLeaderType(String data){
        state = 3;
        JSONObject obj = JsonBeanUtil.parseJsonObject(data);
        if(obj!=null){
            setId(JsonBeanUtil.getInt(obj,"id"));
            setMin_num(JsonBeanUtil.getInt(obj,"min_num"));
            setMax_num(JsonBeanUtil.getInt(obj,"max_num"));
            setTitle(JsonBeanUtil.getString(obj,"name"));
            setPrice(JsonBeanUtil.getString(obj,"price"));
            setBean(JsonBeanUtil.getInt(obj,"bean"));
            setState(JsonBeanUtil.getInt(obj,"state"));
        }
    }

    public int getBean() {
        return bean;
    }

    /**
     * now_num is not written, so an object rebuilt from this string has now_num back at 0. A
     * JSONException is caught and the keys put so far are still returned.
     */
    public String getGameLeaderType() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", getId());
            obj.put("min_num", getMin_num());
            obj.put("max_num", getMax_num());
            obj.put("name", getTitle());
            obj.put("price", getPrice());
            obj.put("bean", getBean());
            obj.put("state", getState());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public int getMax_num() {
        return max_num;
    }

    public int getMin_num() {
        return min_num;
    }

    public int getNow_num() {
        return now_num;
    }

    public String getPrice() {
        return price;
    }

    public void setBean(int bean) {
        this.bean = bean;
    }

    public void setMax_num(int max_num) {
        this.max_num = max_num;
    }

    public void setMin_num(int min_num) {
        this.min_num = min_num;
    }

    public void setNow_num(int now_num) {
        this.now_num = now_num;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
