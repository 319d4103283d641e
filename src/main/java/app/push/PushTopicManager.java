/*
 * Sends user and system topic subscriptions to whichever push client QmddApplication.push selects,
 * and turns push payload bundles into stored chat messages or opened screens. The shared static
 * flag enabled gates every subscription call, and PushInitializer clears it when a service is
 * unsupported. userTopic stays non-null from subscribeAll until unsubscribeAll, and it decides
 * whether subscribeAll does anything. handleIntentUri parses an intent URI and passes its extras
 * to showNotification, which decrypts and stores the message. openMessageView resolves the chat
 * partner and opens the matching screen.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.push.hms.HmsPushService;
import cn.pelranor.zsyl.qmdd.sj.GFNotifyMsg;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import app.api.ImServerApi;
import app.message.ImMessageCallback;
import app.text.FormatUtils;
import app.text.TextHelper;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推送主题订阅管理
 */
public abstract class PushTopicManager {
	/**
	 * Comma-separated system topics built by subscribeAll.
	 */
	static private String topicList;
	/**
	 * The alias set for the logged-in user; null means not yet subscribed.
	 */
	static private String userTopic;
	static private String topicPrefix="";

	/**
	 * Cleared by PushInitializer when the device push service is unsupported or disabled.
	 */
	public static boolean enabled=true;

	/**
	 * 订阅我的主题
	 */
	public static void subscribeAll(){
		if(!enabled) return;
		Context context = DateTimeUtils.getCurrentContext();
		// Once subscribed, only the resumePush call is repeated for push 2; topics are not subscribed
		// again until unsubscribeAll runs.
		if(userTopic!=null){
			if (QmddApplication.push==2) {
				MiPushClient.resumePush(context, null);
			}
			return;
		}

		// The five records are joined with no separator added, and the result is split on commas
		// into the topics to subscribe.
		topicList = AppState.queueRecord +AppState.pageRecord +AppState.loopRecord +AppState.groupRecord +AppState.prefixCRecord;
		topicPrefix = "";
		// With the empty prefix, user 42 gives the alias "42". Setting this here makes repeat
		// calls take the early return above.
		userTopic = topicPrefix + AppState.userId;

		if(QmddApplication.push==2) {
			MiPushClient.setAlias(context, userTopic, null);
		}

		final ArrayList<String> ruleList = TextHelper.splitToList(topicList, ",", true);
		for(String i : ruleList){
			subscribeTopic(topicPrefix+i);
		}
	}

	/**
	 * 订阅系统主题
	 */
	public static void subscribeTopic(String topic){
		if(!enabled) return;
		// The prefix is prepended here as well, so callers pass bare topic names.
		topic = topicPrefix + topic;
		Context context = DateTimeUtils.getCurrentContext();
		// Push 2 uses MiPushClient, 4 uses PushClient, 1 uses HmsPushService and 3 does nothing; 5, set for
		// Honor, has no case, so no topic is sent.
		switch (QmddApplication.push) {
			case 2:
				MiPushClient.subscribe(context, topic, null);
				break;
			case 4:
				PushClient.getInstance(context).setTopic(topic, null);
				break;
			case 1:
				HmsPushService.subscribeTopic(context, topic);
				break;
			case 3:
				break;
		}
	}

	/**
	 * 取消订阅系统主题
	 */
	public static void unsubscribeTopic(String topic){
		if(!enabled) return;
		topic = topicPrefix + topic;
		Context context = DateTimeUtils.getCurrentContext();
		// Same code-to-client mapping as subscribeTopic; codes 3 and 5 do nothing.
		switch (QmddApplication.push) {
			case 2:
				MiPushClient.unsubscribe(context,topic,null);
				break;
			case 4:
				PushClient.getInstance(context).delTopic(topic, null);
				break;
			case 1:
				HmsPushService.unsubscribeTopic(context, topic);
				break;
			case 3:
				break;
		}
	}

