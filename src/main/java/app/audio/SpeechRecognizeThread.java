/*
 * Runs on a background thread to fetch a speech-to-text transcription for a voice chat message and
 * report it to a Handler. It first takes a server-relative path from the given URL. If that yields
 * nothing, it polls the local chat store for the message's saved URL up to five times, six seconds
 * apart. With a path, it calls the transcription endpoint up to three times, a minute apart, until
 * the response code is 0. The reply message then carries the code in arg1 and the content text in
 * obj.
 */
package app.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

public class SpeechRecognizeThread extends Thread {
    private String url;
    Handler replyHandler;
    int what;
    Bundle data;

    public SpeechRecognizeThread(String mJsonFileName, Handler replyHandler, int what, Bundle data) {
        this.url = mJsonFileName;
        this.replyHandler = replyHandler;
        this.what=what;
        this.data=data;
    }

    @Override
    public void run() {
        // arg1 starts at 1 and is replaced only when a response arrives, so it stays 1 when no
        // path is found or every request returns null.
        Message msg = replyHandler.obtainMessage(what, 1, 4);
        msg.setData(data);
        String path = "";
        if(url.startsWith("http")) path = url.substring(url.indexOf("/", 9) + 1);
        int i = 0;
        while(path.length() == 0 && i < 5) {
            if(i > 0) {
                try {
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reads the stored text of the message whose id is in the bundle, so data must hold an
            // "id" entry.
            String url = ChatDao.getChatText(data.getString("id"));
            if (url.startsWith("http")) path = url.substring(url.indexOf("/", 9) + 1);
            else path = "";
            i++;
        }
        if(path.length() > 0) {

            String text = ApiUrls.getFileUrl(DateTimeUtils.getCurrentContext().getString(R.string.java_audio_word_http));

            SecureRequestParams param = new SecureRequestParams();
            param.putString("file", path);
            JSONObject jsonRet = ApiRequester.requestOnce(text, param, 10);
            i = 1;
            // A response without "code" is read as 1, so it counts as a failure and is retried.
            while ((jsonRet == null || JsonBeanUtil.getIntOrDefault(jsonRet, "code", 1) != 0) && i < 3) {
                try {
                    Thread.sleep(60000);
                }catch (Exception e){};
                jsonRet = ApiRequester.requestOnce(text, param, 10);
                i++;
            }
            if(jsonRet != null) {
                msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonRet, "code", 1);
                String chatText = JsonBeanUtil.getString(JsonBeanUtil.getJsonObject(jsonRet,"moreInfo"), "content");
                msg.obj = chatText;
            }
        }
        replyHandler.sendMessage(msg);
    }
}
