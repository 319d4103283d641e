/*
 * Sends the pending profile edits held in userInfo.change to the server. On success it copies them
 * into the bean's fields and the local chat database, then notifies a Handler. Every key in change
 * becomes a request parameter, and the keys also choose the endpoint: change_icon for gf_icon,
 * change_gfname for gf_name, and change_gfinfor otherwise. apiName is reassigned as keys are
 * visited, so if both gf_icon and gf_name are present, the endpoint depends on the map's iteration
 * order. An icon is uploaded before the request is sent.
 */
package app.crowd.sync;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.bean.MyInformationBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileUpdateThread extends Thread {
    private Handler handler;
    MyInformationBean userInfo;
    int messageWhat;

    public ProfileUpdateThread(MyInformationBean myInformationBean, Handler handler, int messageWhat) {
        this.userInfo = myInformationBean;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void run() {
        String uploadFileWithFlag;
        ArrayList splitToList;
        // arg1 starts at 1, so any early exit or null response reports failure.
        Message obtainMessage = this.handler.obtainMessage(this.messageWhat, 1, 1);
        SecureRequestParams httpSendMsg = new SecureRequestParams();
        String apiName = "change_gfinfor";
        for (String list : this.userInfo.change.keySet()) {
            if (list.equals("gf_icon")) {
                // The icon is uploaded first; the upload result must split into exactly two parts
                uploadFileWithFlag = FileUploadHelper.uploadFileWithFlag((String) this.userInfo.change.get(list), "60", "252", false);
                splitToList = TextHelper.splitToList(uploadFileWithFlag, ",", true);
                // If the upload yields an empty result or anything other than two comma-separated
                // parts, the failure is sent at once. No request is made and the bean is left
                // unchanged.
                if (uploadFileWithFlag.length() == 0 || splitToList.size() != 2) {
                    this.handler.sendMessage(obtainMessage);
                    return;
                }
                // The local path in change is replaced by the first uploaded part, so on success
                // gf_icon stores that value rather than the file path.
                this.userInfo.change.put(list, (String) splitToList.get(0));
                httpSendMsg.putString(list, (String) splitToList.get(0));
                apiName = "change_icon";
            } else {
                if (list.equals("gf_name")) {
                    apiName = "change_gfname";
                }
                httpSendMsg.putString(list, (String) this.userInfo.change.get(list));
            }
        }
        JSONObject request = ApiRequester.requestJson(ApiUrls.getGfimUrl(apiName),
                httpSendMsg.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (request != null) {
            obtainMessage.arg1 = JsonBeanUtil.getIntOrDefault(request, "error", 1);
            obtainMessage.obj = JsonBeanUtil.getString(request, "msg");
            // The edits are applied locally only when the server returns error 0.
            if (obtainMessage.arg1 == 0) {
                // Keys other than the eight handled below are sent to the server but not copied
                // back into the bean.
                for (String list : this.userInfo.change.keySet()) {
                    if (list.equals("gf_icon")) {
                        MyInformationBean myInformationBean = this.userInfo;
                        myInformationBean.gf_icon = (String) myInformationBean.change.get(list);
                    }
                    if (list.equals("gf_name")) {
                        MyInformationBean myInformationBean = this.userInfo;
                        myInformationBean.gf_name = (String) myInformationBean.change.get(list);
                    }
                    if (list.equals("country")) {
                        MyInformationBean myInformationBean = this.userInfo;
                        myInformationBean.country = (String) myInformationBean.change.get(list);
                    }
                    if (list.equals("province")) {
                        MyInformationBean myInformationBean = this.userInfo;
                        myInformationBean.province = (String) myInformationBean.change.get(list);
                    }
                    if (list.equals("city")) {
                        MyInformationBean myInformationBean = this.userInfo;
                        myInformationBean.city = (String) myInformationBean.change.get(list);
                    }
                    if (list.equals("area")) {
                        MyInformationBean myInformationBean = this.userInfo;
                        myInformationBean.area = (String) myInformationBean.change.get(list);
                    }
                    if (list.equals("grqm")) {
                        MyInformationBean myInformationBean = this.userInfo;
                        myInformationBean.grqm = (String) myInformationBean.change.get(list);
                    }
                    if (list.equals("interest")) {
                        MyInformationBean myInformationBean = this.userInfo;
                        myInformationBean.interest = (String) myInformationBean.change.get(list);
                        // setInterest is called after interest is assigned, so it works from the
                        // new value.
                        this.userInfo.setInterest();
                    }
                }
                // Writes the bean's current name, icon and signature, including any that were not
                // part of this edit.
                ChatDao.updateUserProfile(AppState.userId, this.userInfo.gf_name, this.userInfo.gf_icon, this.userInfo.grqm);
            }
        }
        // Reached on success, on server error and on a null response; arg1 tells them apart.
        this.handler.sendMessage(obtainMessage);
    }
}
