/*
 * Runs one insurance API call on a background thread, chosen by mode, and passes the Handler and
 * msgWhat through so the API can report back. The int constructor takes mode directly (0 delete, 1
 * cancel relation, 2 restore relation). The String constructor forces mode 3, which sends the
 * policy along with the extra value.
 */
package app.insurance;

import android.os.Handler;

import app.api.InsuranceApi;

public class InsuranceTask extends Thread {
    String url;
    String extra;
    int mode;
    int msgWhat;
    private Handler handler;

    public InsuranceTask(String url,int mode, Handler handler,int msgWhat) {
        this.handler = handler;
        this.url = url;
        this.mode = mode;
        this.msgWhat = msgWhat;
    }
    public InsuranceTask(String url,String extra, Handler handler,int msgWhat) {
        this.handler = handler;
        this.url = url;
        this.mode = 3;
        this.extra = extra;
        this.msgWhat = msgWhat;
    }
    @Override
    public void run() {
        // Each mode is checked on its own; a mode outside 0 to 3 makes run() do nothing, and no
        // message is sent from here.
        if(mode==0){
            /*删除保单*/
            InsuranceApi.deleteInsurance(url,handler,msgWhat);
        }
        if(mode==1){
            /*保单解除关联*/
            InsuranceApi.cancelRelateInsurance(url,handler,msgWhat);
        }
        if(mode==2){
            /*恢复关联保单*/
            InsuranceApi.relateInsurance(url,handler,msgWhat);
        }
        if(mode==3){
            /*发送保单*/
            InsuranceApi.sendInsuranceToFriend(url,extra,"",handler,msgWhat);
        }
    }

}
