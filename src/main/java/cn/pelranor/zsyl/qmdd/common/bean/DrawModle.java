/*
 * Describes one poster card: its size, corner rounding and background, plus the DrawModleBean
 * elements drawn on it. getMd5 gives a key for the card's content.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import cn.pelranor.zsyl.qmdd.tool.picture.PosterDrawer;

import app.api.JsonBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui2.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawModle {

    public float fillet_diameter;		//圆角尺寸
    public PosterDrawer card = null;
    public String poster_img = null;	//原始背景图路径
    public String poster_bgcolor;		//背景颜色
    public int id;
    public ArrayList<DrawModleBean> data = new ArrayList<DrawModleBean>();
    public int poster_width;			//原始生成图尺寸
    public int poster_height;
    public String card_md5;				//md5键值
    public String card_path;
    public HashMap<String, String> info_map;

    //已有md5时直接返回，否则对去掉card_md5、card_path后的json计算
    public String getMd5(){
        if(card_md5 != null && card_md5.length() != 0) return card_md5;

        // card_md5 and card_path are dropped so the key depends only on the card's content, and
        // data is re-serialized as an array before hashing. The result is not stored, so every
        // call without a cached card_md5 serializes and hashes again.
        JSONObject json = JsonBeanUtil.toJsonObject(this);
        json.remove("card_md5");
        json.remove("card_path");

        JSONArray array = JsonBeanUtil.toJsonArray(data);
        if(array != null){
            JsonBeanUtil.putJsonArray(json, "data", array);
        }
        return Md5Util.md5(json.toString());
    }

}
