/*
 * Submits a club binding's form items under control value 3 for the binding named by invite_id,
 * uploading image items first. The server's error code and message are reported to a Handler. The
 * item loop matches the join application's except that it has no state 6 case, so numeric-type
 * items are sent by their title like any other. arg1 stays 1 on a missing reply or an aborted
 * upload.
 */
package app.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.club.bean.MemberJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.image.FileUploadHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClubMemberControlThread extends Thread{

	MemberJoinClubInfo clubInfo;
	Handler handler;
	int what;

	public ClubMemberControlThread(MemberJoinClubInfo clubInfo, Handler handler, int what){
		this.clubInfo = clubInfo;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams params = new SecureRequestParams();
		params.putString("invite_id", clubInfo.invite_id);
		params.putInt("control", 3);
		for (BaseTypeInforBean item : clubInfo.array){
			// Items with state 0 or without a type key are left out.
			if (item.state == 0 || item.getType_key().length() == 0){
				continue;
			}

			switch (item.state){
				case 104:
					StringBuffer result = new StringBuffer();
					ArrayList<String> imgs = item.getImgs();
					for (int i = 0; i < imgs.size(); i++){
						// Uploads that return null are skipped; successful results are joined with
						// commas.
						String img = FileUploadHelper.uploadFile(imgs.get(i), "214", "252");
						if (img != null){
							if (result.length() > 0){
								result.append(",");
							}
							result.append(FormatUtils.nullToEmpty(img));
						}
					}
					params.putString(item.getType_key(), result.toString());
					// An image item with no successful upload stops the whole request and sends
					// the failure message at once.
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
		JSONObject obj = ApiRequester.requestJson(ApiUrls.getClubUrl("member_band_club_control"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (obj == null){
		}else{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
			msg.obj = JsonBeanUtil.getString(obj, "msg");
		}

		handler.sendMessage(msg);
	}
}
