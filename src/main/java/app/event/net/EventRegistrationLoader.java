/*
 * Fetches the current user's saved sign-up details and turns them into the display rows of a form.
 * BaseTypeUtil.buildItems pairs the show_data layout with the datas values, and an extra row is
 * appended. The ID card and phone rows are then filled, and their positions are recorded on the
 * shared EventEnterInfo so later code can find them.
 */
package app.event.net;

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
import cn.pelranor.zsyl.qmdd.event.bean.EventEnterInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动报名加载服务类
 *
 */
public class EventRegistrationLoader extends Thread {
	private Handler handler;
	int what;
	EventEnterInfo enterInfo;

	public EventRegistrationLoader(EventEnterInfo info,Handler handler,int state) {
		this.enterInfo=info;
		this.handler=handler;
		what=state;
	}

	@Override
	public void run() {
		JSONObject jsonObject=null,data=null;
        // arg1 1 and a string resource in obj are the defaults kept when the request returns null.
        Message msg=handler.obtainMessage(what,1,1, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime));
        SecureRequestParams params = new SecureRequestParams();
        // Only the login credentials are sent, with no activity id.
        jsonObject=ApiRequester.requestJson(ApiUrls.getActivityUrl("Get_activity_registration_datas"),params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
        if(jsonObject!=null){
            msg.arg1=JsonBeanUtil.getIntOrDefault(jsonObject,"error",1);
            msg.obj=JsonBeanUtil.getString(jsonObject,"msg");
        	if(msg.arg1==0){
        		ArrayList<BaseTypeInforBean> show=new ArrayList<BaseTypeInforBean>();
        		JSONArray showData = JsonBeanUtil.getJsonArray(jsonObject,"show_data");
                data = JsonBeanUtil.getJsonObject(jsonObject, "datas");
                show = BaseTypeUtil.buildItems(showData, data);
                // The extra row is added after buildItems, so it is always last and does not shift
                // the positions recorded for other rows.
                show.add(new BaseTypeInforBean(32, 0, QmddApplication.context.getString(R.string.agree_btn)));
                int pos=0;
        		for(BaseTypeInforBean bean:show){
					// The title gets the value under the key itself, while img gets the value
					// under key+"_nohide"; the latter is what is kept on enterInfo.
					if (bean.getType_key().equals("registration_id_card")){
						bean.setTitle(JsonBeanUtil.getString(data,bean.getType_key()));
						bean.setImg(JsonBeanUtil.getString(data,bean.getType_key()+"_nohide"));
        				enterInfo.idcard_pos=pos;
						enterInfo.registration_id_card = bean.getImg();
					}
					if (bean.getType_key().equals("registration_phone")){
						bean.setTitle(JsonBeanUtil.getString(data,bean.getType_key()));
						bean.setImg(JsonBeanUtil.getString(data,bean.getType_key()+"_nohide"));
        				enterInfo.phone_pos=pos;
        				enterInfo.phone = bean.getImg();
					}
					// pos counts every row, so idcard_pos and phone_pos are indexes into
					// show_data.
					++pos;
        			String text=bean.getType_title();
        			if(text.length()==2&&(bean.getType_key().equals("real_name")||bean.getType_key().equals("sex"))) bean.setType_title(new StringBuffer().append(text.substring(0,1)).append("　").append("　").append(text.substring(1)).toString());
        		}
				enterInfo.show_data=show;
        	}
        }
        handler.sendMessage(msg);
	}
}