    /**
	 * 取消我的主题
	 */
	public static void unsubscribeAll(){
		if(!enabled) return;
		Context context = DateTimeUtils.getCurrentContext();
		// Removes every topic the client reports, not only the ones built in subscribeAll.
		switch (QmddApplication.push) {
			case 2:
				MiPushClient.unsetAlias(context,userTopic,null);
				List<String> topicList1 = MiPushClient.getAllTopic(context);
				if(topicList1!=null&&topicList1.size()>0){
					for (String tp:topicList1){
						MiPushClient.unsubscribe(context,tp,null);
					}
				}
				break;
			case 4:
				List<String> topicList = PushClient.getInstance(context).getTopics();
				if(topicList!=null&&topicList.size()>0) {
					for (String tp : topicList) {
						PushClient.getInstance(context).delTopic(tp, null);
					}
				}
				break;
			case 1:
				MiPushClient.unsetAlias(context,userTopic,null);
				List<String> hmsTopicList = MiPushClient.getAllTopic(context);
				if(hmsTopicList!=null&&hmsTopicList.size()>0){
					for (String tp:hmsTopicList){
						HmsPushService.unsubscribeTopic(context, tp);
					}
				}
				break;
			case 3:
				break;
		}

		// Reset after every branch, including codes 3 and 5, so the next subscribeAll subscribes
		// again.
		userTopic=null;
	}


