package cn.pelranor.zsyl.qmdd.personal.bean;

/**
 * One invoice of the invoice lists (invoice_issued_list, invoice_not_issued_list), filled by
 * field name from the server's row: its id, order number, amount, category, state and time.
 */
public class BillListBean {
    private String id = "";
    private String order_num = "";
    private String money = "";
    private String invoice_category_name = "";
    private int receipt_state;
    private String receipt_state_name = "";
    private String time = "";

    public String getId() {
        return id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getMoney() {
        return money;
    }

    public String getInvoice_category_name() {
        return invoice_category_name;
    }

    public int getReceipt_state() {
        return receipt_state;
    }

    public String getReceipt_state_name() {
        return receipt_state_name;
    }

    public String getTime() {
        return time;
    }
}
