/*
 * Replaces the user's mood background. It uploads the image file, sends the uploaded name to the
 * server, and on success records the picture as the current background. It then moves the local
 * file into the cache directory and adds it to the photo history. The message's arg1 is 1 when the
 * upload result is unusable or there is no response, and the server error code otherwise; obj is
 * the server msg.
 */
package app.xq;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.image.FileUploadHelper;
import app.imageload.BitmapLoader;
import app.text.ApiRequester;
import app.text.MediaFileUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONObject;

public class EditMoodBgThread extends Thread {

    Handler handler;
    int what;
    String imagePath;

    public EditMoodBgThread(String images,  Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        imagePath = images;
    }

    @Override
    public void run() {

        // 加入消息
        Message hm = handler.obtainMessage(what, 1, 1);

        // The upload result is split on commas and must give exactly two parts. Only the second
        // part is sent to the server as pic.
        String newImage=FileUploadHelper.uploadFileWithFlag(imagePath, "15", "252", false);
        ArrayList<String> files= TextHelper.splitToList(newImage, ",", true);
        // An empty upload result, or any part count other than two, ends the thread at once with
        // arg1 still 1 and no server request.
        if (newImage.length()==0||files.size()!=2) {
            handler.sendMessage(hm);
            return;
        }
        // 构造Post参数
        SecureRequestParams params = new SecureRequestParams();
        params.putString("pic", files.get(1));

        // 发起post请求
        String url = ApiUrls.getGfimUrl("Edit_mood_bg");
        JSONObject jObj = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // 处理请求结果
        if(jObj!=null){
            // 获取错误码
            hm.arg1 = JsonBeanUtil.getIntOrDefault(jObj, "error", 1);
            hm.obj = JsonBeanUtil.getString(jObj, "msg");
            if(hm.arg1 == 0){
                // 记录新的背景图片
                String fileName=files.get(0)+files.get(1);
                AppState.moodPic=fileName;
                String to=BitmapLoader.buildPath(AppState.cachePath, fileName);
                // Copying and then deleting the source acts as a move into the cache under the new
                // name.
                MediaFileUtils.copyFile(imagePath, to);
                MediaFileUtils.deleteFile(imagePath);
                ChatDao.savePhotoHistory(AppState.userId, fileName);
            }
        }
        handler.sendMessage(hm);
    }

}
