/*
 * Builds the invoice form rows without any network call. It decodes the Base64 invoice_json held
 * in MallBillInfo into a JSON array, turns each entry into a BaseTypeInforBean with its options,
 * fills in earlier choices from invoice_sel, and appends the rows to bill.datas. The handler then
 * gets a bare message carrying only what, so its arg1 is 0.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBillInfo;

import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.text.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceTypeLoader extends Thread
{

    MallBillInfo bill;
    int what;
    public Handler handler;

    public InvoiceTypeLoader(MallBillInfo bill, Handler handler, int what)
    {
        this.bill = bill;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run()
    {
        Message local = this.handler.obtainMessage(this.what);
        HashMap<String,String> invoice_sel = JsonBeanUtil.parseStringToMap(this.bill.invoice_sel);
        String json = TextHelper.decodeBase64(this.bill.invoice_json);
        JSONArray datas = JsonBeanUtil.parseJsonArray(json);
        int len = datas.length();
        for (int i = 0; i < len; i++)
        {
            JSONObject jo = JsonBeanUtil.getJsonObjectAt(datas,i);
            // A missing type_no falls back to -i, which is never positive, so such rows are never
            // hidden by the check below.
            int type_no = JsonBeanUtil.getIntOrDefault(jo,"type_no",-i);
            BaseTypeInforBean bean = new BaseTypeInforBean();
            // A row is hidden only when its type_no and bill.company_personer are both positive
            // and differ. bill.company_personer may be changed further down in this loop, which
            // affects only the rows after the current one.
            if ((type_no > 0) && (bill.company_personer>0)&&(bill.company_personer!=type_no))
            {
                bean.setHide_set(true);
            }
            int type_state = JsonBeanUtil.getInt(jo,"type_state");
            bean.type_no = type_no;
            bean.setId(i);
            bean.setState(type_state);
            String type_key = JsonBeanUtil.getString(jo,"param");
            bean.setType_key(type_key);
            bean.setType_title(JsonBeanUtil.getString(jo,"type_title"));
            bean.setTitle(JsonBeanUtil.getString(jo,"content"));
            bean.setType_notify(JsonBeanUtil.getString(jo,"type_notify"));
            bean.setOptional(JsonBeanUtil.getInt(jo,"optional"));
            JSONArray ja = JsonBeanUtil.getJsonArray(jo,"type_list");
            if(ja.length() > 0)
            {
                ArrayList<BaseTypeBean> array = new ArrayList();
                int len2 = ja.length();
                for (int k = 0; k < len2; k++)
                {
                    BaseTypeBean ot = new BaseTypeBean();
                    JSONObject jo2 = JsonBeanUtil.getJsonObjectAt(ja,k);
                    ot.setId(JsonBeanUtil.getInt(jo2,"id"));
                    ot.setTitle(JsonBeanUtil.getString(jo2,"title"));
                    ot.setImg(JsonBeanUtil.getString(jo2,"content"));
                    ot.setState(JsonBeanUtil.getIntOrDefault(jo2, "state", 3));

                    // Commas wrap both sides so that ids match whole: with set_invoice_category
                    // "1,13", id 3 looks for ",3," in ",1,13," and is dropped, while id 13 is
                    // kept. Rows other than invoice_category keep every option.
                    if((!type_key.equals("invoice_category")||("," + FormatUtils.nullToEmpty(this.bill.set_invoice_category) + ",").indexOf("," + ot.getId() + ",") != -1))
                    {
                        array.add(ot);
                        // Only a kept first option becomes the default; if option 0 is filtered
                        // out, the row gets no default id here.
                        if(k == 0 )
                        {
                            bean.setType_id(ot.id);
                            bean.setTitle(FormatUtils.nullToEmpty(ot.getImg()).length() > 0?ot.getImg():ot.getTitle());
                        }
                    }
                }
                bean.setType_list(array);
            }
            if(invoice_sel.size() > 0 && type_key.length() > 0 && invoice_sel.get(type_key) != null)
            {
                // States 6 and 33 treat the saved value as an option id, and a positive
                // company_personer choice is also stored on the bill. Any other state shows the
                // saved text as the title.
                if (type_state == 6 || type_state == 33)
                {
                    bean.setType_id(FormatUtils.parseInt(invoice_sel.get(type_key)));
                    if (type_key.equals("company_personer") && bean.getType_id() > 0)
                    {
                        bill.company_personer = bean.getType_id();
                    }
                } else
                {
                    bean.setTitle(invoice_sel.get(type_key));
                }
            }
            bill.datas.add(bean);
        }
        handler.sendMessage(local);
    }
}
