/*
 * Sends user feedback on a background thread. Each picture path is uploaded first, and the
 * returned addresses are joined with commas. The phone, text and joined addresses then go to the
 * "feedback" endpoint with the login credentials. The outcome goes back as one Handler message
 * with the given what code.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONObject;

//提交反馈线程
public class FeedbackSubmitThread extends Thread  {
	ArrayList picPaths;
	String content;
	String phone;
	Handler handler;
	int what;
	
	public FeedbackSubmitThread(String content,String phone,ArrayList picPaths,Handler handler, int what)
	{
		this.handler = handler;
		this.what = what;
		this.content = content;
		this.phone = phone;
		this.picPaths = picPaths;
	}

	@Override
	public void run() {
		// Failure reply built in advance: arg1 1 and the timeout text stay unless a JSON response
		// arrives, so a null response still reports an error.
		Message msg = handler.obtainMessage(what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_timeout_recommit));
		SecureRequestParams params = new SecureRequestParams();
		params.putString("phone", phone);
		params.putString("content", content);
		
		// Stays null until the first upload returns an address, and later ones are appended after
		// a comma. For paths a, b, c where b's upload returns null, the value becomes "urlA,urlC".
		String reult = null;
		for(int i=0; i<picPaths.size(); i++)
		{
			// 上传成功的图片地址以逗号拼接
			String url = FileUploadHelper.uploadFile((String)picPaths.get(i),"97","252");
			if(url != null)
			{
				if(reult == null)
					reult = FormatUtils.nullToEmpty(url);
				else
					reult += "," + FormatUtils.nullToEmpty(url);
			}
		}
		params.putString("pic", FormatUtils.nullToEmpty(reult));
		JSONObject object = ApiRequester.requestJson(ApiUrls.getCommonUrl("feedback"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if(object!=null)
		{
			// arg1 becomes the server's error code, or 1 when the field is absent; arg2 stays 1.
			msg.arg1 = JsonBeanUtil.getIntOrDefault(object, "error", 1);
			msg.obj = JsonBeanUtil.getString(object, "msg");
		}
		handler.sendMessage(msg);
	}

}
