/*
 * Holds the data for one mall product detail: prices, supplier, area, member project levels,
 * evaluations, similar items and the per-variant attribute data. The constructor allocates every
 * collection field, so a fresh instance has empty lists and maps rather than nulls. ArrayReset and
 * both resetId overloads clear only the four attribute collections: json_attr, buy_array,
 * attr_array and attr_map. project, similar, mark_array, eva_datas and map keep their contents
 * across those calls. resetId also points the object at a new product id, which lets one instance
 * be reused.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import android.util.SparseArray;

import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.bean.DetailEvaluateInfo;
import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleParam;

import java.util.ArrayList;
import java.util.HashMap;

import mall.adapter.ProductAttrGrid;
import mall.adapter.ProductAttrSelector;

public class MallProductInfo {
    public String type_code;
    public String brand_id;
    public String brand_name;
    public String id;
    public String name;
    public String code;
    public String product_ico;
    public int from_gfid;
    public String product_scroll;
    public String product_show;
    public String product_video;
    public String product_code;
    public String sale_desc;
    public String min_price;
    public String max_price;
    public String similar_sale;
    public String sales_quantity;
    public int is_subscribe;
    public String subscribes;        //关注人数
    public int user_beans;
    public String original_cost;
    public String post_price;
    public String area_country;
    public String area_city;
    public String area_province;
    public String description;
    public String supplier_id;
    public String supplier_name;
    public String open_comments;
    public int evat_total;
    /**
     * Starts false; only the single-argument resetId sets it to true, and neither ArrayReset nor
     * the three-argument resetId changes it back.
     */
    public boolean getAttr = false;
    public MallAddressInfo addressInfo;    //配置地址
    public String address_notify;
    public ArrayList<MallProjectBean> project;
    public MallProjectBean projectBean;
    public String show_project_level;
    public String show_level;
    public int buy_type;
    public String buy_type_name;
    public ArrayList<MallBean> similar;
    public ArrayList<MarkTypeBean> mark_array;
    public ArrayList<DetailEvaluateInfo.DetailEvaluateBean> eva_datas;
    public String level_show_notify;    //项目级别显示提示
    public String level_buy_notify;    //项目级别购买提示
    public String level_buy_notify2;
    public String level_price_notify;    //项目级别价格显示提示
    public HashMap<String, String> map;
    public ArrayList<AttrBean> attr_array;    //商品属性
    public HashMap<String, ProductBean> attr_map;    //对应商品属性
    public ArrayList<ProductBean> json_attr;
    public boolean only_level_show = false;
    public int sel_pos=0;
    /**
     * Starts at 1 and is overwritten by the three-argument resetId; ProductBean.buy_count also
     * defaults to 1.
     */
    public int num=1;
    public String cart_id;

    public int cart_num;
    public boolean isBuy = false;

    public String msg;
    /**
     * Starts at -1, unlike sel_pos, which starts at 0; none of the reset methods here touch either
     * value.
     */
    public int pro_sel = -1;
    public ArrayList<SimpleBean> buy_array;
    public int report_type;
    public String share_type_name;
    public int share_type;

    public ProductBean sel_bean;
    /**
     * Allocates all nine collection fields so callers can add to them at once; the scalar fields
     * keep Java defaults apart from the ones initialised inline.
     */
    public MallProductInfo(){
        project=new ArrayList<>();
        similar=new ArrayList<>();
        json_attr=new ArrayList<>();
        mark_array=new ArrayList<>();
        eva_datas=new ArrayList<>();
        map=new HashMap<>();
        buy_array=new ArrayList<>();
        attr_array=new ArrayList<>();
        attr_map=new HashMap<>();
    }

    /**
     * Empties the four attribute collections in place, keeping the same list and map objects,
     * while id, cart_id, num, getAttr and the other collections stay as they are.
     */
    public void ArrayReset(){
     json_attr.clear();
        buy_array.clear();
        attr_array.clear();
        attr_map.clear();
    }

    /**
     * Switches to another product and cart entry with a given quantity, for example ("p1", "c9",
     * 3) sets id p1, cart_id c9 and num 3, then clears the attribute collections; getAttr is left
     * unchanged.
     */
    public void resetId(String _id,String _cart_id,int _num){
        id=_id;
        cart_id=_cart_id;
        num=_num;
        json_attr.clear();
        buy_array.clear();
        attr_array.clear();
        attr_map.clear();
    }

    /**
     * Switches to another product id, sets getAttr to true and clears the attribute collections;
     * cart_id and num keep their previous values.
     */
    public void resetId(String _id){
        id=_id;
        getAttr = true;
        json_attr.clear();
        buy_array.clear();
        attr_array.clear();
        attr_map.clear();
    }

    /**
     * Holds the data of one product variant: prices, stock, limits, times and parameters.
     * buy_count defaults to 1, level_discount defaults to "10", and each instance gets its own
     * attr_data, buy_price and parameter collections.
     */
    public static class ProductBean {
        public String id;
        public String product_code;
        public String product_ico;
        public String normal_price;
        public String price;
        public String min_price;
        public String sale_price;
        public String attr_show;
        public String details_id;
        public String set_details_id;
        public String oem_price;
        public String original_cost;
        public int inventory;
        public int buy_count=1;
        public String post_price;
        public String unit;
        public String levevl_price;
        public String level_beans;
        public String level_discount="10";
        public String sale_bean;
        public int sale_max;
        public String star_time;    //时间
        public String end_time;
        public String down_time;
        public ArrayList<String> attr_data=new ArrayList<>();
        public String saled;
        /**
         * Keyed by int; SparseArray.get returns null for a key that was never put.
         */
        public SparseArray<MallBuyPrice> buy_price=new SparseArray<>();
        public ArrayList<SimpleParam> parameter=new ArrayList<>();
        public int bought_count,added_count;
        public String json_attr;
    }

    /**
     * Holds one attribute row: its name, the candidate values in datas, the chosen name and
     * position, and two adapter references; only datas is allocated by the constructor.
     */
    public static class AttrBean {
        public String name;
        public String sel_name;
        public ArrayList<String> datas;
        public ProductAttrGrid adapter2;
        public ProductAttrSelector adapter;
        public int sel_pos;
        public AttrBean(){
            datas=new ArrayList<>();
        }
    }
}
