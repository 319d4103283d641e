/*
 * Refreshes a registration order's detail into the caller's MyGameDetailInfo and then notifies a
 * Handler. The reply's datas object is copied onto the bean, after which the thread restores the
 * order number, resets every action flag, switches flags back on from the comma-separated control
 * codes, and rebuilds the member list from sign_datas. The bean is mutated on this thread, so
 * reading it before the message arrives may see partial data.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.MyGameDetailInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGameDetailThread extends Thread {
	private Handler handler;
	int messageWhat;
	MyGameDetailInfo gameDetail;
	public MyGameDetailThread(MyGameDetailInfo gameDetail, Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
		this.gameDetail = gameDetail;
	}

	@Override
	public void run() {
		// Saved before populating because copying the reply can overwrite order_num; it is
		// restored afterwards so that later calls query the same order.
		String tempOrderNum = gameDetail.order_num;
		String HttpLinkErr = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
		// Defaults to failure with the timeout text for a null reply.
		Message msg = handler.obtainMessage(messageWhat, 1, 1, HttpLinkErr);
		JSONObject json = null;
        SecureRequestParams params = new SecureRequestParams();
		params.putString("order_num", gameDetail.order_num);
		json = ApiRequester.requestJson(ApiUrls.getGameUrl("user_game_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if (json != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if (msg.arg1 == 0)
			{

				JSONObject datas = JsonBeanUtil.getJsonObject(json, "datas");

				JsonBeanUtil.populateFromJsonObject(datas, gameDetail);
                gameDetail.order_num = tempOrderNum;
                // order_type is forced to 351 for every detail loaded here.
                gameDetail.order_type = 351;
                // All eight flags are cleared first, so an action not listed in control stays off
                // even if an earlier load enabled it.
                gameDetail.state_bean.cancel = 0;
                gameDetail.state_bean.commit = 0;
                gameDetail.state_bean.del = 0;
                gameDetail.state_bean.pay = 0;
                gameDetail.state_bean.back = 0;
                gameDetail.state_bean.back_detail = 0;
                gameDetail.state_bean.sign = 0;
                gameDetail.state_bean.order = 0;
                // control is a comma list of action codes; e.g. "1,4" turns on cancel and pay, and
                // codes outside 1 to 8 are ignored.
                ArrayList<String> control = TextHelper.splitToList(gameDetail.control, ",", true);
                int i, len = control.size();
                for(i = 0; i < len; i++)
                {
                    switch (FormatUtils.parseInt(control.get(i)))
                    {
                        case 1: //取消报名
                            gameDetail.state_bean.cancel = 1;
                            break;
                        case 2://修改报名数据
                            gameDetail.state_bean.commit = 1;
                            break;
                        case 3://删除订单
                            gameDetail.state_bean.del = 1;
                            break;
                        case 4://支付订单
                            gameDetail.state_bean.pay = 1;
                            break;
                        case 5://申请退款
                            gameDetail.state_bean.back = 1;
                            break;
                        case 6:
                            gameDetail.state_bean.back_detail = 1;
                            break;
                        case 7://签到
                            gameDetail.state_bean.sign = 1;
                            break;
                        case 8://下单
                            gameDetail.state_bean.order = 1;
                            break;
                    }
                }

                int ifadd_idpic = 0;//是否可以添加身份证照片
                // Only when the current user is the applicant and code 2 (edit) is present does
                // this become 1; the one value is applied to every member below.
                if(gameDetail.apply_gfid.equals(String.valueOf(AppState.userId)) && gameDetail.state_bean.commit == 1) ifadd_idpic = 1;
                //重新填充报名人员
                JSONArray array = JsonBeanUtil.getJsonArray(datas, "sign_datas");
                // The list is cleared and then refilled, so it holds only the members in this
                // reply.
                gameDetail.member.clear();
                int j, len2;
                JSONObject temp;
                FriendListInfo bean;
                for(j = 0, len2 = array.length(); j < len2; j++)
                {
                    temp = JsonBeanUtil.getJsonObjectAt(array, j);

                    bean = new FriendListInfo();
                    bean.setGF_ID(JsonBeanUtil.getInt(temp, "sign_gfid"));
                    bean.setGF_NAME(JsonBeanUtil.getString(temp, "sign_name"));
                    bean.setTX(JsonBeanUtil.getString(temp, "sign_gftx"));
                    bean.setZT(JsonBeanUtil.getInt(temp, "agree_state"));
                    bean.setGRQM(JsonBeanUtil.getString(temp, "agree_state_name"));
                    bean.setIfadd_idpic(ifadd_idpic);
                    bean.setInitial(JsonBeanUtil.getString(temp, "invite_id"));
                    // The applicant gets version 1 and, unless teamType() is 1, the applicant
                    // label as status text; for teamType 1 that text is blank.
                    bean.setVersion(bean.getGF_ID() == FormatUtils.parseInt(gameDetail.apply_gfid)?1:0);
                    if(bean.getVersion() == 1) bean.setGRQM(gameDetail.teamType() == 1?"":QmddApplication.context.getString(R.string.game_registration_infor_applyer));

                    gameDetail.member.add(bean);
                }
			}
		}
		
		handler.sendMessage(msg);
	}
}
