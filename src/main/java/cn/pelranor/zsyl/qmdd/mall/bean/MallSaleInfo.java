/*
 * Tracks sale time slots and the products in each one. saled holds the slots in order; array maps
 * a slot's start-time string to its product list; num_array maps the same string to that slot's
 * product total. now_sale is the index of the slot on sale and drives getNotify, while now_pos is
 * the selected slot that the no-argument getArray reads.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.dateutil.DateUtil;

public class MallSaleInfo {
    public ArrayList<MallSaleBean> getSaled() {
        return saled;
    }

    public int getNow_sale() {
        return now_sale;
    }

    /**
     * Keyed by the start-time string, so setArray must receive the same value that the slot's
     * getStar_time returns, or getArray() finds nothing.
     */
    HashMap<String, ArrayList<Mall_hot_product>> array;
    ArrayList<MallSaleBean> saled;
    int now_sale = 0,now_pos=0;
    public MallSaleInfo(){
        array=new HashMap<>();
        saled=new ArrayList<>();
        num_array=new HashMap<>();
    }

    public ArrayList<Mall_hot_product> getArray(String key) {
        return array.get(key);
    }

    /**
     * now_pos must be a valid index into saled or this throws; it returns null when no list was
     * stored for that slot's start time.
     */
    public ArrayList<Mall_hot_product> getArray() {
        return array.get(saled.get(now_pos).getStar_time());
    }
    HashMap<String, Integer> num_array;//每个时间段的商品总数
    /**
     * Returns 0 for a time that has no stored total.
     */
    public int getNum_array(String time) {
        if (num_array != null && num_array.get(time) != null)
            return num_array.get(time);
        else
            return 0;
    }

    public void setArray(String key,ArrayList<Mall_hot_product> datas) {
        this.array.put(key,datas);
    }

    public void setSaled(ArrayList<MallSaleBean> saled) {
        this.saled = saled;
    }

    public void setNow_sale(int now_sale) {
        this.now_sale = now_sale;
    }
    public void setNum_array(String time,int totals){
        num_array.put(time,totals);
    }

    /**
     * Chooses a label by where pos sits relative to now_sale. For example, with now_sale 2: pos 1
     * gives onsale_over, pos 2 gives onsale_now, pos 3 gives onsale_hour_begin formatted with that
     * slot's start time, and pos 5 gives onsale_will.
     */
    public String getNotify(int pos){
        String rtn= DateTimeUtils.getCurrentContext().getString(R.string.onsale_over);
        if(pos==now_sale){
            rtn=DateTimeUtils.getCurrentContext().getString(R.string.onsale_now);
        }else if(pos==(now_sale+1)){
            rtn=DateTimeUtils.getCurrentContext().getString(R.string.onsale_hour_begin,DateUtil.formatInterval(saled.get(pos).getStar_time(),false));
        }else if(pos>now_sale){
            rtn=DateTimeUtils.getCurrentContext().getString(R.string.onsale_will);
        }
        return rtn;
    }

    public void setNow_pos(int now_pos) {
        this.now_pos = now_pos;
    }

    public int getNow_pos() {
        return now_pos;
    }
}
