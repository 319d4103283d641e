/*
 * Answers a club invitation from a background thread by posting the student's filled-in form
 * fields, with control code 3, to the band-club control endpoint. run() walks the form items,
 * uploads any image fields first and joins their server names with commas, then posts everything
 * with the login credentials. Exactly one Handler message is sent on every path. Its arg1 is the
 * server error code, or stays 1 when an image field ends up empty or no response arrives.
 */
package app.club2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.club.bean.StudentJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClubInviteThread extends Thread {
    StudentJoinClubInfo clubInfo;
    Handler handler;
    int msgWhat;

    public ClubInviteThread(StudentJoinClubInfo clubInfo, Handler handler, int msgWhat) {
        this.clubInfo = clubInfo;
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(msgWhat,1,1);
        SecureRequestParams sparams = new SecureRequestParams();
        sparams.putString("invite_id", clubInfo.invite_id);
        // control is fixed at 3 here, unlike BandControlThread, which takes the code as an
        // argument.
        sparams.putInt("control",3);

        for (BaseTypeInforBean bean : clubInfo.array) {
            // Items with state 0 or an empty key are skipped and never sent.
            if (bean.state == 0 || bean.getType_key().length() == 0) continue;

            // State 104 marks an image field: each image is uploaded and the returned server names
            // are joined, e.g. three uploads with the second failing give "a,c".
            if (bean.state == 104) {

                StringBuffer sb = new StringBuffer();

                ArrayList<String> imgData = bean.getImgs();
                for (int i = 0; i < imgData.size(); i++) {

                    String serName = FileUploadHelper.uploadFile(imgData.get(i), "214", "252");
                    if (serName == null) {
                        continue;
                    }

                    if (sb.length() > 0) {
                        sb.append(",");
                    }

                    sb.append(FormatUtils.nullToEmpty(serName));
                }

                sparams.putString(bean.getType_key(), sb.toString());
                // 图片全部上传失败时放弃提交
                if (sb.length() == 0) {
                    // Returning here skips the request entirely; arg1 is still 1 and obj is unset,
                    // so the handler sees a failure with no server text.
                    handler.sendMessage(msg);
                    return;
                }
            } else {
                // Every other field sends its title text as the value.
                sparams.putString(bean.type_key, bean.title);
            }
        }

        JSONObject jobj = ApiRequester.requestJson(ApiUrls.getClubUrl("Student_band_club_control"), sparams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // Response
        if (jobj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jobj,"error",1);
            msg.obj = JsonBeanUtil.getString(jobj,"msg" );
        }

        handler.sendMessage(msg);
    }
}
