/*
 * Submits a game registration on a background thread after local checks, uploading a team logo
 * first when one has been picked. A null info sends an immediate failure message with no text. A
 * team entry that lacks a name or a logo sends a failure with the matching prompt and does not
 * call the server. On success, the returned order numbers are written back to the shared
 * GameProjectEnterInfo.
 */
package app.game3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameProjectEnterInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameEnterTask extends Thread{
	Context context;
	private Handler handler;
	int what;
	GameProjectEnterInfo info;
	ArrayList friends;
	public GameEnterTask(Context _context, GameProjectEnterInfo _info,ArrayList _friends,Handler _handler, int what) {
		handler=_handler;
		this.what=what;
		context = _context;
		info=_info;
		friends = _friends;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		if(info==null){
			handler.sendMessage(msg);
			return;
		}
		String error = DateTimeUtils.getCurrentContext().getString(R.string.registration_failure);
		msg = handler.obtainMessage(what, 1, 1, error);
		int bid = info.game_player_team;
		int fsize = friends.size();
		// The name and logo checks apply only when team_member exceeds 1 and game_player_team
		// equals 666.
		if(info.team_member >1 && bid == 666){
			if(info.team_name.equals("")){
				msg.obj  = context.getString(R.string.game_enter_team_name_null);
				handler.sendMessage(msg);
				return;
			}
			if(info.pics.size() == 0){
				msg.obj  = context.getString(R.string.game_enter_team_logo_null);
				handler.sendMessage(msg);
				return;
			}
		}
		SecureRequestParams params = new SecureRequestParams();
		params.putString("participants", info.company_name);
		params.putString("coach_name", info.coach_name);
		params.putString("coach_phone", info.coach_phone);
		params.putString("tour_leader_name", info.tour_leader_name);
		params.putString("tour_leader_phone", info.tour_leader_phone);
		params.putString("team_name", info.team_name);
		params.putString("team_sname", info.team_sname);
		// Only the first picture is uploaded, and the value returned by the upload is sent as
		// team_logo; with no picture, an empty string is sent.
		String ids = info.pics.size()>0?FileUploadHelper.uploadFile(info.pics.get(0), "91", "252"):"";
		params.putString("team_logo", ids);
		params.putString("team_doctor_name", info.team_doctor_name);
		params.putString("team_doctor_phone", info.team_doctor_phone);
		StringBuffer buf = new StringBuffer();
		// Member ids are joined with commas in list order. For example, ids 5, 9 and 12 give
		// "5,9,12", and an empty list gives an empty string.
		for(int i=0;i<fsize;i++){
			if(i>0)buf.append(",");
			FriendListInfo friend = (FriendListInfo) friends.get(i);
			buf.append(friend.getGF_ID());
		}
		params.putString("sign_member", buf.toString());
		params.putString("game_id", info.game_id);
		params.putString("game_data_id", info.game_data_id);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("apply_join_game"),  params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if(msg.arg1==0){
				// order_num is read from the car_order_num key.
				info.order_num = JsonBeanUtil.getString(json, "car_order_num");
				info.pay_order_num = JsonBeanUtil.getString(json, "pay_order_num");
			}
		}
		handler.sendMessage(msg);		
	}
}
