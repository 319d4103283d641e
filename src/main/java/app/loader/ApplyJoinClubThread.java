/*
 * Builds a club membership application from the form items in a MemberJoinClubInfo and posts it,
 * with the logged-in credentials, to the club endpoint on a background thread. Image items are
 * uploaded first. The outcome goes to a Handler: the message starts with arg1 = 1 (failure), and
 * arg1 is then replaced by the server's error code. On success (0) the returned invite_id is
 * placed in the message's data Bundle.
 */
package app.loader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.club.bean.MemberJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONObject;

public class ApplyJoinClubThread extends Thread{

	MemberJoinClubInfo clubInfo;
	Handler handler;
	int what;

	public ApplyJoinClubThread(MemberJoinClubInfo clubInfo, Handler handler, int what){
		this.clubInfo = clubInfo;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		// arg1 starts at 1, so a missing reply or an aborted upload reaches the handler as a
		// failure; arg2 is fixed at 1.
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams params = new SecureRequestParams();
		params.putString("club_id", clubInfo.club_id);
		for (BaseTypeInforBean item : clubInfo.array){
			// Items with state 0 or an empty type key are not sent.
			if (item.state == 0 || item.getType_key().length() == 0){
				continue;
			}

			switch (item.state){
				case 6:
					// State 6 items send their numeric type_id instead of the title text.
					params.putInt(item.getType_key(), item.type_id);
					break;
				case 104:
					StringBuffer result = new StringBuffer();
					ArrayList<String> imgs = item.getImgs();
					for (int i = 0; i < imgs.size(); i++){
						// Each local image path is uploaded, and uploads that return null are
						// dropped. The remaining results are joined with commas, so two successes
						// give "a,b".
						String img = FileUploadHelper.uploadFile(imgs.get(i), "214", "252");
						if (img != null){
							if (result.length() > 0){
								result.append(",");
							}
							result.append(FormatUtils.nullToEmpty(img));
						}
					}
					params.putString(item.getType_key(), result.toString());
					// If no image of this item uploaded, the request is never sent and the handler
					// gets the failure message.
					if (result.length() == 0){
						handler.sendMessage(msg);
						return;
					}
					break;
				default:
					params.putString(item.type_key, item.title);
					break;
			}

		}
		JSONObject obj = ApiRequester.requestJson(ApiUrls.getClubUrl("Apply_join_club_member"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (obj == null){
		}else{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
			msg.obj = JsonBeanUtil.getString(obj, "msg");
			if (msg.arg1 == 0){
				Bundle data = new Bundle();
				data.putString("invite_id", JsonBeanUtil.getString(obj, "invite_id"));
				msg.setData(data);
			}
		}

		handler.sendMessage(msg);
	}
}