	public static void handleIntentUri(String url){
		// Null or empty urls are ignored; a parse failure is only printed, and only the parsed
		// intent's extras are used.
		if(url!=null&&url.length()>0){
			Intent iIntent = null;
			try {
				iIntent = Intent.parseUri(url, 0);
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
			if(iIntent!=null){
				showNotification(iIntent.getExtras(),false);
			}
		}
	}

	public static void showNotification(Bundle bundle,final boolean ntf){
		Log.e("qmddpush", "showMsg");
		if(bundle==null) {
			Log.e("qmddpush", "showMsg null");
			return;
		}

		// A bundle without s_g or m_id is not treated as a chat message and is dropped.
		if(bundle.get("s_g") == null || bundle.get("m_id") == null) {
			return;
		}
		// Tries once to load the logged-in user from storage; if there is still no user id, the
		// message is dropped.
		if (AppState.userId == 0) {
			ChatDao.loadLoginUser();
		}
		if (AppState.userId == 0) {
			return;
		}
		final int group = FormatUtils.parseInt(bundle.get("s_g").toString());
		final int sGfId = FormatUtils.parseInt(bundle.get("s_gfid").toString());
		final int gfId = FormatUtils.parseInt(bundle.get("r_gfid").toString()); //接收gfid
		final int mType = FormatUtils.parseInt(bundle.get("m_type").toString()); //信息类型
		final String mId = bundle.getString("m_id"); //信息id
		final String sTime = bundle.getString("stime"); //发送时间
		final int sLen = FormatUtils.parseInt(bundle.get("s_len").toString()); //内容长度
		final int dType = FormatUtils.parseInt(bundle.get("dtype").toString()); //删除记录
		final int csType = FormatUtils.parseInt(bundle.get("cs_type").toString()); //客服状态
		final String csId = bundle.getString("cs_id"); //客服聊天id
		final String message = bundle.getString("msg");

		// The content is decrypted with the current user id and the message fields, then stored;
		// ntf is passed through as the last argument.
		String cont = ImMessageCallback.decryptMessage(AppState.userId, mType, sGfId, gfId, message, group, mId, csId);
		ImServerApi.addMessage(true, AppState.userId, sGfId, 0, gfId, 0, mType, sTime, cont, sLen, group, mId, 0, dType, csType, csId, 0, 0, ntf);
		Log.e("qmddpush", "showMsg ok");
	}

	public static void openMessageView(Context context, Bundle bundle) {
		// Nothing opens unless TabBar.isOn() is true.
		if (bundle == null || !TabBar.isOn()) {
			Log.e("qmddpush", "showView null or T");
			return;
		}
		if (bundle.get("s_g") == null || bundle.get("m_id") == null) {
			return;
		}
		if (AppState.userId == 0) {
			ChatDao.loadLoginUser();
		}
		if (AppState.userId == 0) {
			Log.e("qmddpush", "showMsg gf null");
			return;
		}
		int _group = FormatUtils.parseInt(bundle.get("s_g").toString());
		int _sGfId = FormatUtils.parseInt(bundle.get("s_gfid").toString());
		int _gfId = FormatUtils.parseInt(bundle.get("r_gfid").toString()); //接收gfid
		int _mType = FormatUtils.parseInt(bundle.get("m_type").toString()); //信息类型
		String _mId = bundle.getString("m_id"); //信息id
		String _sTime = bundle.getString("stime"); //发送时间
		int _sLen = FormatUtils.parseInt(bundle.get("s_len").toString()); //内容长度
		int _dType = FormatUtils.parseInt(bundle.get("dtype").toString()); //删除记录
		int _csType = FormatUtils.parseInt(bundle.get("cs_type").toString()); //客服状态
		String _csId = bundle.getString("cs_id"); //客服聊天id
		String _message = bundle.getString("msg");

		int gfid = AppState.userId;
		// Example: type 301 or 6 opens GFNotifyMsg, while 303, 304 and 10 open a chat.
		if ((_mType >= 300 && _mType != 303 && _mType != 304) || _mType == 5 || _mType == 6 || _mType == 7) {
			context.startActivity(new Intent(context, GFNotifyMsg.class));
		} else {
			int _account = 0;
			String _name = "";
			String _tx = "";
			// Group 1: crowd info is read from the local store, then fetched from the server; if
			// both fail, nothing opens.
			if (_group == 1) {
				Crowd_List crowd = ChatDao.getCrowdInfo(DateTimeUtils.getCurrentContext(), gfid, _gfId);
				if (crowd == null) {
					crowd = ImServerApi.fetchCrowdInfo(_gfId, false, false);
				}
				if (crowd == null) {
					Log.e("qmddpush", "showView null 1");
					return;
				}
				_account = FormatUtils.parseInt(crowd.getNumber());
				_name = crowd.getName();
				_tx = crowd.getBASE_IMG();
			} else if (_group == 5) {
				// Group 5: with cs_type 0 the partner is the sender. Club info is re-read locally
				// after the server fetch.
				if (_csType == 0) {
					_gfId = _sGfId;
				}
				Crowd_List clubInfo = ChatDao.getClubInfo(_csId);
				if (clubInfo == null) {
					ImServerApi.fetchCustomerService(_csId);
					clubInfo = ChatDao.getClubInfo(_csId);
				}
				if (clubInfo == null) {
					Log.e("qmddpush", "showView null 2");
					return;
				}
				_account = FormatUtils.parseInt(clubInfo.getNumber());
				_name = clubInfo.getName();
				_tx = clubInfo.getBASE_IMG();
			} else {
				// Direct chat: the partner is the receiver when the current user sent the message,
				// otherwise the sender.
				if (_sGfId == gfid) {
					_gfId = _gfId;
				} else {
					_gfId = _sGfId;
				}
				HashMap remark = FriendDb.getFriendRemark(gfid, _gfId);
				if (remark == null) {
					FriendBean frInfo = ImServerApi.fetchFriendInfo(_gfId);
					// A fetched friend with GF_ID 0 counts as not found.
					if (frInfo == null || frInfo.getGF_ID() == 0) {
						Log.e("qmddpush", "showView null 3");
						return;
					}
					_account = frInfo.getGF_ACCOUNT();
					_name = frInfo.getShowName();
					_tx = frInfo.getTX();
				} else {
					_account = FormatUtils.parseInt((String) remark.get("weltetec"));
					_name = (String) remark.get("name");
					_tx = (String) remark.get("tx");
				}
			}
			// The chat opens with the resolved group, partner id, account, name and avatar.
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("group", _group);
			intent.putExtra("gfid", _gfId);
			intent.putExtra("account", _account);
			intent.putExtra("name", _name);
			intent.putExtra("grqm", "");
			intent.putExtra("tTX", _tx);
			context.startActivity(intent);
		}
	}
}
