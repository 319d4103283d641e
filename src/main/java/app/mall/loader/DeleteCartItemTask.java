/*
 * Deletes one cart entry by its car_id on a worker thread and tells the handler the result.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class DeleteCartItemTask extends Thread
{
	String carId;
	int position;

	Handler handler;
	int what;

	public DeleteCartItemTask(String carId, int position, Handler handler, int what)
	{
		this.carId = carId;
		this.position = position;

		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run()
	{
		// arg2 carries the list position passed in, so the handler can match the reply to its row.
		// arg1 1 and the timeout string stand until a JSON reply replaces them.
		Message msg = handler.obtainMessage(what, 1, position, QmddApplication.context.getString(R.string.link_outtime2));

		SecureRequestParams params = new SecureRequestParams();
		params.putString("car_id", carId);
		JSONObject jo = ApiRequester.requestJson(ApiUrls.getMallUrl("Del_shopping_car"),
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if(jo != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(jo, "error", 1);
			msg.obj = JsonBeanUtil.getString(jo, "msg");
		}

		handler.sendMessage(msg);
	}

}
