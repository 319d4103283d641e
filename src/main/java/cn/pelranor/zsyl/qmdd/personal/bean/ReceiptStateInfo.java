/*
 * Holds one invoice request's state: category, buyer type and title, tax number, contact phone and
 * email, amounts, state, bank and registration details, and logistics. The getters and setters
 * only read and write the public fields. showList turns a subset of them into display lines,
 * formatting each R.string through the context that DateTimeUtils.getCurrentContext returns, so it
 * depends on that context when called.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

/**
 * @Description: 发票进度数据类
 */
public class ReceiptStateInfo {
    /**
     * The numeric code drives the choice in showList, while invoice_category_name is only the text
     * shown.
     */
    public int invoice_category; // 发票类型
    public String invoice_category_name; // 发票类型名称
    public String email; // 发送电子发票邮箱
    public String phone; // 发票接收手机号
    public String order_num; // 发票订单号
    public String tax_number; // 税号
    public String company_personer_name;
    /**
     * Like invoice_category, the number picks lines in showList, and company_personer_name is what
     * gets displayed.
     */
    public int company_personer; // 个人还是企业
    public String receipt_head;
    public String time; // 申请时间
    public String invoice_number; // 发票号
    public String money;
    public String return_money; // 返款金额
    /**
     * Stored and returned as given; no code in this class reads it or maps it to
     * receipt_state_name.
     */
    public int receipt_state; // 发票状态
    public String receipt_state_name;
    public String bank_account; // 开户行
    public String branch_account; // 开户银行
    public String registered_address; // 注册地址
    public String registered_phone; // 注册地址电话
    public String logistics_name;
    public String logistics_number;
    public String logistics_order;
    public String invoice_content;


    public String getBank_account() {
        return bank_account;
    }

    public String getBranch_account() {
        return branch_account;
    }

    public int getCompany_personer() {
        return company_personer;
    }

    public String getCompany_personer_name() {
        return company_personer_name;
    }

    public String getEmail() {
        return email;
    }

    public int getInvoice_category() {
        return invoice_category;
    }

    public String getInvoice_category_name() {
        return invoice_category_name;
    }

    public String getInvoice_content() {
        return invoice_content;
    }

    public String getInvoice_number() {
        return invoice_number;
    }

    public String getLogistics_name() {
        return logistics_name;
    }

    public String getLogistics_number() {
        return logistics_number;
    }

    public String getLogistics_order() {
        return logistics_order;
    }

    public String getMoney() {
        return money;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getPhone() {
        return phone;
    }

    public String getReceipt_head() {
        return receipt_head;
    }

    public int getReceipt_state() {
        return receipt_state;
    }

    public String getReceipt_state_name() {
        return receipt_state_name;
    }

    public String getRegistered_address() {
        return registered_address;
    }

    public String getRegistered_phone() {
        return registered_phone;
    }

    public String getReturn_money() {
        return return_money;
    }

    public String getTax_number() {
        return tax_number;
    }

    public String getTime() {
        return time;
    }

    public void setBank_account(String bank_account) {
        this.bank_account = bank_account;
    }

    public void setBranch_account(String branch_account) {
        this.branch_account = branch_account;
    }

    public void setCompany_personer(int company_personer) {
        this.company_personer = company_personer;
    }

    public void setCompany_personer_name(String company_personer_name) {
        this.company_personer_name = company_personer_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInvoice_category(int invoice_category) {
        this.invoice_category = invoice_category;
    }

    public void setInvoice_category_name(String invoice_category_name) {
        this.invoice_category_name = invoice_category_name;
    }

    public void setInvoice_content(String invoice_content) {
        this.invoice_content = invoice_content;
    }

    public void setInvoice_number(String invoice_number) {
        this.invoice_number = invoice_number;
    }

    public void setLogistics_name(String logistics_name) {
        this.logistics_name = logistics_name;
    }

    public void setLogistics_number(String logistics_number) {
        this.logistics_number = logistics_number;
    }

    public void setLogistics_order(String logistics_order) {
        this.logistics_order = logistics_order;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReceipt_head(String receipt_head) {
        this.receipt_head = receipt_head;
    }

    public void setReceipt_state(int receipt_state) {
        this.receipt_state = receipt_state;
    }

    public void setReceipt_state_name(String receipt_state_name) {
        this.receipt_state_name = receipt_state_name;
    }

    public void setRegistered_address(String registered_address) {
        this.registered_address = registered_address;
    }

    public void setRegistered_phone(String registered_phone) {
        this.registered_phone = registered_phone;
    }

    public void setReturn_money(String return_money) {
        this.return_money = return_money;
    }

    public void setTax_number(String tax_number) {
        this.tax_number = tax_number;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Lines come in a fixed order: order number, buyer type, category, title, then optional tax,
     * then optional phone and email, and the time last. The list holds from 5 to 8 entries; for
     * example company_personer 2 with invoice_category 377 gives 4 + 0 + 2 + 1 = 7 lines, and
     * company_personer 1 with any other category gives 4 + 1 + 0 + 1 = 6.
     */
    public ArrayList<String> showList() {
        ArrayList<String> list = new ArrayList<String>();
        // Each line formats one field into its string resource, and a null field is formatted as
        // the text "null".
        list.add(DateTimeUtils.getCurrentContext().getString(R.string.invoice_show_order_num, order_num));
        list.add(DateTimeUtils.getCurrentContext().getString(R.string.invoice_show_type, company_personer_name));
        list.add(DateTimeUtils.getCurrentContext().getString(R.string.invoice_show_category, invoice_category_name));
        list.add(DateTimeUtils.getCurrentContext().getString(R.string.invoice_show_head, receipt_head));
        // The tax line is added only for these two buyer codes; any other value skips it.
        if (company_personer == 1||company_personer == 404) {
            list.add(DateTimeUtils.getCurrentContext().getString(R.string.invoice_show_tax, tax_number));
        }
        // Phone and email are added together, and only for this one category code.
        if (invoice_category == 377) {
            list.add(DateTimeUtils.getCurrentContext().getString(R.string.invoice_show_phone, phone));
            list.add(DateTimeUtils.getCurrentContext().getString(R.string.invoice_show_mail, email));
        }
        // The time line is always appended, whatever the codes are, and so it is always last.
        list.add(DateTimeUtils.getCurrentContext().getString(R.string.invoice_show_time, time));
        return list;
    }
}
