/*
 * Collects order lines in one JSONArray as addOrder is called, and serializes the whole array when
 * build is called. build leaves the lines in place, so calling it again returns every line added
 * so far.
 */
package cn.pelranor.zsyl.qmdd.personal.service;

import app.api.JsonBeanUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the order_json of a service order: one object per order line, in line order.
 */
class OrderJsonBuilder {
    private final JSONArray orders = new JSONArray();

    /**
     * Each call appends one object keyed by the server's field names. position, gfid and buy_count
     * go in through putObject as numbers, and every other field goes in through putString.
     */
    void addOrder(String carNum, int position, String orderType, String orderTypeId, String productId, String jsonAttr,
                  String projectId, int gfid, int count, String orderSource, String price, String bandId) {
        JSONObject order = new JSONObject();
        JsonBeanUtil.putString(order, "car_num", carNum);
        JsonBeanUtil.putObject(order, "position", position);
        JsonBeanUtil.putString(order, "order_type", orderType);
        JsonBeanUtil.putString(order, "order_type_id", orderTypeId);
        JsonBeanUtil.putString(order, "product_id", productId);
        JsonBeanUtil.putString(order, "json_attr", jsonAttr);
        JsonBeanUtil.putString(order, "project_id", projectId);
        JsonBeanUtil.putObject(order, "gfid", gfid);
        JsonBeanUtil.putObject(order, "buy_count", count);
        JsonBeanUtil.putString(order, "order_source", orderSource);
        JsonBeanUtil.putString(order, "price", price);
        JsonBeanUtil.putString(order, "band_id", bandId);
        orders.put(order);
    }

    /**
     * Gives compact JSON text, e.g. two added lines give [{...},{...}]; with no lines added it
     * returns [].
     */
    String build() {
        return orders.toString();
    }
}
