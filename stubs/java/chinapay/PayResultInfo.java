// Stand-in for the ChinaPay (UnionPay) mobile payment SDK's result, which only the vendor's own
// AAR holds: what the SDK's MainActivity hands back under the "resultInfo" extra. Response code
// "0000" means paid.
package chinapay;

import java.io.Serializable;

public class PayResultInfo implements Serializable {

    private final String respCode;
    private final String respMsg;
    private final String orderInfo;

    public PayResultInfo(String respCode, String respMsg, String orderInfo) {
        this.respCode = respCode;
        this.respMsg = respMsg;
        this.orderInfo = orderInfo;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
