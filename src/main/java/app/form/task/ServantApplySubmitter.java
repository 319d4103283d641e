/*
 * Submits a servant application on a background thread in two passes over a copy of the form
 * fields. The first pass checks that each local image of a state-104 field exists and counts those
 * to upload. The second pass uploads them, turns every visible field into request parameters by
 * its state, and posts the result to Servant_apply. Progress goes to the handler as messages with
 * what 501 and a value from 5 to 95 in arg1. The final message uses the caller's what, with arg1 0
 * on success, and on success the returned servant_id is written into the shared servantInfo.
 */
package app.form.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettledServantInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.JsonBeanUtil;
import app.api.ApiUrls;
import app.image.FileUploadHelper;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.text.TextHelper;
import app.ui2.NoOpCallbacks;
import app.ui2.SelectCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServantApplySubmitter  extends Thread {
    /**
     * Number of local images the first pass expects to upload; the progress formula divides by it.
     */
    int imageCount = 0;
    /**
     * Uploads started so far. It is incremented before each upload, so the callback sees the
     * 1-based index of the file in progress.
     */
    int uploadedCount = 0;
    SettledServantInfo servantInfo;
    ArrayList items;
    Handler handler;
    int what;

    public ServantApplySubmitter(SettledServantInfo servantInfo, ArrayList items,  Handler handler, int what) {
        this.servantInfo = servantInfo;
        this.items = items;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        // One result message reused for every outcome. arg1 stays 1 unless the server answers, and
        // obj holds either a local error text or the server's msg.
        Message msg = this.handler.obtainMessage(this.what, 1, 1);

        params.putString("id", FormatUtils.nullToEmpty(servantInfo.servant_id));
        final ArrayList<BaseTypeInforBean> types = new ArrayList<>();
        // Works on a copy of the list, so the clear at the end leaves the caller's items intact.
        types.addAll(items);

        // 先校验本地图片是否存在，并统计需上传的图片数量
        for (int i = 0,size = types.size(); i < size; i++) {
            int type = types.get(i).getState();
            // These skip rules match the upload pass, so imageCount counts the same images that
            // pass uploads.
            if (type == 32 || types.get(i).hide_set || types.get(i).getType_key().equals("")) {
                continue;
            } else if (type == 104) {
                int maintilsize = types.get(i).getImgs().size();
                for (int j = 0; j < maintilsize; j++) {
                    String src = types.get(i).getImgs().get(j);
                    // A non-empty path that does not start with http is treated as a local file. A
                    // check result of 0 aborts the whole submit with that path in obj.
                    if (src.length() > 0 && src.indexOf("http") != 0) {
                        if (MediaFileUtils.checkImageValid(src) == 0) {
                            msg.obj = "Picture " + types.get(i).getImgs().get(j) + " is not exist!";
                            this.handler.sendMessage(msg);
                            return;
                        }
                        if (src.indexOf("http") == -1 || MediaFileUtils.checkImageValid(src) == 1) {
                            imageCount++;
                        }
                    }
                }
            }
        }

        // 通知进度 5
        handler.sendMessage(handler.obtainMessage(501, 5, 1));

        // 根据已上传图片数量计算上传进度
        SelectCallback okCallback = new SelectCallback() {
            @Override
            public void onTextSelected(String selected) {
                NoOpCallbacks.notifyText(this, selected);
            }

            @Override
            public void onIndexSelected(int selected) {
                // Example with 4 images, where the second upload (uploadedCount 2) reports 50:
                // 100/4 + 50/4 = 25 + 12 = 37, scaled to 37*9/10 = 33 and sent as 38. Values up to
                // 5 are not scaled.
                int count = (uploadedCount -1) * 100/ imageCount + selected / imageCount;
                // 上传图片占用总进度的90%加5
                count = count > 5 ? count * 9 / 10 : count;
                handler.sendMessage(handler.obtainMessage(501, 5 + count, 1));
            }

            @Override
            public void onPairSelected(String selected, String eventId) {
                NoOpCallbacks.notifyTextPair(this, selected, eventId);
            }

            @Override
            public void onSelected(int selected, String additionalText) {
                NoOpCallbacks.notifyIndexText(this, selected, additionalText);
            }
        };

        // 上传图片，并生成接口所需字符串
        for (int i = 0, size = types.size(); i < size; i++) {
            int type = types.get(i).getState();
            if (type == 32 || types.get(i).hide_set) {
                continue;
            }
            String key = types.get(i).getType_key();
            if (key.equals("")) {
                continue;
            }

            if (type == 104){ //多图
                StringBuffer sb = new StringBuffer();
                int maintilsize = types.get(i).getImgs().size();
                for (int j = 0; j < maintilsize; j++) {
                    String src = types.get(i).getImgs().get(j);
                    if (src.length() == 0) {
                        continue;
                    }
                    if (src.indexOf("http") != 0) {
                        if (MediaFileUtils.checkImageValid(src) == 0) {
                            msg.obj = "Picture " + types.get(i).getImgs().get(j) + " is not exist!";
                            this.handler.sendMessage(msg);
                            return;
                        }
                        if (src.indexOf("http") == -1 || MediaFileUtils.checkImageValid(src) == 1) {
                            // Upload category code chosen by field key, 72 by default; the last
                            // argument of the upload call is fixed at 252.
                            String type_face = "72";
                            if (key.equals("head_pic")) {
                                type_face = "83";
                            } else if (key.equals("certificate_img")) {
                                type_face = "70";
                            }
                            uploadedCount++;
                            // src becomes the uploaded file's remote path; an empty result aborts
                            // below with link_commit_fail.
                            src = FileUploadHelper.uploadFileWithListener(src, type_face, "252", okCallback);
                        }
                        if (FormatUtils.nullToEmpty(src).length() == 0) {
                            msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail);
                            this.handler.sendMessage(msg);
                            return;
                        }
                    }
                    // Paths are joined with commas, e.g. a,b,c, with remote ones kept unchanged;
                    // empty entries were already skipped.
                    if(sb.length()>0){
                        sb.append(",");
                    }
                    sb.append(src);
                }
                params.putString(key, sb.toString());
            }else if(type == 101 || type == 102 || type == 103){
                // An id of -100 is left out of the request. State 103 also sends its second id
                // under type_key2 when that id is present.
                if(types.get(i).getType_id() !=-100){
                    params.putInt(key, types.get(i).getType_id());
                }
                if (type == 103 && types.get(i).type_id2 != null) {
                    params.putString(types.get(i).type_key2, types.get(i).type_id2);
                }
            }
            else if (type == 11) {
                params.putString(key,types.get(i).getImg());
            }
            // 日期
            else if (type == 28) {
                params.putString(types.get(i).getType_key(), types.get(i).min_date);
                // Only the start_date field also sends end_date, as an empty string when
                // date_end_none is 1 and as max_date otherwise.
                if (types.get(i).getType_key().equals("start_date")) {
                    params.putString("end_date",
                            types.get(i).date_end_none == 1 ? "" : types.get(i).max_date);
                }
            }
            else{
                params.putString(key, types.get(i).getTitle());
                // When the displayed title contains * after its first character and equals the
                // masked form of img, img is also put under the same key, after the title.
                if(types.get(i).getImg().length()>0 && types.get(i).getTitle().indexOf("*")>0 && types.get(i).getTitle().equals(TextHelper.maskText(types.get(i).getImg()))) params.putString(types.get(i).getType_key(), types.get(i).getImg());
            }
        }

        types.clear();

        // 所有图片已上传，快速完成进度条
        handler.sendMessage(handler.obtainMessage(501, 5 + 90,  1));

        JSONObject jo = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_apply"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jo != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jo, "error", 1);
            msg.arg2 = 1;
            msg.obj = JsonBeanUtil.getString(jo, "msg");
            if (msg.arg1 == 0) {
                // Written into the shared servantInfo before the message is sent, so the handler
                // can read the new id.
                this.servantInfo.servant_id = JsonBeanUtil.getString(jo, "servant_id");
            }
        }
        this.handler.sendMessage(msg);
    }
}
