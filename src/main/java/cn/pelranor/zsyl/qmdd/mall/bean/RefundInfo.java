/*
 * Refund view of a cart line: extends MallCartInfo with apply and return flags, a service id, and
 * lists of refund reasons and parameters. Refund amounts are derived on demand from the inherited
 * unit beans, unit price, change count and return fraction.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.RefundParamBean;
import cn.pelranor.zsyl.qmdd.common.bean.RefundReasonBean;

import java.util.ArrayList;

import app.text.FormatUtils;

public class RefundInfo extends MallCartInfo{
    private int if_apply = 0;
    private int if_return = 0;
    public String gf_service_id = "";
    private ArrayList<RefundReasonBean> reason_array = new ArrayList<>();
    private ArrayList<RefundParamBean> param_array = new ArrayList<>();

    /**
     * Bean refund is unit beans times the changed quantity, for example 5 beans and 3 units give
     * 15; int multiplication, so very large values wrap around.
     */
    public int getBack_bean(){
        return getUse_beans() * getChange_num();
    }

    /**
     * Parses the product price, multiplies it by the changed quantity and formats the result
     * through FormatUtils.
     */
    public String getBack_price(){
        return FormatUtils.formatDecimal(FormatUtils.parseDouble(getProduct_price()) * getChange_num());
    }

    public int getIf_apply() {
        return if_apply;
    }

    public int getIf_return() {
        return if_return;
    }

    public ArrayList<RefundParamBean> getParam_array() {
        return param_array;
    }

    /**
     * Computes the same product as getBack_bean.
     */
    public int getRback_bean() {
        return getUse_beans() * getChange_num();
    }

    /**
     * Price refund after deducting the return fraction: a price of 20.00, 2 units and return_float
     * 0.1 give 20 × 2 × 0.9 = 36 before formatting.
     */
    public String getRback_price() {
        return FormatUtils.formatDecimal(FormatUtils.parseDouble(getProduct_price()) * getChange_num() * (1- FormatUtils.parseDouble(getReturn_float())));
    }

    public ArrayList<RefundReasonBean> getReason_array() {
        return reason_array;
    }

    public void setIf_apply(int if_apply) {
        this.if_apply = if_apply;
    }

    public void setIf_return(int if_return) {
        this.if_return = if_return;
    }

    public void setReason_array(ArrayList<RefundReasonBean> reason_array) {
        this.reason_array = reason_array;
    }
}
