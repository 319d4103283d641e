/*
 * Loads the security question list for an account in one of two ways: synchronously through the
 * static fetchList, or on a background thread through run. Both call the same endpoint with
 * gf_account. fetchList returns the list of strings, or null. run posts one Message whose arg1 is
 * the error code and whose obj is the list on success or the server text otherwise.
 */
package account;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class QcListTask extends Thread {
	private Handler handler;
	private int what;
	private String account;

	public QcListTask(String welteTec, Handler handler, int what) {
		this.account = welteTec;
		this.handler = handler;
		this.what = what;
	}

    /**
     * Performs the request on the calling thread and blocks until it finishes. Returns null when
     * there is no reply or error is not 0, and an empty list when datas has no entries.
     */
    public static ArrayList fetchList(String welteTec){
        SecureRequestParams params = new SecureRequestParams();
        String url = ApiUrls.getUserUrl("User_qc");
        params.putString("gf_account", welteTec);

        JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // datas is created only inside the success branch, which is what lets null signal failure.
        ArrayList datas = null;
        if (json!=null){
            int error = JsonBeanUtil.getIntOrDefault(json,"error",1);
            if (error == 0){
                JSONArray jsonArray = JsonBeanUtil.getJsonArray(json,"datas");
				int len = jsonArray.length();
				datas = new ArrayList();
                for (int i = 0;i<len;i++ ){
                	String qc = JsonBeanUtil.getStringAt(jsonArray,i);
                    datas.add(qc);
                }
            }
        }
        return datas;
    }

	public void run(){
		Message msg = handler.obtainMessage(what, 1,1);

		SecureRequestParams params = new SecureRequestParams();
		String url = ApiUrls.getUserUrl("User_qc");
		params.putString("gf_account", account);

		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json!=null){
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json,"error",1);
			msg.obj = JsonBeanUtil.getString(json,"msg");
			// On success obj switches from the message text to an ArrayList of String. The
			// receiver must check arg1 before casting obj.
			if (msg.arg1 == 0){
				JSONArray jsonArray = JsonBeanUtil.getJsonArray(json,"datas");
				ArrayList<String> datas = new ArrayList<>();
				for (int i = 0 , len = jsonArray.length();i<len;i++ ){
					String qc = JsonBeanUtil.getStringAt(jsonArray,i);
					datas.add(qc);
				}
				msg.obj = datas;
			}
		}
		handler.sendMessage(msg);
	}

}
