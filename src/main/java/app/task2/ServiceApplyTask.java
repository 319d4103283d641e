/*
 * Sends one of two order actions to the game API on a worker thread and reports the outcome to a
 * non-null Handler. Type 1 calls commit_apply_game; any other type calls Revoke_service_entered.
 * Both send only the order number with the login credentials.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

/**
 *1 处理未验证通过的进场申请（需要游戏命令）  2 处理正常进场订单的退场(不需要传游戏命令）
 * */
public class ServiceApplyTask extends Thread {
    int what;
    String orderNum;
    private Handler handler;
    int type;

    public ServiceApplyTask(String orderNum, int type,Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.orderNum = orderNum;
        this.type=type;
    }

    @Override
    public void run() {
        String msg_sever_outtime = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
        // Starts as a failure (arg1 1) with the timeout text as obj, so a null reply still reaches
        // the Handler; arg2 carries type back.
        Message msg = handler.obtainMessage(what, 1, type,msg_sever_outtime);
        SecureRequestParams param=new SecureRequestParams();
        String s="";
        if(type==1) {//处理未验证通过的进场申请（要跟游戏有关系）
            s="commit_apply_game";
            param.putString("order_num",orderNum);
        }else{//处理正常进场订单的退场(不需要传游戏命令）
            s="Revoke_service_entered";
            param.putString("order_num",orderNum);
        }
        JSONObject jRet = ApiRequester.requestJson(ApiUrls.getGameUrl(s), param.withCredentials(AppState.loginSignId,AppState.loginSignKey));
        if (jRet != null) {
            // On a reply, arg1 is its error (1 when absent) and obj is the server's msg, which
            // replaces the timeout text.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jRet, "error",1);
           msg.obj= JsonBeanUtil.getString(jRet,"msg");
        }
        handler.sendMessage(msg);
    }
}
