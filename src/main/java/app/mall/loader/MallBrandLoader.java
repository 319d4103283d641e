/*
 * Loads the full mall brand list on a worker thread and gives each brand a one-letter sort key
 * from the pinyin of its name. It appends the brands to brandInfo.datas and sorts that list with
 * BrandComparator before notifying the handler. arg1 holds the error code and obj the server text,
 * or 1 and a no-data string when no JSON arrives.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBrandInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBrandInfo.MallBrandBean;

import java.util.Collections;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.mall.BrandComparator;
import app.pinyin.PinyinConverter;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallBrandLoader extends Thread
{

    MallBrandInfo brandInfo;
    public Handler handler;
    int what;

    public MallBrandLoader(MallBrandInfo brandInfo, Handler handler, int what)
    {
        this.brandInfo = brandInfo;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run()
    {
        Message msg = handler.obtainMessage(what, 1, 1, QmddApplication.context.getString(R.string.no_datas));
        SecureRequestParams params = new SecureRequestParams();
        JSONObject jo = ApiRequester.requestJson(ApiUrls.getMallUrl("mall_brand"),
                    params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if(jo != null)
        {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jo, "error", 1);
            msg.obj = JsonBeanUtil.getString(jo, "msg");
            JSONArray ja = JsonBeanUtil.getJsonArray(jo,"datas");
            if(msg.arg1 == 0)
            {
                String ver = JsonBeanUtil.getString(jo,"ver");
                for(int i = 0; i < ja.length(); i++)
                {
                    JSONObject json = JsonBeanUtil.getJsonObjectAt(ja,i);
                    MallBrandBean bean = new MallBrandBean();
                    JsonBeanUtil.populateFromJsonObject(json, bean);
                    // sort key is the first letter of the name's pinyin, "#" for anything else
                    String pinyinString = PinyinConverter.toPinyin(bean.name);
                    String firstLetter;
                    // An empty pinyin string falls back to "A", so a brand whose name gives no
                    // pinyin sorts under A rather than "#".
                    if (pinyinString.length() < 1)
                        firstLetter = "A";
                    else
                        firstLetter = pinyinString.substring(0, 1).toUpperCase();
                    bean.sortString = firstLetter.matches("[A-Z]") ? firstLetter.toUpperCase() : "#";
                    // Brands are appended to whatever the list already holds; nothing here clears
                    // it first.
                    this.brandInfo.datas.add(bean);
                }
            }
        }
        // The sort runs even after a failed request, so entries already in the list are reordered
        // and the handler always finds the list sorted.
        BrandComparator localBrandComparator = new BrandComparator();
        Collections.sort(this.brandInfo.datas, localBrandComparator);
        this.handler.sendMessage(msg);
    }
}
