/*
 * Translates chat text on a worker thread while keeping emoticon tokens out of the request. The
 * last element of splitByBrow's result is the text to translate; only that text is Base64-encoded
 * and sent with source auto. replaceTokens then puts the remaining tokens back into the
 * translation. The result goes to the Handler and, when a Bundle is given, is also saved to ChatDb
 * under the Bundle's id.
 */
package app.task2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import chatcore.ApiConfig;
import app.image.EmoticonHelper;

public class TranslateTask extends Thread {
    Handler handler;
    int what;
    String text;
    boolean flag;
    String toLang;//要转换到的语言
    Bundle data;
    public TranslateTask(String text, boolean flag, Bundle data,Handler handler, int what) {
        // Uses ApiConfig.translateCode as the target language.
        this(text, ApiConfig.translateCode,flag,data,handler,what);
    }
    public TranslateTask(String text,String toLang, boolean flag, Bundle data,Handler handler, int what) {
        this.text = text;
        this.flag = flag;
        this.data = data;
        this.handler = handler;
        this.what = what;
        this.toLang = toLang;
    }
    @Override
    public void run() {
        // arg1 1 marks failure until the reply says otherwise; arg2 is always 1 and obj starts
        // empty.
        Message msg = handler.obtainMessage(what, 1, 1, "");
        if (data!=null){
            msg.setData(data);
        }
        ArrayList<String> temps = EmoticonHelper.splitByBrow(text);//排除特殊表情
        // A null split or an empty last element means there is nothing to translate. The original
        // text is then returned with arg1 0 and no request is made.
        if (temps!=null&&!temps.get(temps.size() - 1).isEmpty()){
            String plain = temps.remove(temps.size() - 1);
            SecureRequestParams p = new SecureRequestParams();
            p.putString("original", TextHelper.encodeBase64String(plain));//通过 base64 编码的源消息
            p.putString("from","auto");
            p.putString("to",toLang);
            JSONObject jobj = ApiRequester.requestJson(ApiUrls.getThirdUrl("Translate"), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));

            // obj first takes the server message, which is what the Handler receives when error is
            // non-zero.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jobj, "error", 1);
            msg.obj = JsonBeanUtil.getString(jobj,"msg");
            if (msg.arg1==0){
                String translation=JsonBeanUtil.getDecodedString(jobj, "translation");
                msg.obj = EmoticonHelper.replaceTokens(translation,temps);
                if (data!=null){
                    // Stores the rebuilt text on the chat row whose id the Bundle carries.
                    ChatDb.updateTranslation(data.getString("id"),msg.obj.toString());
                }
            }
            handler.sendMessage(msg);
            return;
        }else{//没有翻译实义的
            msg.arg1=0;
            msg.obj = text;
            handler.sendMessage(msg);
        }
    }
}
