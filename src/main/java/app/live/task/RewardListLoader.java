/*
 * Loads one page of the user's reward records into a shared RewardInfo on a background thread. On
 * the first load it also loads the menu of interaction types. Items are appended to
 * rewardInfo.datas, and each picture is prefetched. The menu fills type_datas and type_str and
 * selects the entry whose id matches interact_type. One message reports the error code in arg1,
 * the server text in obj and the requested page in arg2.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.ImageCache;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.live.bean.RewardBean;
import cn.pelranor.zsyl.qmdd.live.bean.RewardInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardListLoader extends Thread
{
	private Handler handler;
	int what;
	RewardInfo rewardInfo;

	public RewardListLoader(RewardInfo item, Handler mhander, int iWhat)
	{
		handler = mhander;
		what = iWhat;
		rewardInfo = item;
	}

	public void run()
	{
		Message msg = handler.obtainMessage(what, 1, rewardInfo.page);

		SecureRequestParams param = new SecureRequestParams();
		// A null date is sent as an empty string.
		param.putString("date", FormatUtils.nullToEmpty(rewardInfo.date));
		param.putString("interact_type", rewardInfo.interact_type);
		param.putString("live_program_id", rewardInfo.live_program_id);
		param.putInt("page", rewardInfo.page);
		param.putInt("per_page", rewardInfo.per_page);
		// get_menu is 1 only while no menu is held, so the menu is requested just once; the same
		// size check below decides whether to parse it.
		param.putInt("get_menu", rewardInfo.type_datas.size() == 0? 1: 0);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("my_reward_list"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			// total is stored whenever a response arrives, even with a non-zero error.
			rewardInfo.total = JsonBeanUtil.getInt(json, "count");
			
			if (msg.arg1 == 0)
			{
				JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");

				int len = datas.length();
				for (int i = 0; i < len; i++)
				{
					JSONObject node = JsonBeanUtil.getJsonObjectAt(datas, i);
					RewardBean item = new RewardBean();
					JsonBeanUtil.populateFromJsonObject(node, item);
					// Starts loading each picture while still on the worker thread.
					ImageCache.prefetch(item.reward_pic);
					rewardInfo.datas.add(item);
				}
				
				if (rewardInfo.type_datas.size() == 0)
				{
					JSONArray menu = JsonBeanUtil.getJsonArray(json, "type");
					len = menu.length();
					for (int i=0; i<len; i++)
					{
						JSONObject node = JsonBeanUtil.getJsonObjectAt(menu, i);
						SimpleBean item = new SimpleBean();
						JsonBeanUtil.populateFromJsonObject(node, item);
						rewardInfo.type_datas.add(item);
						rewardInfo.type_str.add(item.name);
						// interact_type must be non-null here. If no menu id matches, type and
						// type_pos keep their previous values; if several match, the last one
						// wins.
						if (rewardInfo.interact_type.equals(item.id))
						{
							rewardInfo.type = item;
							rewardInfo.type_pos = i;
						}
					}
				}
			}
		}
		handler.sendMessage(msg);
	}
}
