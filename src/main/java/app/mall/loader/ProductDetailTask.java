/*
 * Loads one product's full detail and writes it into the given MallProductInfo in place. Only the
 * error code and message travel in the posted handler message, so the receiver reads everything
 * else from the shared product object. A non-empty cart_id puts the task in cart mode, which skips
 * parameters, similar products, evaluations and the share map. The isBuy flag asks the server for
 * a default delivery address as well. Each json_attr entry becomes a ProductBean with per-type
 * prices. One bean becomes sel_bean, and the attr_datas dimensions mark which of their values
 * match it.
 */
package app.mall.loader;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.bean.DetailEvaluateInfo;
import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleParam;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBuyPrice;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProjectBean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import app.ui2.ChatShare;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class ProductDetailTask extends Thread {
    private Handler handler;
    int what;
    MallProductInfo product;

    public ProductDetailTask(MallProductInfo product, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.product = product;
    }

    @Override
    public void run() {
        // Null becomes "" so the length check below works, and the value is saved so it can be
        // restored after the server data is copied in.
        String cartId = FormatUtils.nullToEmpty(this.product.cart_id);
        String productId = this.product.id;
        // 1 when the product already has a cart id, 0 otherwise; it drives the cart-mode branches
        // below.
        int inCart = cartId.length() > 0 ? 1 : 0;
        int isBuy = this.product.isBuy ? 1 : 0;
        SecureRequestParams params = new SecureRequestParams();
        params.putString("product_id", this.product.id);
        params.putInt("get_address", isBuy);
        // is_cart is 1 when the product is in the cart or when getAttr is set.
        params.putInt("is_cart", (inCart != 0 || this.product.getAttr) ? 1 : 0);
        // inCart ^ 1 flips the flag, so both of these values are 0 in cart mode and 1 otherwise.
        params.putInt("show_stockout", inCart ^ 1);
        params.putInt("show_level", inCart ^ 1);
        JSONObject result = ApiRequester.requestJson(ApiUrls.getMallUrl("Product_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // A missing "error" field defaults to 1, which skips all parsing below.
        int intOrDefault = JsonBeanUtil.getIntOrDefault(result, "error", 1);
        String msg = JsonBeanUtil.getString(result, "msg");
        if (intOrDefault == 0) {
            JSONObject datas = JsonBeanUtil.getJsonObject(result, "datas");
            // Without a "code" field the whole product, attribute and price parsing is skipped,
            // but similar items, evaluations and the address below are still processed.
            if (!datas.isNull("code")) {
                JsonBeanUtil.populateFromJsonObject(datas, this.product);
                this.product.id = productId;
                this.product.cart_id = cartId;
                this.product.ArrayReset();
                // Read from the top-level result, not from "datas".
                JSONArray buyTypes = JsonBeanUtil.getJsonArray(result, "buy_type");
                int length = buyTypes.length();
                for (int i = 0; i < length; i++) {
                    JSONObject buyTypeJson = JsonBeanUtil.getJsonObjectAt(buyTypes, i);
                    SimpleBean simpleBean = new SimpleBean();
                    JsonBeanUtil.populateFromJsonObject(buyTypeJson, simpleBean);
                    this.product.buy_array.add(simpleBean);
                    int buyType = FormatUtils.parseInt(simpleBean.id);
                    // The first buy type becomes the product's default buy type.
                    if (i == 0) {
                        this.product.buy_type = buyType;
                        this.product.buy_type_name = simpleBean.name;
                    }
                    // A buy type whose id parses to 2 supplies the level name shown for the
                    // product.
                    if (buyType == 2) {
                        this.product.show_project_level = simpleBean.name;
                        this.product.show_level = simpleBean.name;
                    }
                }
                JSONArray projects = JsonBeanUtil.getJsonArray(result, "project_datas");
                this.product.project.clear();
                int projectCount = projects.length();
                for (int i = 0; i < projectCount; i++) {
                    JSONObject projectJson = JsonBeanUtil.getJsonObjectAt(projects, i);
                    MallProjectBean mallProjectBean = new MallProjectBean();
                    JsonBeanUtil.populateFromJsonObject(projectJson, mallProjectBean);
                    // The member project fields are copied into id and name so the bean can be
                    // used as a plain id/name pair.
                    mallProjectBean.id = String.valueOf(mallProjectBean.member_project_id);
                    mallProjectBean.name = mallProjectBean.member_project_name;
                    this.product.project.add(mallProjectBean);
                    // With exactly one project it is preselected, and show_project_level becomes
                    // its name followed by show_level, for example "A" and "B" give "AB".
                    if (projectCount == 1) {
                        this.product.projectBean = mallProjectBean;
                        this.product.show_project_level = this.product.projectBean.member_project_name + this.product.show_level;
                    }
                }
                this.product.only_level_show = false;
                // The flag is set only when there are no projects and product_show is "2".
                if (this.product.project.size() <= 0 && this.product.product_show.equals("2")) {
                    this.product.only_level_show = true;
                }
                // Shared parameters are only requested for products not in the cart
                ArrayList<SimpleParam> sharedParams = null;
                if (inCart == 0) {
                    // Parameters at the "datas" level are parsed once here and later shared by
                    // every attribute bean.
                    ArrayList<SimpleParam> paramList = new ArrayList<>();
                    JSONArray paramArray = JsonBeanUtil.getJsonArray(datas, "parameter");
                    int paramCount = paramArray.length();
                    for (int i = 0; i < paramCount; i++) {
                        JSONObject paramJson = JsonBeanUtil.getJsonObjectAt(paramArray, i);
                        SimpleParam simpleParam = new SimpleParam();
                        JsonBeanUtil.populateFromJsonObject(paramJson, simpleParam);
                        paramList.add(simpleParam);
                    }
                    sharedParams = paramList;
                }
                JSONArray attrs = JsonBeanUtil.getJsonArray(datas, "json_attr");
                int attrCount = attrs.length();
                // One builder is reused for every bean and emptied when a bean's first value is
                // reached.
                StringBuilder sb = null;
                for (int i = 0; i < attrCount; i++) {
                    MallProductInfo.ProductBean productBean = new MallProductInfo.ProductBean();
                    JSONObject attrJson = JsonBeanUtil.getJsonObjectAt(attrs, i);
                    JsonBeanUtil.populateFromJsonObject(attrJson, productBean);
                    JSONObject buyDatas = JsonBeanUtil.getJsonObject(attrJson, "buy_datas");
                    // Each key of buy_datas is a buy type, stored in buy_price under its integer
                    // value.
                    Iterator it = buyDatas.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        JSONObject priceJson = JsonBeanUtil.getJsonObject(buyDatas, key);
                        MallBuyPrice mallBuyPrice = new MallBuyPrice();
                        // A missing price becomes "0.00".
                        mallBuyPrice.setPrice(JsonBeanUtil.getStringOrDefault(priceJson, "price", "0.00"));
                        mallBuyPrice.setBean(JsonBeanUtil.getString(priceJson, "bean"));
                        mallBuyPrice.setInventory(JsonBeanUtil.getInt(priceJson, "count"));
                        mallBuyPrice.setLevel_id(JsonBeanUtil.getString(priceJson, "level_id"));
                        mallBuyPrice.setProfit(JsonBeanUtil.getString(priceJson, "profit"));
                        mallBuyPrice.setShelves_count(JsonBeanUtil.getString(priceJson, "shelves_count"));
                        mallBuyPrice.setRe_saled_count(JsonBeanUtil.getString(priceJson, "re_saled_count"));
                        productBean.buy_price.put(FormatUtils.parseInt(key), mallBuyPrice);
                        // Key "1" supplies stock and the normal price; every other key overwrites
                        // levevl_price and level_beans, so with several such keys the last one
                        // iterated wins.
                        if (key.equals("1")) {
                            productBean.inventory = mallBuyPrice.getInventory();
                            productBean.price = mallBuyPrice.getPrice();
                        } else {
                            productBean.levevl_price = mallBuyPrice.getPrice();
                            productBean.level_beans = mallBuyPrice.getBean();
                        }
                    }
                    // When price > levelPrice, the discount is levelPrice * 10 / price, out of 10.
                    // For example, 100 and 90 give 9.0. Otherwise it is 10.0, which includes
                    // a missing price, because that defaults to levelPrice.
                    if (productBean.levevl_price != null && !productBean.levevl_price.isEmpty()) {
                        double levelPrice = FormatUtils.parseDouble(productBean.levevl_price);
                        double price = FormatUtils.parseDoubleOrDefault(productBean.price, levelPrice);
                        productBean.level_discount = String.valueOf(price > levelPrice ? levelPrice * 10 / price : 10.0d);
                    }
                    if (inCart == 0) {
                        // A bean parses its own "parameter" array only when no shared list was
                        // found; in cart mode no parameters are read at all.
                        if (sharedParams == null || sharedParams.size() <= 0) {
                            JSONArray beanParams = JsonBeanUtil.getJsonArray(attrJson, "parameter");
                            int beanParamCount = beanParams.length();
                            for (int j = 0; j < beanParamCount; j++) {
                                JSONObject paramJson = JsonBeanUtil.getJsonObjectAt(beanParams, j);
                                SimpleParam simpleParam = new SimpleParam();
                                JsonBeanUtil.populateFromJsonObject(paramJson, simpleParam);
                                productBean.parameter.add(simpleParam);
                            }
                        } else {
                            productBean.parameter = sharedParams;
                        }
                    }
                    JSONArray attrData = JsonBeanUtil.getJsonArray(attrJson, "attr_data");
                    int attrDataCount = attrData.length();
                    int j = 0;
                    while (j < attrDataCount) {
                        String value = JsonBeanUtil.getStringAt(attrData, j);
                        productBean.attr_data.add(value);
                        // A single value is shown as it is. Several values are joined, so "Red"
                        // and "XL" give "Red/XL", and attr_show is rewritten on each step until it
                        // holds the full join.
                        if (attrDataCount == 1) {
                            productBean.attr_show = value;
                        } else {
                            // Join all values with "/" for display
                            if (j == 0) {
                                if (sb == null) {
                                    sb = new StringBuilder();
                                } else {
                                    sb.delete(0, sb.length());
                                }
                            } else {
                                sb.append("/");
                            }
                            sb.append(value);
                            productBean.attr_show = sb.toString();
                        }
                        j++;
                    }
                    // Every bean starts with a purchase count of 1.
                    productBean.buy_count = 1;
                    // The first bean in stock is selected, and a later in-stock bean whose id
                    // equals the product id replaces it.
                    if (productBean.inventory > 0 && (this.product.sel_bean == null || productBean.id.equals(this.product.id))) {
                        this.product.sel_bean = productBean;
                    }
                    // attr_map is keyed by the display string, so a repeated attr_show replaces
                    // the earlier map entry, while json_attr keeps every bean.
                    this.product.attr_map.put(productBean.attr_show, productBean);
                    this.product.json_attr.add(productBean);
                }
                // When no bean has stock, the first bean is selected.
                if (this.product.sel_bean == null && this.product.json_attr.size() > 0) {
                    this.product.sel_bean = this.product.json_attr.get(0);
                }
                JSONArray attrDatas = JsonBeanUtil.getJsonArray(datas, "attr_datas");
                int attrDatasCount = attrDatas.length();
                int i = 0;
                while (i < attrDatasCount) {
                    JSONObject attrBeanJson = JsonBeanUtil.getJsonObjectAt(attrDatas, i);
                    MallProductInfo.AttrBean attrBean = new MallProductInfo.AttrBean();
                    JsonBeanUtil.populateFromJsonObject(attrBeanJson, attrBean);
                    JSONArray values = JsonBeanUtil.getJsonArray(attrBeanJson, "datas");
                    int valueCount = values.length();
                    int j = 0;
                    while (j < valueCount) {
                        String stringAt = JsonBeanUtil.getStringAt(values, j);
                        attrBean.datas.add(stringAt);
                        // Dimension i is matched against the selected bean's i-th value. For
                        // example, with values ["Blue","Red"] and a selected "Red" at that
                        // position, sel_pos becomes 1. With no match, sel_pos and sel_name keep
                        // their initial values.
                        if (this.product.sel_bean.attr_data.size() > i && this.product.sel_bean.attr_data.get(i).equals(stringAt)) {
                            attrBean.sel_pos = j;
                            attrBean.sel_name = stringAt;
                        }
                        j++;
                    }
                    this.product.attr_array.add(attrBean);
                    i++;
                }
            }
            // Similar products, evaluations and the share map are only filled outside cart mode
            // and when getAttr is not set.
            if (inCart == 0 && !this.product.getAttr) {
                JSONArray similar = JsonBeanUtil.getJsonArray(result, "similar");
                int similarCount = similar.length();
                for (int i = 0; i < similarCount; i++) {
                    MallBean mallBean = new MallBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(similar, i), mallBean);
                    this.product.similar.add(mallBean);
                }
                JSONObject evaluate = JsonBeanUtil.getJsonObject(result, "evaluate");
                // The evaluation block carries its own error code; unless it is 0, all evaluation
                // and mark data is skipped.
                if (JsonBeanUtil.getIntOrDefault(evaluate, "error", 1) == 0) {
                    this.product.evat_total = JsonBeanUtil.getInt(evaluate, "total_count");
                    this.product.eva_datas.clear();
                    JSONArray evaluations = JsonBeanUtil.getJsonArray(evaluate, "datas");
                    for (int i = 0; i < evaluations.length(); i++) {
                        JSONObject evaluationJson = JsonBeanUtil.getJsonObjectAt(evaluations, i);
                        DetailEvaluateInfo.DetailEvaluateBean detailEvaluateBean = new DetailEvaluateInfo.DetailEvaluateBean();
                        JsonBeanUtil.populateFromJsonObject(evaluationJson, detailEvaluateBean);
                        // Image names in "evaluate_img" are separated by "|", which is escaped
                        // because the separator is a regular expression.
                        detailEvaluateBean.imgs = TextHelper.splitToList(JsonBeanUtil.getString(evaluationJson, "evaluate_img"), "\\|", true);
                        this.product.eva_datas.add(detailEvaluateBean);
                    }
                    JSONArray marks = JsonBeanUtil.getJsonArray(evaluate, "eva_datas");
                    this.product.mark_array.clear();
                    int markCount = marks.length();
                    for (int i = 0; i < markCount; i++) {
                        MarkTypeBean markTypeBean = new MarkTypeBean();
                        JSONObject markJson = JsonBeanUtil.getJsonObjectAt(marks, i);
                        markTypeBean.mark_id = JsonBeanUtil.getString(markJson, "f_achid");
                        markTypeBean.mark_name = JsonBeanUtil.getString(markJson, "f_achid_name");
                        markTypeBean.max_score = JsonBeanUtil.getInt(markJson, "f_mark");
                        markTypeBean.set_score = JsonBeanUtil.getInt(markJson, "like_mark");
                        // The like percentage is stored under the user's own score.
                        markTypeBean.mark_datas.put(markTypeBean.set_score, JsonBeanUtil.getString(markJson, "like_percent"));
                        this.product.mark_array.add(markTypeBean);
                    }
                }
                this.product.map.put("type_id", String.valueOf(this.product.share_type));
                this.product.map.put("content", this.product.share_type_name);
                this.product.map.put("report_type_id", String.valueOf(this.product.report_type));
                this.product.map.put("id", this.product.id);
                this.product.map.put("type", "0");
                this.product.map.put("club_id", this.product.supplier_id);
                this.product.map.put("project_id", "");
                // The link is encoded from the map as it stands at this point. It covers the keys
                // put above and any entries left from before, but not title, pic, fee, time or
                // is_mall.
                this.product.map.put("linkurl", ChatShare.encodeQuery(this.product.map));
                this.product.map.put("title", this.product.name);
                this.product.map.put("pic", this.product.product_ico);
                this.product.map.put("fee", this.product.min_price);
                this.product.map.put("time", "");
                this.product.map.put("is_mall", "1");
            }
            if (isBuy != 0) {
                this.product.isBuy = isBuy != 0;
                JSONObject address = JsonBeanUtil.getJsonObject(result, "address");
                // An address object is created if needed. Its fields are overwritten only when the
                // server address has an id, otherwise the earlier values remain.
                if (this.product.addressInfo == null) {
                    this.product.addressInfo = new MallAddressInfo();
                }
                if (!address.isNull("id")) {
                    this.product.addressInfo.setAddr_id(JsonBeanUtil.getString(address, "id"));
                    this.product.addressInfo.setConsignee(JsonBeanUtil.getString(address, "consignee"));
                    this.product.addressInfo.setRegion_id(JsonBeanUtil.getStringOrDefault(address, "region_id", "0|0|0|0"));
                    this.product.addressInfo.setRegion_name(JsonBeanUtil.getString(address, "region_name"));
                    this.product.addressInfo.setAddress(JsonBeanUtil.getString(address, "address"));
                    this.product.addressInfo.setAddress_xx(JsonBeanUtil.getString(address, "address_xx"));
                    this.product.addressInfo.setPhone_mob(JsonBeanUtil.getString(address, "phone_mob"));
                    this.product.addressInfo.setTolerant(JsonBeanUtil.getString(address, "addr_level"));
                }
                this.product.address_notify = JsonBeanUtil.getString(result, "address_notify");
            }
        }
        // The message is posted whatever the outcome, with arg1 carrying the error code and obj
        // the same text stored on the product.
        this.product.msg = msg;
        this.handler.sendMessage(this.handler.obtainMessage(this.what, intOrDefault, 1, msg));
    }
}
