/*
 * Applies to join a club from a background thread, sending the club id and each filled-in form
 * field to the join endpoint with the login credentials. Fields are encoded by state: 6 sends the
 * chosen type id, 104 uploads images and sends their comma-joined server names, and any other
 * state sends the title. A Handler message follows every path. On error 0, its data Bundle carries
 * the invite_id returned by the server.
 */
package app.club2;

import android.os.Bundle;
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

/*加入社团*/
public class JoinClubThread extends Thread {
    StudentJoinClubInfo clubInfo;

    Handler handler;
    int msgWhat;

    public JoinClubThread(StudentJoinClubInfo clubInfo, Handler handler, int msgWhat) {
        this.clubInfo = clubInfo;
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(msgWhat,1,1);
        SecureRequestParams sparams = new SecureRequestParams();
        sparams.putString("club_id", clubInfo.club_id);
        for (BaseTypeInforBean bean : clubInfo.array) {
            // Items with state 0 or no key are left out of the request.
            if (bean.state == 0 || bean.getType_key().length() == 0) continue;

            if (bean.state == 6) {
                // State 6 items send the numeric type_id under their key rather than any text.
                sparams.putInt(bean.getType_key(), bean.type_id);
            } else {
                if (bean.state == 104) {

                    StringBuffer sb = new StringBuffer();

                    ArrayList<String> imgData = bean.getImgs();
                    for (int i = 0; i < imgData.size(); i++) {

                        // Each upload runs synchronously on this thread; a null name means that
                        // image failed, so it is dropped while the others are still joined.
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
                        // Any image field with no successful upload aborts the whole application,
                        // and so does an empty image list; arg1 stays 1 and no request is made.
                        handler.sendMessage(msg);
                        return;
                    }
                } else {
                    sparams.putString(bean.type_key, bean.title);
                }
            }
        }

        JSONObject jobj = ApiRequester.requestJson(ApiUrls.getClubUrl("Apply_join_club_student"), sparams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jobj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jobj,"error" ,1);
            msg.obj = JsonBeanUtil.getString(jobj,"msg" );
            // invite_id is attached only on error 0, so a failure leaves the message data empty.
            if(msg.arg1 == 0){
                Bundle bundle = new Bundle();
                bundle.putString("invite_id", JsonBeanUtil.getString(jobj,"invite_id" ));
                msg.setData(bundle);
            }
        }
        handler.sendMessage(msg);
    }
}
