/*
 * Loads the registration form for a project and turns it into display items for a Handler. The
 * reply's show_data describes the fields and datas holds their values; BaseTypeUtil.buildItems
 * pairs them into BaseTypeInforBean items, and an agree button item is appended. On success obj is
 * that list, otherwise it is the server or timeout text.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.basetype.BaseTypeUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取报名数据
 */
public class GameRegistrationDataThread extends Thread {
    int projectId;
	private Handler handler;
	int messageWhat;
		
	public GameRegistrationDataThread(int projectId, Handler handler, int messageWhat) {
		this.projectId = projectId;
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	@Override
	public void run() {
		String HttpLinkErr = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
		// Starts as failure with the timeout text so a null reply is reported as such.
		Message msg = handler.obtainMessage(messageWhat, 1, 1, HttpLinkErr);
		JSONObject json = null;
        SecureRequestParams params = new SecureRequestParams();
		params.putInt("project_id", projectId);
		json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_registration_datas"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if (json != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if (msg.arg1 == 0)
			{
				ArrayList<BaseTypeInforBean> list = new ArrayList<BaseTypeInforBean>();

				JSONArray show_data = JsonBeanUtil.getJsonArray(json, "show_data");
				JSONObject value_data = JsonBeanUtil.getJsonObject(json, "datas");

				// The list built here is the one sent, and the agree button is added after it so
				// that it comes last.
				list = BaseTypeUtil.buildItems(show_data, value_data);

				//添加 同意按钮
				list.add(new BaseTypeInforBean(32, 0, QmddApplication.context.getString(R.string.agree_btn)));

				for(BaseTypeInforBean bean:list)
				{
					// For the id_card and registration_phone keys only, img gets the value stored
					// under the key plus _nohide, e.g. id_card reads id_card_nohide from datas.
					if(bean.getType_key().equals("id_card") || bean.getType_key().equals("registration_phone"))
					{
						bean.setImg(JsonBeanUtil.getString(value_data, bean.getType_key() + "_nohide"));
					}
				}

				// The msg text is replaced only on success.
				msg.obj = list;
			}
		}
		
		handler.sendMessage(msg);
	}
}
