/*
 * Fetches the detail of one band-club record on a background thread and reports to a Handler when
 * done. run() posts the club id with the login credentials and copies the returned "datas" object
 * into the same bean it was given. If that object's "control" object has entries, they are stored
 * on the bean as a map. The message's arg1 carries the error code.
 */
package app.club2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.dalrizo.student.bean.StudentBandClubStateBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class BandClubDetailThread extends Thread {
    private StudentBandClubStateBean stateBean;
    Handler handler;
    int msgWhat;

    public BandClubDetailThread(StudentBandClubStateBean stateBean, Handler handler, int msgWhat) {
        this.stateBean = stateBean;
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        String id=stateBean.id;
        // arg1 starts at 1 so a missing response is reported as a failure; arg2 is always 1 here.
        Message msg = handler.obtainMessage(msgWhat,1,1);
        SecureRequestParams sparams = new SecureRequestParams();
        sparams.putString("id",id );

        JSONObject jobj = ApiRequester.requestJson(ApiUrls.getV3ClubStudentUrl("Band_club_detail"), sparams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // Response
        if (jobj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jobj,"error",1);
            JSONObject jDetail = JsonBeanUtil.getJsonObject(jobj,"datas" );
            if(msg.arg1 == 0 && jDetail != null){
                // The result is written into the caller's bean in place, so the receiver reads it
                // from that object, not from msg.obj.
                JsonBeanUtil.populateFromJsonObject(jDetail,stateBean);
                JSONObject jDetailControl = JsonBeanUtil.getJsonObject(jDetail,"control" );
                if(jDetailControl.length() > 0){
                    stateBean.control = JsonBeanUtil.jsonObjectToMap(jDetailControl);
                }

            }
        }
        // The message is sent on every path, including a null response, so each run produces
        // exactly one reply.
        handler.sendMessage(msg);
    }
}
