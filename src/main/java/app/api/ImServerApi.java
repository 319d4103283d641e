/*
 * Wraps the IM server's HTTP endpoints and stores what they return on the device. Each request
 * method builds a SecureRequestParams, signs it with AppState.loginSignId and loginSignKey through
 * withCredentials, posts it with ApiRequester.requestJson, and treats an "error" field of 0 as
 * success. Results are copied into beans and written to ChatDao, FriendDb and the shared AppState
 * caches (queueSparse, entrySparse, pageSparse, key strings). Offline sync runs in stages:
 * syncAllMessages replays queued clear requests and reads per-chat counts, then starts threads
 * that run fetchOfflineMessages and fetchCrowdMessages; these cache the raw response
 * base64-encoded before routing each record through insertMessage. buildNotifyInfo and
 * getNotifyType turn notify payloads into display text by type code.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.bean.InviteInfo;
import cn.pelranor.zsyl.qmdd.bean.LocationInfo;
import cn.pelranor.zsyl.qmdd.bean.Message_Count;
import cn.pelranor.zsyl.qmdd.bean.UserBean;
import cn.pelranor.zsyl.qmdd.bean.WebLinkInfo;
import cn.pelranor.zsyl.qmdd.chat.bean.DB_IMMsg;
import cn.pelranor.zsyl.qmdd.common.bean.CustomerServiceBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.fwpt.bean.ClubNews;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_members;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.GFNotifyInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.GameInviteInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.MallOrderInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.message.MessageDispatcher;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import app.contacts.CrowdView;
import app.contacts.PushMessageHandler;
import app.ui2.Md5Util;
import app.task2.HotfixLoader;
import app.task2.TypeTitleLoader;
import app.download.UniMpWgtUpdater;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImServerApi
{
	/**
	 * Holds the new password only while setLoginPassword or changePassword has its request in
	 * flight; both reset it to null before posting their handler message. It is one shared static,
	 * so two overlapping password calls overwrite each other's value.
	 */
	public static String stringNewPass;
	/**
	 * Retry counter for fetchGfState. It goes back to 0 after a successful response or once the
	 * retry limit of three is reached, so each top-level call begins from 0.
	 */
	public static int nRequestCount;

	/**
	 * Turns a question-list response into a list of "question" strings. It returns null when the
	 * text does not parse, "error" is non-zero or "datas" is missing. With cached false the raw
	 * text is stored base64-encoded under the tag "get_safe_question_http", which is the copy
	 * fetchSecretQuestions falls back to. With cached true the write is skipped, because the text
	 * has just been loaded from that same store.
	 */
	private static ArrayList readCachedSecurityQuestionList(String result, boolean cached)
	{
		JSONObject json = JsonBeanUtil.parseJsonObject(result);
		if (json == null) {
			return null;
		}

		// The default of 1 makes a response with no "error" field count as a failure.
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		JsonBeanUtil.getString(json, "msg");
		JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
		if (error != 0 || datas == null) {
			return null;
		}

		if (!cached) {
			ChatDao.saveJsonData(0, null, "get_safe_question_http", TextHelper.encodeBase64String(result));
		}

		int count = datas.length();
		// The list is created only when the first element is reached, so an empty "datas" array
		// returns null rather than an empty list, which sends fetchSecretQuestions on to its
		// cached copy.
		ArrayList<String> questions = null;
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				questions = new ArrayList<String>();
			}
			JSONObject jo = JsonBeanUtil.getJsonObjectAt(datas, i);
			String question = JsonBeanUtil.getString(jo, "question");
			questions.add(question);
		}
		return questions;
	}
	/**
	 * Requests the profile of accountId and maps it onto a new UserBean. The result is null on no
	 * response or a non-zero error. Here "error" defaults to 0, so a response without the field
	 * counts as success. If "datas" is missing, an unfilled bean is still returned, and
	 * updateUserIcon is still called with whatever icon that bean holds.
	 */
	public static UserBean fetchUserInfo(int accountId) {
		String url = ApiUrls.getGfimUrl("get_user_info");
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("gfid", accountId);
		JSONObject info = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (info == null) return null;
		int error = JsonBeanUtil.getIntOrDefault(info, "error", 0);
		if (error != 0) return null;
		UserBean user = new UserBean();
		JSONObject data = JsonBeanUtil.getJsonObject(info, "datas");
		if (data != null) {
			user.passed = JsonBeanUtil.getInt(data, "passed");
			user.passed_name = JsonBeanUtil.getString(data, "passed_name");
			user.setGF_NAME(JsonBeanUtil.getString(data, "gf_name"));
			user.setGF_ACCOUNT(JsonBeanUtil.getInt(data, "gf_account"));
			user.setTX(JsonBeanUtil.getString(data, "gf_icon"));
			user.setSEX(JsonBeanUtil.getString(data, "sex"));
			user.setAGE(FormatUtils.parseInt(JsonBeanUtil.getString(data, "age")));
			user.setCOUNTRY(JsonBeanUtil.getString(data, "country"));
			user.setPROVINCE(JsonBeanUtil.getString(data, "province"));
			user.setCITY(JsonBeanUtil.getString(data, "city"));
			user.setINTEREST(JsonBeanUtil.getString(data, "interest"));
			user.setGRQM(JsonBeanUtil.getString(data, "grqm"));
			user.setGF_ID(accountId);
			user.setIcon_bg(JsonBeanUtil.getString(data, "mood_bigpic_url"));
			user.mood_pic = JsonBeanUtil.getString(data, "mood_pic");
			user.video_pic = JsonBeanUtil.getString(data, "video_pic");
			user.setFriend_memo(JsonBeanUtil.getString(data, "gf_memo_name"));
			user.isshow = JsonBeanUtil.getInt(data, "isshow");
			user.can_see = JsonBeanUtil.getInt(data, "can_see");
			user.look_his = JsonBeanUtil.getInt(data, "look_his");
			user.show_mine = JsonBeanUtil.getInt(data, "show_mine");
			user.share_type = JsonBeanUtil.getInt(data, "share_type");
			user.report_type = JsonBeanUtil.getInt(data, "report_type");
			// For the logged-in account the stored profile (name, icon, signature) is refreshed.
			// For anyone else, a non-empty aes_key in the response is what marks the account as a
			// friend and causes a FriendListInfo to be built and cached.
			int currentUserId = AppState.userId;
			if (accountId == currentUserId) {
				ChatDao.updateUserProfile(currentUserId, user.getGF_NAME(), user.getTX(), user.getGRQM());
			} else {
				String aesKey = JsonBeanUtil.getString(data, "aes_key");
				if (aesKey.length() > 0) {
					user.is_friend = 1;
					FriendListInfo friend = new FriendListInfo();
					friend.setGF_ID(accountId);
					friend.setGF_NAME(JsonBeanUtil.getString(data, "gf_name"));
					friend.setGF_MEMO_NAME(JsonBeanUtil.getString(data, "gf_memo_name"));
					friend.setGF_ACCOUNT(JsonBeanUtil.getIntOrDefault(data, "gf_account", 0));
					friend.setGRQM(JsonBeanUtil.getString(data, "grqm"));
					friend.setTX(JsonBeanUtil.getString(data, "gf_icon"));
					friend.setAes_key(aesKey);
					friend.gf_memo_phone = JsonBeanUtil.getString(data, "gf_memo_phone");
					friend.gf_memo_info = JsonBeanUtil.getString(data, "gf_memo_info");
					friend.look_his = user.look_his;
					friend.show_mine = user.show_mine;
					friend.can_see = user.can_see;

					// Moves the id from entrySparse into queueSparse and records it with addPageId
					// before persisting. fetchFriendInfo uses the same sequence, so both paths
					// leave the caches in the same shape.
					AppState.queueSparse.put(accountId, friend);
					AppState.entrySparse.remove(accountId);
					AppState.addPageId(accountId);
					FriendDb.saveFriend(friend);
				}
			}
		}
		ChatDao.updateUserIcon(accountId, user.getTX());
		return user;
	}

	/**
	 * Posts weltetec, client type and the server time, and returns the bound "mob" number, or ""
	 * when there is no response or the call fails. When any response arrives, it also sends
	 * handler message `what` with arg1 set to the error code, arg2 set to 1 and obj set to
	 * "mob_code" (null unless error is 0). A request with no response sends no message, so callers
	 * waiting on the handler must also check the return value.
	 */
	public static String fetchBoundPhone(String welteTec, Handler handler, int what, int clientType) {
		long now = ApiRequester.getServerTime();
		SecureRequestParams params = new SecureRequestParams();
		params.putString("weltetec", welteTec);
		params.putInt("client_type", clientType);
		params.putLong("time", now);
		String url = ApiUrls.getPhoneUrl("get_band_phone");
		JSONObject result = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		String mob = "";
		if (result != null) {
			int error = JsonBeanUtil.getIntOrDefault(result, "error", 1);
			String msg = JsonBeanUtil.getString(result, "msg");
			String mob_area = null;
			if (error == 0) {
				mob = JsonBeanUtil.getString(result, "mob");
				mob_area = JsonBeanUtil.getString(result, "mob_code");
			}
			Message m = handler.obtainMessage(what, error, 1, mob_area);
			handler.sendMessage(m);
		}
		return mob;
	}
	/**
	 * Parses a crowd-list response (the caller supplies the raw text) and saves each crowd with
	 * membership flag 1. For every crowd that ChatDao.saveCrowd accepts, it then runs a blocking
	 * member sync. The ids of all listed crowds, saved or not, are joined with commas; ids 12 and
	 * 34 give "12,34". That string goes to resetCrowdMembership only when error is 0. The method
	 * returns true whenever the text parses, even when error is non-zero.
	 */
	public static boolean syncCrowdList(String result, int userId) {
		boolean isSuccess = false;
		JSONObject info = JsonBeanUtil.parseJsonObject(result);
		if (info != null) {
			isSuccess = true;
			int error = JsonBeanUtil.getIntOrDefault(info, "error", 1);
			ArrayList<Integer> crowdIds = new ArrayList<Integer>();
			JSONArray datas = JsonBeanUtil.getJsonArray(info, "datas");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < datas.length(); i++) {
				JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, i);
				Crowd_List crowd = new Crowd_List();
				crowd.setId(FormatUtils.parseInt(JsonBeanUtil.getString(item, "ID")));
				crowd.setName(JsonBeanUtil.getString(item, "BASE_NAME"));
				crowd.setNumber(JsonBeanUtil.getString(item, "BASE_NUMBER"));
				crowd.setBASE_IMG(JsonBeanUtil.getString(item, "BASE_IMG"));
				crowd.setBASE_MARK(JsonBeanUtil.getString(item, "BASE_MARK"));
				crowd.setBASE_INTRO(JsonBeanUtil.getString(item, "crowd_bg"));
				crowd.setBASE_CREATE_GFID(FormatUtils.parseInt(JsonBeanUtil.getString(item, "BASE_CREATE_GFID")));
				crowd.setuDate(JsonBeanUtil.getString(item, "uDate"));
				crowd.setBASE_NNT(FormatUtils.parseInt(JsonBeanUtil.getString(item, "BASE_NNT")));
				crowd.setAesKey(JsonBeanUtil.getString(item, "aes_key"));
				crowd.setVer(JsonBeanUtil.getInt(item, "BASE_VERSION"));
				boolean success = ChatDao.saveCrowd(crowd, userId, 1);
				if (success) crowdIds.add(crowd.getId());
				sb.append(crowd.getId());
				// A comma goes after every item except the last, so three crowds give "a,b,c" with
				// no trailing separator.
				if (i < datas.length() - 1) sb.append(",");
			}
			// Members are synced before "error" is checked, so saved crowds get their members
			// refreshed even when the response reports an error.
			int count = crowdIds.size();
			for (int i = 0; i < count; i++) {
				syncCrowdMembers(crowdIds.get(i));
			}
			if (error == 0) {
				ChatDao.resetCrowdMembership(sb.toString());
			}
		}
		return isSuccess;
	}
	
	/**
	 * Fetches one crowd's details, saves it, and then syncs its member list. The membership flag
	 * passed to saveCrowd is 1 when the response carries a non-empty aes_key and 0 otherwise. With
	 * fetchMessages set, the crowd id is registered and the first page of up to 100 messages from
	 * message id 0 is pulled, then the active crowd view is refreshed. It returns null on no
	 * response, a non-zero error or missing "datas".
	 */
	public static Crowd_List fetchCrowdInfo(int crowdId, boolean fetchMessages, boolean isFriend) {
		String url = ApiUrls.getGfimUrl("get_crowd_info");
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("crowd_id", crowdId);
		JSONObject info = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (info == null) return null;
		int error = JsonBeanUtil.getIntOrDefault(info, "error", 1);
		JSONObject data = JsonBeanUtil.getJsonObject(info, "datas");
		if (data == null || error != 0) return null;
		Crowd_List crowd = new Crowd_List();
		crowd.setId(crowdId);
		// This endpoint names its fields differently from the crowd list (crowd_name, crowd_icon,
		// creater_gfid against BASE_NAME, BASE_IMG, BASE_CREATE_GFID), but they are mapped onto
		// the same Crowd_List setters.
		crowd.setName(JsonBeanUtil.getString(data, "crowd_name"));
		crowd.setNumber(JsonBeanUtil.getString(data, "BASE_NUMBER"));
		crowd.setBASE_IMG(JsonBeanUtil.getString(data, "crowd_icon"));
		crowd.setBASE_MARK(JsonBeanUtil.getString(data, "crowd_member_memo"));
		crowd.setBASE_INTRO(JsonBeanUtil.getString(data, "crowd_bg"));
		crowd.setBASE_CREATE_GFID(FormatUtils.parseInt(JsonBeanUtil.getString(data, "creater_gfid")));
		crowd.setCREATE_GFNAME(JsonBeanUtil.getString(data, "CREATE_GF_NAME"));
		crowd.setuDate(JsonBeanUtil.getString(data, "uDate"));
		crowd.setBASE_NNT(FormatUtils.parseInt(JsonBeanUtil.getString(data, "crowd_member_num")));
		crowd.setAesKey(JsonBeanUtil.getString(data, "aes_key"));
		crowd.receive_notice = JsonBeanUtil.getInt(data, "crowd_dont_disturb");
		crowd.setVer(JsonBeanUtil.getInt(data, "crowd_version"));
		crowd.share_type = JsonBeanUtil.getInt(data, "share_type");
		crowd.report_type = JsonBeanUtil.getInt(data, "report_type");
		ChatDao.saveCrowd(crowd, AppState.userId, crowd.getAesKey().length() > 0 ? 1 : 0);
		syncCrowdMembers(crowd.getId());
		if (fetchMessages) {
			AppState.addQueueId(crowdId);
			ImServerApi.fetchCrowdMessages(AppState.userId, crowdId, 0, 1, 100);
			CrowdView.refreshActive();
		}
		return crowd;
	}

	/**
	 * The result is never null: an empty bean comes back when the request fails, the error is
	 * non-zero or "datas" is empty. On success the first element fills the bean, cs_id is set to
	 * the requested id whatever the payload says, and the record is persisted. An "C" entry is
	 * added to AppState unless is_solve equals 649.
	 */
	public static CustomerServiceBean fetchCustomerService(String csId) {
		CustomerServiceBean cs = new CustomerServiceBean();
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "get_consultation_service_info");
		params.putString("cs_id", csId);
		String url = ApiUrls.getCustomerServiceInfoUrl();
		JSONObject info = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (info != null) {
			int error = JsonBeanUtil.getIntOrDefault(info, "error", 1);
			if (error == 0) {
				JSONArray datas = JsonBeanUtil.getJsonArray(info, "datas");
				if (datas.length() > 0) {
					JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, 0), cs);
					cs.cs_id = csId;
					ChatDao.saveCustomerService(cs);
					if (cs.is_solve != 649) {
						AppState.addEntry(cs.cs_id, "C");
					}
				}
			}
		}
		return cs;
	}

	/**
	 * Persists every record and rebuilds AppState.customerServiceKeys as ",C<id>" per record. Ids
	 * 7 and 9 give ",C7,C9", and an empty array gives "". The leading-comma format matches the
	 * ",Q<id>" crowd keys built in fetchCrowdsAsync.
	 */
	public static void saveCustomerServices(JSONArray datas) {
		int len = datas.length();
		String value = "";
		for (int i = 0; i < len; i++) {
			CustomerServiceBean item = new CustomerServiceBean();
			JSONObject data = JsonBeanUtil.getJsonObjectAt(datas, i);
			JsonBeanUtil.populateFromJsonObject(data, item);
			ChatDao.saveCustomerService(item);
			value += ",C" + item.cs_id;
		}
		AppState.customerServiceKeys = value;
	}
	/**
	 * Saves every member the server returns for crowdId, then deletes any stored member whose id
	 * is not in the returned list. If the logged-in user is not among the members, the crowd
	 * itself is deleted locally. When gf_name is empty, the account number is stored as the
	 * display name; account 1001 shows as "1001". On no response or a non-zero error nothing is
	 * saved or deleted.
	 */
	public static void syncCrowdMembers(int crowdId) {
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("crowd_id", crowdId);
		String url = ApiUrls.getGfimUrl("crowd_member");
		JSONObject info = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (info != null) {
			int error = JsonBeanUtil.getIntOrDefault(info, "error", 1);
			if (error == 0) {
				JSONArray datas = JsonBeanUtil.getJsonArray(info, "datas");
				StringBuffer idString = new StringBuffer();
				// Stays true until the current user's id is seen. A successful but empty member
				// list therefore deletes the crowd and passes "" to deleteCrowdNotMember.
				boolean bo = true;
				for (int i = 0; i < datas.length(); i++) {
					JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, i);
					Crowd_members member = new Crowd_members();
					member.setCROWD_ID(crowdId);
					member.setID(JsonBeanUtil.getInt(item, "id"));
					member.setGF_ID(JsonBeanUtil.getInt(item, "gfid"));
					member.setGF_ACCOUNT(JsonBeanUtil.getInt(item, "gf_account"));
					member.setMEMBER_ADMIN(JsonBeanUtil.getInt(item, "crowd_member_admin"));
					String memberName = JsonBeanUtil.getString(item, "gf_name");
					if (memberName.length() == 0) {
						memberName = "" + member.getGF_ACCOUNT();
					}
					member.setMEMBER_MARK(memberName);
					member.setMEMBER_SEX(JsonBeanUtil.getString(item, "MEMBER_SEX"));
					member.setMEMBER_MEMO(JsonBeanUtil.getString(item, "MEMBER_MEMO"));
					member.setMEMBER_ICON(JsonBeanUtil.getString(item, "gf_icon"));
					ChatDao.saveCrowdMember(crowdId, member);
					if (member.getGF_ID() == AppState.userId) {
						bo = false;
					}
					idString.append(member.getGF_ID());
					// The comma goes between ids only, giving e.g. "5,9,12" for the delete-not-in
					// filter.
					if (i < datas.length() - 1) idString.append(",");
				}
				ChatDao.deleteCrowdNotMember(crowdId, idString.toString());
				if (bo) {
					ChatDao.deleteCrowd(crowdId);
				}
			}
		}
	}
	/**
	 * Replays responses that fetchOfflineMessages cached (tag get_offline_messages_by_count) and
	 * that fetchCrowdMessages cached (tag get_offline_msg_by_crowd_id), so messages stay available
	 * even if an earlier insert pass did not finish. A single-chat entry is deleted after it is
	 * replayed successfully; crowd entries are deleted inside saveCrowdMessages.
	 */
	private static void syncOfflineMessages(int userId) {
			ArrayList<String> caches = ChatDao.loadJsonList(DateTimeUtils.getCurrentContext(), userId, "get_offline_messages_by_count");
			int count = caches.size();
			for (int i = 0; i < count; i++) {
				try {
				String cache = caches.get(i);
				JSONObject result = JsonBeanUtil.parseJsonObject(cache);
				int error = JsonBeanUtil.getIntOrDefault(result, "error", 1);
				String msg = JsonBeanUtil.getString(result, "msg");
				if (error == 0) {
					// The friend and pending caches are reloaded from the database when empty
					// before any insert, the same preparation fetchOfflineMessages makes.
					if (AppState.queueSparse.size() == 0) {
						FriendDb.reloadFriendCache();
					}
					if (AppState.entrySparse.size() == 0) {
						FriendDb.loadPendingFriends();
					}
					int noReadCount = 0, chatId = 0;
					JSONArray data = JsonBeanUtil.getJsonArray(result, "datas");
					// Iterates from the last element to the first, so index 0 is handled last.
					// Unread items are counted along the way, and the total goes only with the
					// index 0 insert, which also gets offline 0 and triggers updateChatOffline.
					// For items with is_read 0, 1, 0, the count passed is 2. chatId comes from the
					// first item handled: the sender, unless the sender is the current user, in
					// which case the receiver.
					for (int j = data.length() - 1; j >= 0; j--) {
						JSONObject item = (JSONObject) data.get(j);
						int S_GF_ID = JsonBeanUtil.getInt(item, "S_GF_ID");
						int S_GF_ACCOUNT = JsonBeanUtil.getInt(item, "S_GF_ACCOUNT");
						int R_GF_ID = JsonBeanUtil.getInt(item, "R_GF_ID");
						if (chatId == 0) {
							if (S_GF_ID != userId) {
								chatId = S_GF_ID;
							} else {
								chatId = R_GF_ID;
							}
						}
						int R_GF_ACCOUNT = JsonBeanUtil.getInt(item, "R_GF_ACCOUNT");
						int M_TYPE = JsonBeanUtil.getInt(item, "M_TYPE");
						// getString on the JSONObject throws when a key is missing. The catch
						// below then abandons the rest of that cache entry without deleting it, so
						// it is tried again on the next replay.
						String S_TIME = item.getString("S_TIME");
						String M_MESSAGE = item.getString("M_MESSAGE");
						int S_LEN = JsonBeanUtil.getInt(item, "S_LEN");
						int S_G = JsonBeanUtil.getInt(item, "S_G");
						String messageId = item.getString("ID");
						int recall = JsonBeanUtil.getInt(item, "recall");
						int is_read = JsonBeanUtil.getInt(item, "is_read");
						if (is_read != 1) {
							noReadCount++;
						}
						if (j == 0) {
							ChatDao.updateChatOffline(chatId, S_G);
						}
						// Uses notify true, source type 5, no customer-service flag and csId "0".
						// Every item except index 0 is marked offline 1.
						ImServerApi.insertMessageNoPush(true, userId, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, M_TYPE, S_TIME, M_MESSAGE, S_LEN, S_G, messageId, (j == 0 ? noReadCount : 0), 5, 0, "0", recall, is_read, (j == 0 ? 0 : 1));
					}
					ChatDao.deleteJsonData(userId, "" + chatId, "get_offline_messages_by_count");
				}
				} catch (JSONException e) {
					// a malformed cached entry is skipped silently
				}
			}
			// A crowd cache is inserted only when its stored response has error 0 and a non-empty
			// "datas" array; this loop has no try, so a parse failure propagates to the caller.
			ArrayList<String> mesgs = ChatDao.loadJsonList(DateTimeUtils.getCurrentContext(), userId, "get_offline_msg_by_crowd_id");
			int count2 = mesgs.size();
			for (int i = 0; i < count2; i++) {
				String message = mesgs.get(i);
				JSONObject info = JsonBeanUtil.parseJsonObject(message);
				int error = JsonBeanUtil.getIntOrDefault(info, "error", 1);
				String msg = JsonBeanUtil.getString(info, "msg");
				JSONArray datas = JsonBeanUtil.getJsonArray(info, "datas");
				if (error == 0 && datas.length() > 0) {
					saveCrowdMessages(userId, datas);
				}
			}
	}

	/**
	 * Returns true at once when no user is logged in. It first resends a queued clear-all request
	 * when the first stored entry is non-empty, then resends each queued single-chat clear. Both
	 * are dropped from the queue only on success. Next it requests the offline counts and returns
	 * false only when that request gets no response. Cached responses are replayed before the
	 * error check. On error 0 it processes the single, crowd, customer_service and notify arrays
	 * and then the hotfix and widget checks. In every other case it returns true.
	 */
	public static boolean syncAllMessages(int userId)
	{
		if (AppState.userId == 0) return true;
		ArrayList<String> datas = ChatDao.loadJsonBase(AppState.userId, "Clear_all_im_message");
		if (datas.size() > 0) {
			String string = datas.get(0);
			if (string.length() > 0) {
				String url = ApiUrls.getGfimUrl("Clear_all_im_message");
				SecureRequestParams params = new SecureRequestParams();
				JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
				int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
				if (error == 0) {
					ChatDao.deleteJsonTagAll(AppState.userId, "Clear_all_im_message");
				}
			}
		}
		ArrayList<String> deleteMessageDatas = ChatDao.loadJsonBase(AppState.userId, "Clear_im_message");
		for (final String json : deleteMessageDatas) {
			JSONObject messageObject = JsonBeanUtil.parseJsonObject(json);
			final SecureRequestParams params = new SecureRequestParams();
			params.putString("s_g", JsonBeanUtil.getString(messageObject, "s_g"));
			params.putString("gfid", JsonBeanUtil.getString(messageObject, "gfid"));
			// The key is "s_g,gfid"; s_g "1" and gfid "42" give "1,42". It is passed as the third
			// argument of deleteJsonData to drop the matching queued entry.
			String messageKey = params.get("s_g") + "," + params.get("gfid");
			String url = ApiUrls.getGfimUrl("Clear_im_message");
			JSONObject resultJson = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
			int error = JsonBeanUtil.getIntOrDefault(resultJson, "error", 1);
			if (error == 0) {
				ChatDao.deleteJsonData(AppState.userId, "Clear_im_message", messageKey);
			}
		}
		String url = ApiUrls.getGfimUrl("Get_offline_message_count3");
		SecureRequestParams params = new SecureRequestParams();
		params.putString("is_sync", "是");
		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json == null) return false;
		// The replay runs as soon as the count request is answered, whatever its error code, so
		// cached messages are inserted even when the count call itself fails.
		ImServerApi.syncOfflineMessages(userId);
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		String msg = JsonBeanUtil.getString(json, "msg");
		if (error == 0) {
			if (AppState.queueSparse.size() == 0) {
				FriendDb.reloadFriendCache();
			}
			if (AppState.entrySparse.size() == 0) {
				FriendDb.loadPendingFriends();
			}
			JSONObject data = JsonBeanUtil.getJsonObject(json, "datas");
			JSONArray single = JsonBeanUtil.getJsonArray(data, "single");
			// Each single-chat entry gets its own thread calling fetchOfflineMessages with sender,
			// receiver, MAX_MESSAGE_ID and COUNT. The values are copied into a final Message_Count
			// so the runnable can read them after the loop has moved on. The threads are not
			// joined, so syncAllMessages returns before they finish.
			for (int i = 0; i < single.length(); i++) {
				JSONObject info = JsonBeanUtil.getJsonObjectAt(single, i);
				final Message_Count m_c = new Message_Count();
				m_c.setMAX_MESSAGE_ID(FormatUtils.parseInt(JsonBeanUtil.getString(info, "MAX_MESSAGE_ID")));
				m_c.setR_GFID(FormatUtils.parseInt(JsonBeanUtil.getString(info, "R_GFID")));
				m_c.setS_GFID(FormatUtils.parseInt(JsonBeanUtil.getString(info, "S_GFID")));
				m_c.setCOUNT(FormatUtils.parseInt(JsonBeanUtil.getString(info, "COUNT")));
				m_c.setS_TIME(JsonBeanUtil.getString(info, "S_TIME"));
				m_c.setM_MESSAGE(JsonBeanUtil.getString(info, "M_MESSAGE"));
				m_c.setM_TYPE(FormatUtils.parseInt(JsonBeanUtil.getString(info, "M_TYPE")));
				m_c.setF_TYPE(JsonBeanUtil.getString(info, "F_TYPE"));
				m_c.setS_LEN(FormatUtils.parseInt(JsonBeanUtil.getString(info, "S_LEN")));
				ApiRequester.getServerTime();
				new Thread(new Runnable() {
					@Override
					public void run() {
						int s_gf_id = m_c.getS_GFID();
						int r_gf_id = m_c.getR_GFID();
						long last_message_id = m_c.getMAX_MESSAGE_ID();
						int fetch_count = m_c.getCOUNT();
						ImServerApi.fetchOfflineMessages(userId, s_gf_id, r_gf_id, last_message_id, fetch_count);
					}
				}).start();
			}
			JSONArray crowd = JsonBeanUtil.getJsonArray(data, "crowd");
			for (int i = 0; i < crowd.length(); i++) {
				JSONObject item = JsonBeanUtil.getJsonObjectAt(crowd, i);
				final int crowdId = FormatUtils.parseInt(JsonBeanUtil.getString(item, "CROWD_ID"));
				final long lastMessageId = FormatUtils.parseLong(JsonBeanUtil.getString(item, "MEMBER_READED_LAST_ID"));
				// A crowd is fetched only when the newest locally stored message id is below the
				// server's MEMBER_READED_LAST_ID. With local 120 and server 150, page 1 of up to
				// 100 messages is requested from 150 on a new thread. Equal ids, or local ahead of
				// server, start no fetch.
				long localId = ChatDb.latestDataMsgId(crowdId);
				if (localId != 0 || lastMessageId != 0) {
					if (localId < lastMessageId) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								fetchCrowdMessages(userId, crowdId, lastMessageId, 1, 100);
							}
						}).start();
					}
				}
			}
			JSONArray customerArray = JsonBeanUtil.getJsonArray(data, "customer_service");
			int max = customerArray.length();
			for (int i = 0; i < max; i++) {
				JSONObject custom = JsonBeanUtil.getJsonObjectAt(customerArray, i);
				String messageId = JsonBeanUtil.getString(custom, "ID");
				int S_F_ID = JsonBeanUtil.getInt(custom, "S_GF_ID");
				int S_GF_ACCOUNT = JsonBeanUtil.getInt(custom, "S_GF_ACCOUNT");
				int R_GF_ID = JsonBeanUtil.getInt(custom, "R_GF_ID");
				int R_GF_ACCOUNT = JsonBeanUtil.getInt(custom, "R_GF_ACCOUNT");
				int M_TYPE = JsonBeanUtil.getInt(custom, "M_TYPE");
				String S_TIME = JsonBeanUtil.getString(custom, "S_TIME");
				String M_MESSAGE = JsonBeanUtil.getString(custom, "M_MESSAGE");
				int S_LEN = JsonBeanUtil.getInt(custom, "S_LEN");
				int S_G = JsonBeanUtil.getInt(custom, "S_G");
				int isCustomerSend = JsonBeanUtil.getInt(custom, "isCustomerSend");
				String cs_id = JsonBeanUtil.getString(custom, "cs_id");
				int recall = JsonBeanUtil.getInt(custom, "recall");
				int is_read = JsonBeanUtil.getInt(custom, "is_read");
				int club_id = JsonBeanUtil.getInt(custom, "club_id");
				// The flag is set when the next entry has the same club_id, so only the last entry
				// of each run of equal club ids gets offline 0 and an updateChatOffline(club_id,
				// 5) call. For club ids 3, 3, 8, entry 0 is flagged, entry 1 updates club 3 and
				// entry 2 updates club 8. The full array length goes as the count with entry 0
				// only.
				boolean flag = false;
				if (i + 1 < max && club_id == JsonBeanUtil.getInt(JsonBeanUtil.getJsonObjectAt(customerArray, i + 1), "club_id")) {
					flag = true;
				} else {
					ChatDao.updateChatOffline(club_id, 5);
				}
				ImServerApi.insertMessageNoPush(true, userId, S_F_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, M_TYPE, S_TIME, M_MESSAGE, S_LEN, S_G, messageId, (i == 0 ? max : 0), 5, isCustomerSend, cs_id, recall, is_read, (flag ? 1 : 0));
			}
			// Notify records are inserted with offline 0 and with the total notify count carried
			// on the first record only.
			JSONArray notifies = JsonBeanUtil.getJsonArray(data, "notify");
			int count3 = notifies.length();
			for (int i = 0; i < count3; i++) {
				JSONObject notify = JsonBeanUtil.getJsonObjectAt(notifies, i);
				String messageId = JsonBeanUtil.getString(notify, "ID");
				ImServerApi.insertMessageNoPush(true, userId, JsonBeanUtil.getInt(notify, "S_GF_ID"), JsonBeanUtil.getInt(notify, "S_GF_ACCOUNT"), JsonBeanUtil.getInt(notify, "R_GF_ID"), JsonBeanUtil.getInt(notify, "R_GF_ACCOUNT"), JsonBeanUtil.getInt(notify, "M_TYPE"), JsonBeanUtil.getString(notify, "S_TIME"), JsonBeanUtil.getString(notify, "M_MESSAGE"), JsonBeanUtil.getInt(notify, "S_LEN"), JsonBeanUtil.getInt(notify, "S_G"), messageId, (i == 0 ? count3 : 0), 5, 0, "0", JsonBeanUtil.getInt(notify, "recall"), JsonBeanUtil.getInt(notify, "is_read"), 0);
			}
			// The Android version and fix list are read from "datas", while uni_ver and uni_wgt
			// come from the top level of the response; both checks run only on error 0.
			HotfixLoader.checkUpdate(JsonBeanUtil.getInt(data, "android_ver"), JsonBeanUtil.getJsonArray(data, "android_fix"));
			int uni_ver = JsonBeanUtil.getInt(json, "uni_ver");
			JSONObject uni_wgt = JsonBeanUtil.getJsonObject(json, "uni_wgt");
			Log.e("u_ver", uni_ver+" js="+(uni_wgt == null ? "null" : uni_wgt.toString()));
			UniMpWgtUpdater.startIfNeeded(uni_ver, uni_wgt);
		}
		return true;
	}

	/**
	 * Requests up to 100 messages for one chat, so a fetch_count of 250 asks for 100. On error 0
	 * the whole response is cached base64-encoded, keyed by the peer id: the sender when the user
	 * is the receiver, otherwise the receiver. Messages are then inserted like in
	 * syncOfflineMessages and the cache is deleted. It returns false only when there is no
	 * response; an error reply still returns true.
	 */
	public static boolean fetchOfflineMessages(int userId, int S_GF_ID, int R_GF_ID, long messageId, int fetch_count)
	{
		int count = fetch_count > 100 ? 100 : fetch_count;
		String url = ApiUrls.getGfimUrl("Get_offline_messages_by_count");
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("s_gfid", S_GF_ID);
		params.putInt("r_gfid", R_GF_ID);
		params.putLong("message_id", messageId);
		params.putInt("fetch_count", count);
		JSONObject info = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (info == null) return false;
		int error = JsonBeanUtil.getIntOrDefault(info, "error", 1);
		String msg = JsonBeanUtil.getString(info, "msg");
		if (error == 0) {
			String caches = TextHelper.encodeBase64Bytes(info.toString().getBytes());
			if (userId == R_GF_ID) {
				ChatDao.saveJsonData(userId, "" + S_GF_ID, "get_offline_messages_by_count", caches);
			} else {
				ChatDao.saveJsonData(userId, "" + R_GF_ID, "get_offline_messages_by_count", caches);
			}
			// If another user has logged in since this thread started, the cache is kept for that
			// account's next replay and no message is inserted now.
			if (AppState.userId != userId) return true;
			if (AppState.userId == userId && AppState.queueSparse.size() == 0) {
				FriendDb.reloadFriendCache();
			}
			if (AppState.userId == userId && AppState.entrySparse.size() == 0) {
				FriendDb.loadPendingFriends();
			}
			JSONArray messages = JsonBeanUtil.getJsonArray(info, "datas");
			int chatGFId = (userId == R_GF_ID ? S_GF_ID : R_GF_ID);
			// Despite its name, this counts unread items (is_read not 1), and the total is passed
			// with the index 0 insert just as in syncOfflineMessages.
			int readCount = 0;
			for (int i = messages.length() - 1; i >= 0; i--) {
				JSONObject message = JsonBeanUtil.getJsonObjectAt(messages, i);
				int gfid = JsonBeanUtil.getInt(message, "S_GF_ID");
				int account = JsonBeanUtil.getInt(message, "S_GF_ACCOUNT");
				int gfidr = JsonBeanUtil.getInt(message, "R_GF_ID");
				int accountr = JsonBeanUtil.getInt(message, "R_GF_ACCOUNT");
				int type = JsonBeanUtil.getInt(message, "M_TYPE");
				String time = JsonBeanUtil.getString(message, "S_TIME");
				String data = JsonBeanUtil.getString(message, "M_MESSAGE");
				int len = JsonBeanUtil.getInt(message, "S_LEN");
				int t = JsonBeanUtil.getInt(message, "S_G");
				String messageId2 = JsonBeanUtil.getString(message, "ID");
				int recall = JsonBeanUtil.getInt(message, "recall");
				int is_read = JsonBeanUtil.getInt(message, "is_read");
				if (is_read != 1) {
					readCount++;
				}
				if (i == 0) {
					// Marks the chat with state 0 once the last element in iteration order is
					// reached; the customer-service path in syncAllMessages uses 5 instead.
					ChatDao.updateChatOffline(chatGFId, 0);
				}
				ImServerApi.insertMessageNoPush(true, userId, gfid, account, gfidr, accountr, type, time, data, len, t, messageId2, (i == 0 ? readCount : 0), 5, 0, "0", recall, is_read, (i == 0 ? 0 : 1));
			}
			ChatDao.deleteJsonData(userId, "" + chatGFId, "get_offline_messages_by_count");
		}
		return true;
	}

	/**
	 * Returns false when no user is logged in or the request gets no response, and true otherwise,
	 * even when the server reports an error. Only error 0 with a non-empty "datas" array caches
	 * the response under the crowd id and inserts it through saveCrowdMessages, which then deletes
	 * that cache entry.
	 */
	public static boolean fetchCrowdMessages(int userId, int crowdId, long messageId, int page, int perPage) {
		if (AppState.userId == 0) return false;
		String url = ApiUrls.getGfimUrl("Get_offline_msg_by_crowd_id");
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("CROWD_ID", crowdId);
		params.putLong("message_id", messageId);
		params.putInt("page", page);
		params.putInt("per_page", perPage);
		JSONObject info = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		boolean success = false;
		if (info != null) {
			success = true;
			int error = JsonBeanUtil.getIntOrDefault(info, "error", 1);
			String msg = JsonBeanUtil.getString(info, "msg");
			JSONArray datas = JsonBeanUtil.getJsonArray(info, "datas");
			if (error == 0 && datas.length() > 0) {
				String cache = TextHelper.encodeBase64Bytes(info.toString().getBytes());
				ChatDao.saveJsonData(userId, "" + crowdId, "get_offline_msg_by_crowd_id", cache);
				saveCrowdMessages(userId, datas);
			}
		}
		return success;
	}

	/**
	 * Builds a Crowd_List from a notify payload; text that does not parse gives an unfilled bean,
	 * not null. The id comes from "crowd_id", or from "crwod_id" when "crowd_id" is absent or
	 * null. An empty BASE_NAME selects the layout keyed by crowd_name, crowd_icon and gfnick;
	 * otherwise BASE_IMG and operate_name are used. Both layouts put member_type into BASE_NNT,
	 * which buildNotifyInfo's 303/311 branch uses to pick its text.
	 */
	public static Crowd_List parseCrowdInfo(String result) {
		Crowd_List crowd = new Crowd_List();
		JSONObject info = JsonBeanUtil.parseJsonObject(result);
		if (info != null) {
			if (info.isNull("crowd_id")) {
				crowd.setId(JsonBeanUtil.getInt(info, "crwod_id"));
			} else {
				crowd.setId(JsonBeanUtil.getInt(info, "crowd_id"));
			}
			crowd.setName(JsonBeanUtil.getString(info, "BASE_NAME"));
			if (crowd.getName().length() == 0) {
				crowd.setName(JsonBeanUtil.getString(info, "crowd_name"));
				crowd.setNumber(JsonBeanUtil.getStringOrDefault(info, "BASE_NUMBER", "0"));
				crowd.setBASE_IMG(JsonBeanUtil.getString(info, "crowd_icon"));
				crowd.setBASE_MARK(JsonBeanUtil.getString(info, "gfnick"));
				crowd.setBASE_NNT(JsonBeanUtil.getInt(info, "member_type"));
			} else {
				crowd.setNumber(JsonBeanUtil.getStringOrDefault(info, "BASE_NUMBER", "0"));
				crowd.setBASE_IMG(JsonBeanUtil.getString(info, "BASE_IMG"));
				crowd.setBASE_MARK(JsonBeanUtil.getString(info, "operate_name"));
				crowd.setBASE_NNT(JsonBeanUtil.getInt(info, "member_type"));
			}
		}
		return crowd;
	}

	/**
	 * Reads the camel-case "orderId" key alongside "order_num", both defaulting to "0", and never
	 * returns null.
	 */
	public static MallOrderInfo parseMallOrderInfo(String result) {
		MallOrderInfo info = new MallOrderInfo();
		JSONObject o = JsonBeanUtil.parseJsonObject(result);
		if (o != null) {
			info.setOrder_id(JsonBeanUtil.getStringOrDefault(o, "orderId", "0"));
			info.setOrder_num(JsonBeanUtil.getStringOrDefault(o, "order_num", "0"));
			info.setOrder_base_info(JsonBeanUtil.getString(o, "product_name"));
		}
		return info;
	}
	/**
	 * Rebuilds AppState.crowdKeys on the calling thread as ",Q<id>" per crowd, so crowds 12 and 34
	 * give ",Q12,Q34" and the keys are ready before any network work. It then starts a background
	 * syncCrowdList on the same text. The thread starts even when the text does not parse;
	 * syncCrowdList then returns false and saves nothing.
	 */
	public static void fetchCrowdsAsync(final int userId, final String result) {
		JSONObject data = JsonBeanUtil.parseJsonObject(result);
		if (data != null) {
			JSONArray datas = JsonBeanUtil.getJsonArray(data, "datas");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < datas.length(); i++) {
				JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, i);
				int crowdId = FormatUtils.parseInt(JsonBeanUtil.getString(item, "ID"));
				sb.append(",Q");
				sb.append(crowdId);
			}
			AppState.crowdKeys = sb.toString();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				syncCrowdList(result, userId);
			}
		}).start();
	}

	/**
	 * Turns one notify record into a GFNotifyInfo for display. It fills the header fields, then
	 * for the JSON part fills title, image, content, attached object and section code by type.
	 * Finally it resolves the section name and lets the payload's own section or type fields
	 * override the display text. For type 312 it returns null when no product is found.
	 */
	public static GFNotifyInfo buildNotifyInfo(String messageId, int type, int sendGfid, String sendNotify, int isread, String send_time) {
		String notifyJson = sendNotify;
		// A payload without "{" is treated as base64 and decoded once; a payload already in JSON
		// form is used as it stands.
		if (sendNotify.indexOf("{") == -1) {
			notifyJson = TextHelper.decodeBase64(sendNotify);
		}
		GFNotifyInfo info = new GFNotifyInfo();
		info.setMsg_id(messageId);
		info.setType(type);
		info.setGfid(sendGfid);
		info.setNotify_json(notifyJson);
		info.setNotify_type(ImServerApi.getNotifyType(info.getType(), notifyJson));
		info.setRead(isread);
		String dateString = send_time;
		// Only the first 19 characters of the send time are kept, so a 25-character value is cut
		// to 19. The cut string is stored as the time, and its normalized form is passed to
		// formatChineseDate for the date.
		if (send_time.length() > 19) {
			dateString = dateString.substring(0, 19);
		}
		String parsedDate = DateTimeUtils.normalizeDate(dateString);
		info.setTime(dateString);
		info.setDate(DateTimeUtils.formatChineseDate(parsedDate));
		// The JSON part is the slice from the first "{" to the last "}". For type 312 with no
		// "notifyTime" text, the slice runs from "[" to "]" instead, and it is later read as a
		// product array. If no valid slice exists, the info comes back with header fields only, no
		// id and no section.
		int beginPos = notifyJson.indexOf("{");
		int endPos = notifyJson.lastIndexOf("}");
		int i = notifyJson.indexOf("notifyTime");
		if (info.getType() == 312 && i == -1) {
			beginPos = notifyJson.indexOf("[");
			endPos = notifyJson.lastIndexOf("]");
		}
		if (beginPos != -1 && endPos != -1 && endPos > beginPos) {
			String parseJson = notifyJson.substring(beginPos, endPos + 1);
			JSONObject object = JsonBeanUtil.parseJsonObject(parseJson);
			info.detail_url = "";
			Context c = DateTimeUtils.getCurrentContext();
			info.setId(JsonBeanUtil.getString(object, "id"));
			// Several types reuse fields for values that are not what the setter names suggest:
			// 317 keeps the order number as img and the supplier type as title, 322 keeps the
			// project name as img and the project id as title, and 333 keeps the report reason as
			// img. Consumers must read these per type.
			switch (info.getType()) {
				case 5:
				case 6:
				case 7:
					info.setImg(JsonBeanUtil.getString(object, "s_head"));
					info.setTitle(JsonBeanUtil.getDecodedString(object, "s_nick"));
					info.setContent(JsonBeanUtil.getDecodedString(object, "s_requestBuf"));
					info.section_code = "A01";
					// Type 5 uses notify_5, while types 6 and 7 both use notify_6; in each case
					// the nick is the format argument.
					info.show_title = c.getString(info.getType() == 5 ? R.string.notify_5 : R.string.notify_6, info.getTitle());
					info.show_content = info.getContent();
					break;
				case 301:
					InviteInfo invite = parseInviteInfo(notifyJson);
					info.setObj(invite);
					info.setImg(invite.getClub_logo());
					String club_name = invite.getClub_name();
					String project_name = invite.getProject_name();
					// The member type is parsed as a number and mapped to a title through
					// TypeTitleLoader before being put into the invitation text.
					String member_type = TypeTitleLoader.getTitle(FormatUtils.parseInt(invite.getMember_type()));
					String s = String.format(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation_str), project_name, member_type);
					info.setTitle(club_name);
					info.setContent(s);
					info.section_code = "A04";
					break;
				case 302:
					InviteInfo invite_1 = parseInviteReply(notifyJson);
					// An operate_state of "0" (stored as member_type by parseInviteReply) selects
					// the agree text, and any other value selects the refuse text.
					if (invite_1.getMember_type().equals("0")) {
						info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation_agree_str, invite_1.getClub_name(), invite_1.getProject_name()));
					} else {
						info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation_refuse_str, invite_1.getClub_name(), invite_1.getProject_name()));
					}
					info.setObj(invite_1);
					info.section_code = "A04";
					break;
				case 303:
				case 311:
					Crowd_List crowd = parseCrowdInfo(notifyJson);
					info.setObj(crowd);
					info.setTitle(crowd.getName());
					info.setImg(crowd.getBASE_IMG());
					String gfnick = JsonBeanUtil.getString(object, "gfnick");
					int gfid = JsonBeanUtil.getInt(object, "gfid");
					String title2 = "";
					String content2 = "";
					// BASE_NNT 0, 1 and 2 each select a pair of strings, and gfid equal to the
					// current user picks the variant about oneself. Any other BASE_NNT leaves both
					// title and content empty.
					if (crowd.getBASE_NNT() == 0) {
						if (gfid == AppState.userId) {
							content2 = DateTimeUtils.getCurrentContext().getString(R.string.quit_from_crowd);
							title2 = DateTimeUtils.getCurrentContext().getString(R.string.notify_303_qm, crowd.getName());
						} else {
							content2 = DateTimeUtils.getCurrentContext().getString(R.string.quit_member_from_crowd, gfnick);
							title2 = DateTimeUtils.getCurrentContext().getString(R.string.notify_303_qh, crowd.getName(), gfnick);
						}
					} else if (crowd.getBASE_NNT() == 1) {
						if (gfid == AppState.userId) {
							content2 = DateTimeUtils.getCurrentContext().getString(R.string.quit_crowd_by_creater);
							title2 = DateTimeUtils.getCurrentContext().getString(R.string.notify_303_cm, crowd.getName());
						} else {
							content2 = DateTimeUtils.getCurrentContext().getString(R.string.quit_member_by_creater, gfnick);
							title2 = DateTimeUtils.getCurrentContext().getString(R.string.notify_303_ch, crowd.getName(), gfnick);
						}
					} else if (crowd.getBASE_NNT() == 2) {
						if (gfid == AppState.userId) {
							content2 = DateTimeUtils.getCurrentContext().getString(R.string.invite_into_crowd_member, crowd.getBASE_MARK());
							title2 = DateTimeUtils.getCurrentContext().getString(R.string.notify_303_am, crowd.getName());
						} else {
							content2 = DateTimeUtils.getCurrentContext().getString(R.string.invite_into_crowdmember, crowd.getBASE_MARK(), gfnick);
							title2 = DateTimeUtils.getCurrentContext().getString(R.string.notify_303_ah, crowd.getName(), gfnick);
						}
					}
					info.setContent(content2);
					info.section_code = "A02";
					info.show_title = title2;
					info.show_content = "";
					break;
				case 305:
					info.setTitle(JsonBeanUtil.getString(object, "crowd_name"));
					DateTimeUtils.getCurrentContext().getString(R.string.dissolve_crowd);
					info.section_code = "A02";
					info.show_title = c.getString(R.string.notify_305, info.getTitle());
					info.show_content = "";
					break;
				case 306:
					InviteInfo invite_2 = parseQualificationInvite(notifyJson);
					info.setObj(invite_2);
					String member_type2 = TypeTitleLoader.getTitle(FormatUtils.parseInt(invite_2.getMember_type()));
					String qualification_s = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation_str, invite_2.getProject_name(), member_type2);
					info.setTitle(invite_2.getClub_name());
					info.setContent(qualification_s);
					info.section_code = "A04";
					break;
				case 307:
					InviteInfo invite_3 = parseProjectInvite(notifyJson);
					String member_type3 = TypeTitleLoader.getTitle(FormatUtils.parseInt(invite_3.getMember_type()));
					// parseProjectInvite stores actionType in project_id, so "1" here chooses the
					// agree text and any other value the refuse text. The member type title is put
					// before the project name.
					if (invite_3.getProject_id().equals("1")) {
						info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation_agree_str, invite_3.getClub_name(), member_type3 + invite_3.getProject_name()));
					} else {
						info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation_refuse_str, invite_3.getClub_name(), member_type3 + invite_3.getProject_name()));
					}
					info.setObj(invite_3);
					info.section_code = "A04";
					break;
				case 317:
					info.section_code = "A16";
					info.setImg(JsonBeanUtil.getString(object, "order_num"));
					info.setTitle(JsonBeanUtil.getString(object, "pay_supplier_type"));
					info.setContent(JsonBeanUtil.getString(object, "payState"));
					info.setObj(JsonBeanUtil.getString(object, "total_money"));
					String notifyTime = JsonBeanUtil.getString(object, "notifyTime");
					int type_wx = FormatUtils.parseInt(info.getTitle());
					String paytile = "";
					// Supplier types 2 and 190 map to the same label, and a value not listed
					// leaves the label empty.
					switch (type_wx) {
						case 0:
							paytile = c.getString(R.string.pay_by_ipay);
							break;
						case 1:
							paytile = c.getString(R.string.pay_by_bank);
							break;
						case 2:
							paytile = c.getString(R.string.pay_by_wx);
							break;
						case 190:
							paytile = c.getString(R.string.pay_by_wx);
							break;
					}
					info.show_title = c.getString(R.string.notify_317_title);
					// The format arguments are, in order: the total money (held as obj), the order
					// number (held as img), the payment label, the full notify JSON and
					// notifyTime.
					info.show_content = c.getString(R.string.notify_317_content_, info.getObj(), info.getImg(), paytile, info.getNotify_json(), notifyTime);
					break;
				case 318:
					info.section_code = "A16";
					MallOrderInfo mallOrderInfo = parseMallOrderInfo(notifyJson);
					int payState = FormatUtils.parseInt(JsonBeanUtil.getString(object, "payState"));
					// payState 0 builds the refund-success text with the supplier label; any other
					// value builds the refund-failure text with the order number only.
					if (payState == 0) {
						int pay_supplier_type = FormatUtils.parseInt(JsonBeanUtil.getString(object, "pay_supplier_type"));
						String str_pay_type_refund = "";
						switch (pay_supplier_type) {
							case 0:
								str_pay_type_refund = DateTimeUtils.getCurrentContext().getString(R.string.pay_by_ipay);
								break;
							case 1:
								str_pay_type_refund = DateTimeUtils.getCurrentContext().getString(R.string.pay_by_bank);
								break;
							case 2:
								str_pay_type_refund = DateTimeUtils.getCurrentContext().getString(R.string.pay_by_wx);
								break;
						}
						info.setTitle(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_order_refund_success, mallOrderInfo.getOrder_num(), str_pay_type_refund));
					} else {
						info.setTitle(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_order_refund_fail, mallOrderInfo.getOrder_num()));
					}
					info.setObj(mallOrderInfo);
					break;
				case 309:
					GameInviteInfo game_invite = parseGameInvite(notifyJson);
					info.setImg(game_invite.getClub_logo());
					info.setTitle(game_invite.getClub_name());
					info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_game_invitation_str, game_invite.getGame_title()));
					info.setObj(game_invite);
					info.section_code = "A06";
					break;
				case 310:
					GameInviteInfo game_invite_reply = parseGameInviteBrief(notifyJson);
					if (game_invite_reply.getActionType().equals("0")) {
						info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_game_invitation_agree_str, game_invite_reply.getClub_name()));
					} else {
						info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_game_invitation_refuse_str, game_invite_reply.getClub_name()));
					}
					info.setObj(game_invite_reply);
					info.section_code = "A06";
					break;
				case 312:
					info.section_code = "A13";
					ArrayList<ClubNews> product_list = new ArrayList<ClubNews>();
					JSONArray array = null;
					// When there is no "notifyTime", the whole bracketed slice is the product
					// array; otherwise the "products" field is read, or an empty array when it is
					// absent or null.
					if (i == -1) {
						array = JsonBeanUtil.parseJsonArray(parseJson);
					} else if (object.isNull("products")) {
						array = new JSONArray();
					} else {
						array = JsonBeanUtil.getJsonArray(object, "products");
					}
					int len = array.length();
					for (int pos = 0; pos < len; pos++) {
						ClubNews news = new ClubNews();
						JSONObject info_1 = JsonBeanUtil.getJsonObjectAt(array, pos);
						news.setId(JsonBeanUtil.getString(info_1, "id"));
						news.setTitle(JsonBeanUtil.getDecodedString(info_1, "product_name"));
						news.setImageurl(JsonBeanUtil.getString(info_1, "logo"));
						news.setSource(JsonBeanUtil.getString(info_1, "banner"));
						news.setContent(JsonBeanUtil.getDecodedString(info_1, "des"));
						// The first product supplies the image, title and content shown for the
						// whole notification.
						if (pos == 0) {
							info.setImg(news.getImageurl());
							info.setTitle(news.getTitle());
							info.setContent(news.getContent());
						}
						product_list.add(news);
					}
					info.setObj(product_list);
					// This is the only null result of buildNotifyInfo, so callers must check for
					// it when they handle type 312.
					if (product_list.size() == 0) {
						return null;
					}
					break;
				case 313:
					info.section_code = "A13";
					info.setImg(JsonBeanUtil.getString(object, "img"));
					info.setTitle(JsonBeanUtil.getDecodedString(object, "content"));
					info.setContent(JsonBeanUtil.getString(object, "time"));
					break;
				case 314:
				case 315:
				case 334:
				case 1001:
					info.section_code = "A17";
					info.setTitle(JsonBeanUtil.getString(object, "title"));
					info.setImg(JsonBeanUtil.getString(object, "pic"));
					info.setContent(JsonBeanUtil.getString(object, "content"));
					info.content_html = JsonBeanUtil.getString(object, "content_html");
					String u1 = JsonBeanUtil.getString(object, "url");
					// A non-empty url gets the current user's id appended: "&gfid=<id>" when it
					// already has a "?", otherwise "?gfid=<id>". An empty url stays "".
					info.setObj(u1.length() == 0 ? "" : (u1 += (u1.indexOf("?") != -1 ? "&" : "?") + "gfid=" + AppState.userId));
					break;
				case 316:
					info.section_code = "A13";
					info.setTitle(JsonBeanUtil.getString(object, "title"));
					info.setImg(JsonBeanUtil.getString(object, "pic"));
					info.setContent(JsonBeanUtil.getString(object, "content"));
					info.content_html = JsonBeanUtil.getString(object, "content_html");
					String u2 = JsonBeanUtil.getString(object, "url");
					info.setObj(u2.length() == 0 ? "" : (u2 += (u2.indexOf("?") != -1 ? "&" : "?") + "gfid=" + AppState.userId));
					break;
				case 319:
					info.section_code = "A04";
					String qname = JsonBeanUtil.getString(object, "qname");
					String project_name1 = JsonBeanUtil.getString(object, "project_name");
					info.setTitle(qname + " " + JsonBeanUtil.getString(object, "qualificate_num"));
					info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_accept_an_apply_str, qname, project_name1));
					break;
				case 320:
					info.section_code = "A04";
					info.setObj(parseInviteByType(info.getType(), notifyJson));
					String club_name2 = JsonBeanUtil.getString(object, "club_name");
					String project_name2 = JsonBeanUtil.getString(object, "project_name");
					String qualificate_num = JsonBeanUtil.getString(object, "qualificate_num");
					info.setTitle(club_name2);
					info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_relieve_club_qualification_str, club_name2, project_name2, qualificate_num));
					break;
				case 321:
					info.section_code = "A11";
					info.setImg(JsonBeanUtil.getString(object, "logo"));
					info.setTitle(JsonBeanUtil.getString(object, "title"));
					info.setContent(JsonBeanUtil.getDecodedString(object, "intro"));
					break;
				case 322:
					info.section_code = "A06";
					String nick = JsonBeanUtil.getString(object, "reson");
					String club_name1 = JsonBeanUtil.getString(object, "club_name");
					int changeNum = FormatUtils.parseInt(JsonBeanUtil.getString(object, "changeNum"));
					int changedNum = FormatUtils.parseInt(JsonBeanUtil.getString(object, "changedNum"));
					// The change shown is the new value minus the old one; changeNum 30 and
					// changedNum 50 give 20.
					int retNum = changedNum - changeNum;
					String s2 = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_project_integral_str, nick, club_name1, "" + retNum);
					info.setTitle(JsonBeanUtil.getString(object, "project_id"));
					info.setContent(s2);
					info.setImg(JsonBeanUtil.getString(object, "project_name"));
					break;
				case 323:
					info.section_code = "A05";
					String project_name3 = JsonBeanUtil.getString(object, "project_name");
					int changeNum2 = FormatUtils.parseInt(JsonBeanUtil.getString(object, "changedNum"));
					String[] lh_levels = DateTimeUtils.getCurrentContext().getResources().getStringArray(R.array.lh_level);
					// changedNum is used directly as the index into the lh_level array, so it has
					// to fall inside that array's range.
					String level = lh_levels[changeNum2];
					String s3 = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_member_level_changed_str, project_name3, level);
					info.setTitle(JsonBeanUtil.getString(object, "project_id"));
					info.setContent(s3);
					info.setImg(project_name3);
					break;
				case 324:
					info.section_code = "A04";
					String club_logo = JsonBeanUtil.getString(object, "club_logo");
					String club_name3 = JsonBeanUtil.getString(object, "club_name");
					info.setImg(club_logo);
					info.setTitle(club_name3);
					info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_club_offer, club_name3));
					break;
				case 325:
					info.section_code = "A04";
					String club_id = JsonBeanUtil.getStringOrDefault(object, "club_id", "0");
					String club_name4 = JsonBeanUtil.getString(object, "club_name");
					// reply defaults to 1, so a payload without it shows the refuse text; only an
					// explicit 0 shows agree.
					int reply = JsonBeanUtil.getIntOrDefault(object, "reply", 1);
					info.setId(club_id);
					info.setTitle(club_name4);
					if (reply == 0) {
						info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_clubmember_apply_reply_agree));
					} else {
						info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_clubmember_apply_reply_refuse));
					}
					break;
				case 326:
					info.section_code = "A17";
					info.setId(JsonBeanUtil.getString(object, "apply_id"));
					info.setTitle(JsonBeanUtil.getString(object, "title"));
					info.setImg(JsonBeanUtil.getString(object, "s_head"));
					info.setGfid(JsonBeanUtil.getInt(object, "s_gfid"));
					info.setContent(JsonBeanUtil.getString(object, "content"));
					info.setObj(parseInviteByType(info.getType(), notifyJson));
					break;
				case 327:
					info.section_code = "A04";
					info.setObj(parseInviteByType(info.getType(), notifyJson));
					info.setId(JsonBeanUtil.getString(object, "id"));
					info.setTitle(JsonBeanUtil.getString(object, "club_name"));
					info.setContent(DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_relieve_club_member_str, info.getTitle(), JsonBeanUtil.getString(object, "project_name")));
					break;
				case 330:
				case 331:
				case 356:
					info.section_code = "A04";
					info.setTitle(JsonBeanUtil.getString(object, "title"));
					info.setImg(JsonBeanUtil.getString(object, "pic"));
					info.setContent(JsonBeanUtil.getString(object, "content"));
					info.setId(JsonBeanUtil.getString(object, "invite_id"));
					break;
				case 332:
					info.section_code = "A17";
					info.setTitle(JsonBeanUtil.getString(object, "title"));
					info.setImg(JsonBeanUtil.getString(object, "pic"));
					info.setContent(JsonBeanUtil.getString(object, "content"));
					info.setId(JsonBeanUtil.getString(object, "insurance_id"));
					break;
				case 333:
					info.section_code = "A15";
					info.setTitle(JsonBeanUtil.getString(object, "title"));
					info.setImg(JsonBeanUtil.getString(object, "report_reason"));
					info.setContent(JsonBeanUtil.getString(object, "report_result"));
					info.setNotify_json(object.toString());
					info.setId(JsonBeanUtil.getString(object, "report_id"));
					int rtypeId = JsonBeanUtil.getInt(object, "rtype_id");
					String report_processing = JsonBeanUtil.getString(object, "report_processing");
					info.show_title = c.getString(R.string.notify_333_title);
					// rtype_id 1182 uses the three-argument content string; every other value uses
					// the four-argument one, which also includes the report reason.
					if (rtypeId == 1182) {
						info.show_content = c.getString(R.string.notify_333_content_1182, info.getTitle(), info.getContent(), report_processing);
					} else {
						info.show_content = c.getString(R.string.notify_333_content_1181, info.getTitle(), info.getImg(), info.getContent(), report_processing);
					}
					break;
				case 335:
					info.section_code = "A14";
					info.setTitle(JsonBeanUtil.getString(object, "title"));
					info.setImg(JsonBeanUtil.getString(object, "pic"));
					info.setContent(JsonBeanUtil.getString(object, "content"));
					info.content_html = JsonBeanUtil.getString(object, "content_html");
					String u3 = JsonBeanUtil.getString(object, "url");
					info.setObj(u3.length() == 0 ? "" : (u3 += (u3.indexOf("?") != -1 ? "&" : "?") + "gfid=" + AppState.userId));
					break;
				case 336:
				case 337:
				case 338:
				case 339:
				case 340:
				case 341:
				case 342:
				case 343:
				case 345:
				case 346:
				case 347:
					// these keep the default section code
					info.setTitle(JsonBeanUtil.getString(object, "title"));
					info.setImg(JsonBeanUtil.getString(object, "pic"));
					info.setContent(JsonBeanUtil.getString(object, "content"));
					info.content_html = JsonBeanUtil.getString(object, "content_html");
					String u4 = JsonBeanUtil.getString(object, "url");
					info.setObj(u4.length() == 0 ? "" : (u4 += (u4.indexOf("?") != -1 ? "&" : "?") + "gfid=" + AppState.userId));
					break;
				default:
					break;
			}
			// The section name is first looked up from stored data under "notify_section" plus the
			// code, so "A04" looks up "notify_sectionA04". Types that do not set a code look up
			// whatever code the bean already holds.
			info.section_name = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, "notify_section" + info.section_code, "notify_section");
			String section_code = JsonBeanUtil.getString(object, "section_code");
			// A payload section_code starting with "A" overrides code, name, title, detail url and
			// content, with content_html preferred and "content" as fallback. Otherwise a
			// non-empty "type" overrides the name and display fields but keeps the code set above.
			if (section_code.indexOf("A") == 0) {
				info.section_code = section_code;
				info.section_name = JsonBeanUtil.getString(object, "section_name");
				info.show_title = JsonBeanUtil.getString(object, "title");
				info.show_content = JsonBeanUtil.getString(object, "content_html");
				if (info.show_content.length() == 0) info.show_content = JsonBeanUtil.getString(object, "content");
				info.detail_url = JsonBeanUtil.getString(object, "url");
			} else if (JsonBeanUtil.getString(object, "type").length() > 0) {
				info.section_name = JsonBeanUtil.getString(object, "type");
				info.show_title = JsonBeanUtil.getString(object, "title");
				info.show_content = JsonBeanUtil.getString(object, "content_html");
				if (info.show_content.length() == 0) info.show_content = JsonBeanUtil.getString(object, "content");
				info.detail_url = JsonBeanUtil.getString(object, "url");
			}
		}
		return info;
	}

	/**
	 * Returns the account's gf_state, or -1. A missing response, a non-zero error or a missing
	 * gf_state each trigger a recursive retry while nRequestCount is below 3, so one call makes at
	 * most four requests. The counter is a shared static, so concurrent calls share one retry
	 * budget.
	 */
	public static int fetchGfState(int userId) {
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "check_weltetec");
		params.putInt("gfid", userId);
		String url = ApiUrls.getUserInfoUrl();
		JSONObject object = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int gf_state = -1;
		if (object != null) {
			int error = JsonBeanUtil.getIntOrDefault(object, "error", 1);
			if (error == 0) {
				nRequestCount = 0;
				gf_state = JsonBeanUtil.getIntOrDefault(object, "gf_state", -1);
			}
		}
		if (gf_state == -1) {
			if (nRequestCount < 3) {
				nRequestCount++;
				gf_state = fetchGfState(userId);
			} else {
				nRequestCount = 0;
			}
		}
		return gf_state;
	}
    /**
     * The message starts as a failure (arg1 1, failure text), so no response still reports
     * failure. A response sets arg1 to its error code and obj to its msg. Error 0 updates
     * AppState.password and the stored password. The message is sent exactly once, after
     * stringNewPass is cleared.
     */
    public static void setLoginPassword(String stringNewPass, Handler handler, int what) {
        String s = DateTimeUtils.getCurrentContext().getString(R.string.login_password_set_fail);
        Message m = handler.obtainMessage(what, 1, 1, s);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("set_ps", stringNewPass);
        ImServerApi.stringNewPass = stringNewPass;
        String url = ApiUrls.getUserUrl("First_set_login_ps");
        JSONObject data = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null) {
            m.arg1 = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            m.obj = JsonBeanUtil.getString(data, "msg");
            if (m.arg1 == 0) {
                AppState.password = stringNewPass;
                ChatDao.saveUserPassword(AppState.userId, stringNewPass);
            }
        }
        ImServerApi.stringNewPass = null;
        handler.sendMessage(m);
	}

	/**
	 * Maps a notify type to its list label. The generic types read "type" from the notify JSON and
	 * fall back to "title" when it is empty, and unknown types give "". Type 308 has a label here
	 * although buildNotifyInfo's switch gives it no body.
	 */
	public static String getNotifyType(int type, String notify) {
		String title = "";
		switch (type) {
			case 5:
			case 6:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_add_friend);
				break;
			case 7:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_delete_friend);
				break;
			case 301:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation);
				break;
			case 302:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation_reply);
				break;
			case 303:
			case 305:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_crowd_notify);
				break;
			case 306:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation);
				break;
			case 307:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation_reply);
				break;
			case 308:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_password_changed);
				break;
			case 309:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation);
				break;
			case 310:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_invitation_reply);
				break;
			case 311:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_crowd_notify);
				break;
			case 312:
			case 313:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_mall_sale);
				break;
			case 314:
			case 315:
			case 316:
			case 326:
			case 330:
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
			case 337:
			case 338:
			case 339:
			case 340:
			case 341:
			case 342:
			case 343:
			case 345:
			case 346:
			case 347:
			case 356:
			case 1001:
				JSONObject object = JsonBeanUtil.parseJsonObject(notify);
				if (object != null) {
					title = JsonBeanUtil.getString(object, "type");
					if (title.length() == 0) {
						title = JsonBeanUtil.getString(object, "title");
					}
				}
				break;
			case 317:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_payment_status);
				break;
			case 318:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_order_refund);
				break;
			case 319:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_accept_apply_for);
				break;
			case 320:
			case 327:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_relieve_club_qualification);
				break;
			case 321:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_subscribe_live_program);
				break;
			case 322:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_project_integral);
				break;
			case 323:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_member_level_changed);
				break;
			case 324:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_accept_an_offer);
				break;
			case 325:
				title = DateTimeUtils.getCurrentContext().getString(R.string.gf_notify_clubmember_apply_reply);
				break;
			default:
		}
		return title;
	}

	/**
	 * Copies matching fields of the parsed JSON into a new WebLinkInfo and returns it, filled or
	 * not.
	 */
	public static WebLinkInfo parseWebLinkInfo(String result) {
		WebLinkInfo info = new WebLinkInfo();
		JSONObject object = JsonBeanUtil.parseJsonObject(result);
		JsonBeanUtil.populateFromJsonObject(object, info);
		return info;
	}

	/**
	 * Returns true when share_type is 4 or client is 1; a missing field counts as 0. Because the
	 * return sits in finally, any exception thrown in the try, not only JSONException, is
	 * discarded and the method returns false instead.
	 */
	public static boolean isClientShare(String str) {
		boolean isShare = false;
		try {
			JSONObject obj = JsonBeanUtil.parseJsonObject(str);
			int share_type = obj.isNull("share_type") ? 0 : obj.getInt("share_type");
			int is_client = obj.isNull("client") ? 0 : obj.getInt("client");
			boolean isAPP = false;
			if (share_type == 4) {
				isAPP = true;
			}
			if (is_client == 1) {
				isAPP = true;
			}
			isShare = isAPP;
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			return isShare;
		}
	}

	/**
	 * Same as insertMessage with offline 0, keeping the caller's pushClick.
	 */
	public static boolean addMessage(boolean notify, int userid, int S_GF_ID, int S_GF_ACCOUNT, int R_GF_ID, int R_GF_ACCOUNT, int M_TYPE, String S_TIME, String M_MESSAGE, int S_LEN, int S_G, String messageId, int count, int sourceType, int isCustomerSend, String csId, int recall, int is_read, boolean pushClick)
	{
		return insertMessage(notify, userid, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, M_TYPE, S_TIME, M_MESSAGE, S_LEN, S_G, messageId, count, sourceType, isCustomerSend, csId, recall, is_read, pushClick, 0);
	}

	// Stores or dispatches one IM record by its message type; unknown types are rejected with false.
	public static boolean insertMessage(boolean notify, int userid, int S_GF_ID, int S_GF_ACCOUNT, int R_GF_ID, int R_GF_ACCOUNT, int M_TYPE, String S_TIME, String M_MESSAGE, int S_LEN, int S_G, String messageId, int count, int sourceType, int isCustomerSend, String csId, int recall, int is_read, boolean pushClick, int offline)
	{
		// crowd_msg_type is 1 for S_G 5 records not sent by customer service; it is passed on only
		// to handleRtcSignal.
		boolean isSuccess = true;
		int crowd_msg_type = (S_G == 5 && isCustomerSend != 1 ? 1 : 0);
		// The record starts with empty data, which each type branch fills. getbefore is the
		// inverse of pushClick, and read records get zt 0.
		DB_IMMsg msg = new DB_IMMsg(userid, M_TYPE, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, S_LEN, "", "0", S_TIME, S_G, messageId, R_GF_ID, sourceType, isCustomerSend, csId);
		msg.recall = recall;
		msg.is_read = is_read;
		msg.pushClick = pushClick;
		if (is_read == 1) {
			msg.zt = 0;
		}
		msg.count = count;
		msg.offline = offline;
		msg.getbefore = !pushClick;

		try {
			switch (M_TYPE) {
				case 1:
				case 18:
				case 23:
				case 26:
				case 46:
					// These types are stored after two base64 decodes of the payload.
					msg.data = TextHelper.decodeBase64(TextHelper.decodeBase64(M_MESSAGE));
					MessageDispatcher.getInstance().saveMessage(msg);
					break;
				case 2:
				case 16:
				case 19:
				case 20:
					// Types 2 and 19 are stored raw. Types 16 and 20 are decoded once and stored
					// as 2 and 19, so they share those types' handling later.
					msg.data = M_TYPE != 16 && M_TYPE != 20 ? M_MESSAGE : TextHelper.decodeBase64(M_MESSAGE);
					msg.type = M_TYPE == 16 ? 2 : M_TYPE == 20 ? 19 : M_TYPE;
					MessageDispatcher.getInstance().saveMessage(msg);
					break;
				case 3:
				case 4:
				case 17:
					// All three are decoded once, and 17 is stored as type 4.
					msg.type = M_TYPE == 17 ? 4 : M_TYPE;
					msg.data = TextHelper.decodeBase64(M_MESSAGE);
					MessageDispatcher.getInstance().saveMessage(msg);
					break;
				case 5:
				case 6:
				case 7: {
					String decoded = TextHelper.decodeBase64(TextHelper.decodeBase64(M_MESSAGE));
					MessageDispatcher.getInstance().handleIncomingMessage(userid, M_TYPE, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, decoded, S_TIME, messageId, S_G, pushClick);
					break;
				}
				case 29:
				case 30:
					MessageDispatcher.getInstance().handleRtcSignal(userid, M_TYPE, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, "0", S_TIME, TextHelper.decodeBase64(M_MESSAGE), S_G, messageId, count, R_GF_ID, sourceType, crowd_msg_type, csId);
					break;
				case 45:
					MessageDispatcher.getInstance().storeChatMessage(userid, M_TYPE, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, M_MESSAGE, "0", S_TIME, S_G, messageId, 1, R_GF_ID, sourceType, isCustomerSend, csId);
					break;
				case 303: {
					String decoded = TextHelper.decodeBase64(TextHelper.decodeBase64(M_MESSAGE));
					MessageDispatcher.getInstance().handleCrowdMemberChange(userid, M_TYPE, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, decoded, S_TIME, messageId, pushClick);
					break;
				}
				case 304: {
					String decoded = TextHelper.decodeBase64(TextHelper.decodeBase64(M_MESSAGE));
					MessageDispatcher.getInstance().handleCrowdJoin(userid, R_GF_ID, M_TYPE, decoded, S_TIME, messageId, sourceType, pushClick);
					break;
				}
				case 308: {
					String decoded = TextHelper.decodeBase64(M_MESSAGE);
					MessageDispatcher.getInstance().checkPasswordChange(userid, S_GF_ID, M_TYPE, decoded, S_TIME, messageId);
					break;
				}
				case 1000: {
					String decoded = TextHelper.decodeBase64(TextHelper.decodeBase64(M_MESSAGE));
					MessageDispatcher.getInstance().dispatchCommand(userid, M_TYPE, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, decoded, S_TIME, messageId, S_G, sourceType);
					break;
				}
				case 301:
				case 302:
				case 305:
				case 306:
				case 307:
				case 309:
				case 310:
				case 311:
				case 312:
				case 313:
				case 314:
				case 315:
				case 316:
				case 317:
				case 318:
				case 319:
				case 320:
				case 321:
				case 322:
				case 323:
				case 324:
				case 325:
				case 326:
				case 327:
				case 330:
				case 331:
				case 332:
				case 333:
				case 334:
				case 335:
				case 336:
				case 337:
				case 338:
				case 339:
				case 340:
				case 341:
				case 342:
				case 343:
				case 345:
				case 346:
				case 347:
				case 356:
				case 1001: {
					String decoded = TextHelper.decodeBase64(TextHelper.decodeBase64(M_MESSAGE));
					MessageDispatcher.getInstance().receiveMessage(userid, M_TYPE, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, decoded, S_TIME, messageId, S_G, sourceType);
					break;
				}
				case 348:
				case 349:
				case 350:
				case 351:
				case 352:
				case 353:
				case 354:
				case 357:
				case 358: {
					String decoded = TextHelper.decodeBase64(TextHelper.decodeBase64(M_MESSAGE));
					// Career records are reported here when the handler returns true, and can be
					// reported a second time by the general check after the switch.
					if (MessageDispatcher.getInstance().handleCareerMessage(userid, M_TYPE, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, decoded, S_G, messageId, sourceType)) {
						MessageDispatcher.getInstance().reportMessageStats(userid, M_TYPE, messageId, R_GF_ID, S_GF_ID, S_GF_ACCOUNT, S_G);
					}
					break;
				}
				default:
					// Unknown types return false here directly, skipping the stats check below.
					return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}

		// Stats are reported only when the caller asked for notification and ChatDao confirms the
		// message is now stored under this id, peer, S_G, type and csId.
		if (isSuccess && notify && ChatDao.hasChatMessage(messageId, R_GF_ID, S_GF_ID, S_G, M_TYPE, csId)) {
			MessageDispatcher.getInstance().reportMessageStats(userid, M_TYPE, messageId, R_GF_ID, S_GF_ID, S_GF_ACCOUNT, S_G);
		}
		return isSuccess;
	}
	/**
	 * Same as insertMessage with pushClick false, so the record gets getbefore true; every offline
	 * sync path inserts through this.
	 */
	public static boolean insertMessageNoPush(boolean notify, int userid, int S_GF_ID, int S_GF_ACCOUNT, int R_GF_ID, int R_GF_ACCOUNT, int M_TYPE, String S_TIME, String M_MESSAGE, int S_LEN, int S_G, String messageId, int count, int sourceType, int isCustomerSend, String csId, int recall, int is_read, int offline)
    {
        return insertMessage(notify, userid, S_GF_ID, S_GF_ACCOUNT, R_GF_ID, R_GF_ACCOUNT, M_TYPE, S_TIME, M_MESSAGE, S_LEN, S_G, messageId, count, sourceType, isCustomerSend, csId, recall, is_read, false, offline);
    }
	/**
	 * The password itself is not sent. The request carries an MD5 of action, user id, server time
	 * and password joined with no separators; user 42 at time 1000 with password "abc" hashes
	 * "check_login_password421000abc". It returns true only for a response with error 0.
	 */
	public static boolean checkLoginPassword(int userId, String ps) {
		String action = "check_login_password";
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", action);
		params.putInt("gfid", userId);
		long sign_ts = ApiRequester.getServerTime();
		params.putLong("sign_ts", sign_ts);
		String sign_buf = action + userId + sign_ts + ps;
		String sign = Md5Util.md5(sign_buf);
		params.putString("sign", sign);
		final String url = ApiUrls.getUserInfoUrl();
		JSONObject result = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		boolean isRight = false;
		if (result != null) {
			int error = JsonBeanUtil.getIntOrDefault(result, "error", 1);
			if (error == 0) {
				isRight = true;
			}
		}
		return isRight;
	}
	/**
	 * On success it uses the pageSparse entry when that has non-zero id and account; otherwise it
	 * fetches the profile. If the fetch gives id 0 and pageSparse holds an entry, that entry is
	 * used after all. The response's aes_key is then set on the friend, which is cached in
	 * queueSparse, registered, persisted, and the tab and views are refreshed.
	 */
	public static boolean addFriend(int tgf_id) {
		boolean isSuccess = false;
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "add_friend");
		params.putInt("gf_id", AppState.userId);
		params.putInt("tgf_id", tgf_id);
		String url = ApiUrls.getGfimInfoUrl();
		JSONObject object = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (object != null) {
			int error = JsonBeanUtil.getIntOrDefault(object, "error", 1);
			String msg = JsonBeanUtil.getString(object, "msg");
			String aes_key = JsonBeanUtil.getString(object, "aes_key");
			if (error == 0) {
				FriendListInfo friend = (FriendListInfo) AppState.pageSparse.get(tgf_id);
				if (friend == null || friend.getGF_ID() == 0 || friend.getGF_ACCOUNT() == 0) {
					friend = ImServerApi.fetchFriendInfo(tgf_id);
					if (friend.getGF_ID() == 0) {
						if (AppState.pageSparse.get(tgf_id) != null) {
							friend = (FriendListInfo) AppState.pageSparse.get(tgf_id);
						}
					}
				}
				friend.setAes_key(aes_key);
				AppState.queueSparse.put(tgf_id, friend);
				AppState.addPageId(tgf_id);
				FriendDb.saveFriend(friend);
				TabBar.toInforChange(1);
				PushMessageHandler.refreshAllViews();
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	/**
	 * Inserts crowd messages from last to first, so index 0 is handled last and alone carries the
	 * unread total and offline 0. Fields arrive as strings and are parsed to numbers, with S_G
	 * defaulting to "1". The crowd id comes from the index 0 receiver id, and its cache entry is
	 * deleted at the end. An empty array leaves the id at 0, so the entry keyed "0" is deleted.
	 */
	private static void saveCrowdMessages(int userId, JSONArray messages) {
		int noReadCount = 0, crowdId = 0;
		for (int i = messages.length() - 1; i >= 0; i--) {
			JSONObject message = JsonBeanUtil.getJsonObjectAt(messages, i);
			int S_F_ID = FormatUtils.parseInt(JsonBeanUtil.getString(message, "S_GF_ID"));
			int S_ACCOUNT = FormatUtils.parseInt(JsonBeanUtil.getString(message, "S_GF_ACCOUNT"));
			int R_F_ID = FormatUtils.parseInt(JsonBeanUtil.getString(message, "R_GF_ID"));
			int R_ACCOUNT = FormatUtils.parseInt(JsonBeanUtil.getString(message, "R_GF_ACCOUNT"));
			int M_TYPE = FormatUtils.parseInt(JsonBeanUtil.getString(message, "M_TYPE"));
			String S_TIME = JsonBeanUtil.getString(message, "S_TIME");
			String M_MESSAGE = JsonBeanUtil.getString(message, "M_MESSAGE");
			int S_LEN = FormatUtils.parseInt(JsonBeanUtil.getString(message, "S_LEN"));
			int S_G = FormatUtils.parseInt(JsonBeanUtil.getStringOrDefault(message, "S_G", "1"));
			String messageId = JsonBeanUtil.getString(message, "ID");
			int recall = JsonBeanUtil.getInt(message, "recall");
			int is_read = JsonBeanUtil.getInt(message, "is_read");
			if (is_read != 1) {
				noReadCount++;
			}
			if (i == 0) {
				crowdId = R_F_ID;
				ChatDao.updateChatOffline(0, 1);
			}
			ImServerApi.insertMessageNoPush(true, userId, S_F_ID, S_ACCOUNT, R_F_ID, R_ACCOUNT, M_TYPE, S_TIME, M_MESSAGE, S_LEN, S_G, messageId, (i == 0 ? noReadCount : 0), 5, 0, "0", recall, is_read, (i == 0 ? 0 : 1));
		}

		ChatDao.deleteJsonData(userId, "" + crowdId, "get_offline_msg_by_crowd_id");
	}
	/**
	 * Works like setLoginPassword but sends the old and new password to "edit_pass". The message
	 * starts as failure, takes the server's error and msg when a response arrives, updates the
	 * stored password only on error 0, and is sent once after stringNewPass is cleared.
	 */
	public static void changePassword(String oldPassword, String newPassword, Handler handler, int what) {
		String s = DateTimeUtils.getCurrentContext().getString(R.string.change_password_failure);
		Message m = handler.obtainMessage(what, 1, 1, s);
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "edit_pass");
		params.putInt("gf_id", AppState.userId);
		params.putString("pass", oldPassword);
		params.putString("npass", newPassword);
		ImServerApi.stringNewPass = newPassword;
		String url = ApiUrls.getGfimInfoUrl();
		JSONObject data = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (data != null) {
			m.arg1 = JsonBeanUtil.getIntOrDefault(data, "error", 1);
			m.obj = JsonBeanUtil.getString(data, "msg");
			if (m.arg1 == 0) {
				AppState.password = newPassword;
				ChatDao.saveUserPassword(AppState.userId, newPassword);
			}
		}
		ImServerApi.stringNewPass = null;
		handler.sendMessage(m);
	}

	/**
	 * The handler message defaults to what 1 with the failure text. A response replaces obj with
	 * its msg, or the failure text when msg is missing. Only error 0 with a crowd_id above 0 saves
	 * the crowd, adds the current user as member with admin level 2, and sets what 0, arg1 the id,
	 * arg2 the parsed crowd number and obj the name. Error 0 with id 0 still reports what 1.
	 */
	public static void createCrowd(String realname, Handler handler) {
		Message m = handler.obtainMessage();
		m.what = 1;
		m.obj = DateTimeUtils.getCurrentContext().getString(R.string.group_create_fail);
		SecureRequestParams params = new SecureRequestParams();
		params.putString("crowd_name", realname);
		String url = ApiUrls.getGfimUrl("create_crowd");
		JSONObject data = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (data != null) {
			int error = JsonBeanUtil.getIntOrDefault(data, "error", 1);
			m.obj = JsonBeanUtil.getStringOrDefault(data, "msg", DateTimeUtils.getCurrentContext().getString(R.string.group_create_fail));
			if (error == 0) {
				int crowd_id = JsonBeanUtil.getIntOrDefault(data, "crowd_id", 0);
				String crowd_number = JsonBeanUtil.getString(data, "crowd_num");
				if (crowd_id > 0) {
					Crowd_List crowd = new Crowd_List();
					crowd.setId(crowd_id);
					crowd.setNumber(crowd_number);
					crowd.setName(realname);
					crowd.setNum(0);
					crowd.setType(0);
					crowd.setBASE_IMG("");
					crowd.setAesKey(JsonBeanUtil.getString(data, "aes_key"));
					ChatDao.saveCrowd(crowd, AppState.userId, 1);
					AppState.addQueueId(crowd_id);

					Crowd_members member = new Crowd_members();
					member.setCROWD_ID(crowd_id);
					member.setID(0);
					member.setGF_ID(AppState.userId);
					member.setGF_ACCOUNT(AppState.userAccount);
					member.setMEMBER_ADMIN(2);
					member.setMEMBER_MARK(AppState.userName);
					member.setMEMBER_SEX("" + AppState.userSex);
					member.setMEMBER_MEMO("");
					member.setMEMBER_ICON(AppState.userIcon);
					ChatDao.saveCrowdMember(crowd_id, member);

					m.what = 0;
					m.arg1 = crowd_id;
					m.arg2 = FormatUtils.parseInt(crowd_number);
					m.obj = realname;
				}
			}
		}
		handler.sendMessage(m);
	}
	/**
	 * Stores the balance in AppState.beanBalance as a string, "0" when the field is missing, and
	 * returns true only on error 0.
	 */
	public static boolean fetchBeans(int userId) {
		boolean isSuccess = false;
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "get_beans_by_gfid");
		params.putInt("gfid", userId);
		String url = ApiUrls.getGfimInfoUrl();
		JSONObject result = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (result != null) {
			int error = JsonBeanUtil.getIntOrDefault(result, "error", 1);
			if (error == 0) {
				AppState.beanBalance = JsonBeanUtil.getStringOrDefault(result, "beans", "0");
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	/**
	 * Never returns null. Id 0 returns an unfilled bean without a request, and a failed request
	 * returns a bean with id 0, which addFriend checks for. The memo name is read from
	 * "GF_MEMO_NAME", while fetchUserInfo reads "gf_memo_name". The friend is cached and persisted
	 * only when aes_key is non-empty.
	 */
	public static FriendListInfo fetchFriendInfo(int friendGFId) {
		FriendListInfo friend = new FriendListInfo();
		if (friendGFId == 0) return friend;

		SecureRequestParams params = new SecureRequestParams();
		params.putInt("gfid", friendGFId);
		final String url = ApiUrls.getGfimUrl("get_user_info");
		JSONObject result = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (result != null) {
			int error = JsonBeanUtil.getIntOrDefault(result, "error", 1);
			JSONObject info = JsonBeanUtil.getJsonObject(result, "datas");
			if (error == 0 && info != null) {
				friend.setGF_MEMO_NAME(JsonBeanUtil.getString(info, "GF_MEMO_NAME"));
				friend.setGF_ID(friendGFId);
				friend.setGF_NAME(JsonBeanUtil.getString(info, "gf_name"));
				friend.setGF_ACCOUNT(JsonBeanUtil.getIntOrDefault(info, "gf_account", 0));
				friend.setGRQM(JsonBeanUtil.getString(info, "grqm"));
				friend.setTX(JsonBeanUtil.getString(info, "gf_icon"));
				friend.setAes_key(JsonBeanUtil.getString(info, "aes_key"));
				friend.look_his = JsonBeanUtil.getInt(info, "look_his");
				friend.show_mine = JsonBeanUtil.getInt(info, "show_mine");
				friend.can_see = JsonBeanUtil.getInt(info, "can_see");
				if (friend.getAes_key().length() > 0) {
					AppState.queueSparse.put(friendGFId, friend);
					AppState.entrySparse.remove(friendGFId);
					AppState.addPageId(friendGFId);
					FriendDb.saveFriend(friend);
				}
			}
		}
		return friend;
	}
	/**
	 * Returns null when the text does not parse. Each field is guarded with isNull, giving "0" for
	 * ids and type flags and "" for text. Because the return sits in finally, an exception partway
	 * through is discarded and a partly filled bean is returned.
	 */
	public static GameInviteInfo parseGameInvite(String buf) {
		GameInviteInfo info = null;
		try {
			JSONObject obj = JsonBeanUtil.parseJsonObject(buf);
			if (obj != null) {
				info = new GameInviteInfo();
				info.setGame_id(obj.isNull("game_id") ? "0" : obj.getString("game_id"));
				info.setGame_title(obj.isNull("game_title") ? "" : obj.getString("game_title"));
				info.setGame_logo(obj.isNull("game_logo") ? "" : obj.getString("game_logo"));
				info.setProject_name(obj.isNull("project_name") ? "" : obj.getString("project_name"));
				info.setProject_id(obj.isNull("project_id") ? "0" : obj.getString("project_id"));
				info.setGame_level(obj.isNull("game_level") ? "" : obj.getString("game_level"));
				info.setGame_group(obj.isNull("game_group") ? "" : obj.getString("game_group"));
				info.setGame_area(obj.isNull("game_area") ? "" : obj.getString("game_area"));

				info.setClub_id(obj.isNull("club_id") ? "0" : obj.getString("club_id"));
				info.setClub_name(obj.isNull("club_name") ? "" : obj.getString("club_name"));
				info.setClub_logo(obj.isNull("club_logo") ? "" : obj.getString("club_logo"));
				info.setGame_time(obj.isNull("game_time") ? "" : obj.getString("game_time"));
				info.setActionType(obj.isNull("actionType") ? "0" : obj.getString("actionType"));
				info.setRefereeType(obj.isNull("refereeType") ? "0" : obj.getString("refereeType"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			return info;
		}
	}
	/**
	 * Reuses the club fields for the replying user: gfid goes into club_id, gfnick into club_name
	 * and weltetec into club_logo. buildNotifyInfo's 310 branch reads actionType "0" as agree.
	 */
	public static GameInviteInfo parseGameInviteBrief(String buf) {
		GameInviteInfo info = null;
		JSONObject obj = JsonBeanUtil.parseJsonObject(buf);
		if (obj != null) {
			info = new GameInviteInfo();
			info.setGame_id(JsonBeanUtil.getStringOrDefault(obj, "game_id", "0"));
			info.setActionType(JsonBeanUtil.getStringOrDefault(obj, "actionType", "0"));
			info.setClub_id(JsonBeanUtil.getStringOrDefault(obj, "gfid", "0"));
			info.setClub_name(JsonBeanUtil.getString(obj, "gfnick"));
			info.setClub_logo(JsonBeanUtil.getStringOrDefault(obj, "weltetec", "0"));
		}
		return info;
	}
	/**
	 * Returns null when the text does not parse; otherwise ids and member_type default to "0" and
	 * text fields come from getString.
	 */
	public static InviteInfo parseInviteInfo(String str) {
		JSONObject object = JsonBeanUtil.parseJsonObject(str);
		InviteInfo invite = null;
		if (object != null) {
			invite = new InviteInfo();
			invite.setClub_id(JsonBeanUtil.getStringOrDefault(object, "club_id", "0"));
			invite.setClub_name(JsonBeanUtil.getString(object, "club_name"));
			invite.setMember_type(JsonBeanUtil.getStringOrDefault(object, "member_type", "0"));
			invite.setAppend_buf(JsonBeanUtil.getString(object, "append_buf"));
			invite.setProject_name(JsonBeanUtil.getString(object, "project_name"));
			invite.setProject_id(JsonBeanUtil.getStringOrDefault(object, "project_id", "0"));
			invite.setClub_logo(JsonBeanUtil.getString(object, "club_logo"));
		}
		return invite;
	}
	/**
	 * Puts the invited user's id and nick into the club fields and operate_state into member_type,
	 * which buildNotifyInfo's 302 branch compares with "0".
	 */
	public static InviteInfo parseInviteReply(String buf) {
		JSONObject o = JsonBeanUtil.parseJsonObject(buf);
		InviteInfo info = null;
		if (o != null) {
			info = new InviteInfo();
			info.setClub_id(JsonBeanUtil.getStringOrDefault(o, "invited_gfid", "0"));
			info.setClub_name(JsonBeanUtil.getString(o, "invited_gfnick"));
			info.setProject_name(JsonBeanUtil.getString(o, "project_name"));
			info.setProject_id(JsonBeanUtil.getStringOrDefault(o, "project_id", "0"));
			info.setMember_type(JsonBeanUtil.getStringOrDefault(o, "operate_state", "0"));
		}
		return info;
	}
	/**
	 * The payload is base64-decoded before parsing; coordinates default to "0" and the result is
	 * null when the decoded text does not parse.
	 */
	public static LocationInfo parseLocationInfo(String buf) {
		JSONObject obj = JsonBeanUtil.parseJsonObject(TextHelper.decodeBase64(buf));
		LocationInfo info = null;
		if (obj != null) {
			info = new LocationInfo();
			info.setLatitude(JsonBeanUtil.getStringOrDefault(obj, "latitude", "0"));
			info.setLonitude(JsonBeanUtil.getStringOrDefault(obj, "longitude", "0"));
			info.setName(JsonBeanUtil.getString(obj, "name"));
			info.setCity(JsonBeanUtil.getString(obj, "city"));
			info.setAddress(JsonBeanUtil.getString(obj, "address"));
			info.pic = JsonBeanUtil.getString(obj, "pic");
		}
		return info;
	}
	/**
	 * Fills an InviteInfo with the field layout of type 320, 326 or 327. Any other type gives an
	 * empty bean, and text that does not parse gives null. For 320 the qualification number is
	 * kept in club_logo; for 326 the sender id and nick go into the club fields and apply_id into
	 * project_id.
	 */
	public static InviteInfo parseInviteByType(int type, String notify) {
		JSONObject o = JsonBeanUtil.parseJsonObject(notify);
		InviteInfo info = null;
		if (o != null) {
			info = new InviteInfo();
			switch (type) {
				case 320:
					info.setClub_id(JsonBeanUtil.getStringOrDefault(o, "club_id", "0"));
					info.setClub_name(JsonBeanUtil.getString(o, "club_name"));
					info.setClub_logo(JsonBeanUtil.getString(o, "qualificate_num"));
					info.setProject_name(JsonBeanUtil.getString(o, "project_name"));
					info.setProject_id(JsonBeanUtil.getStringOrDefault(o, "project_id", "0"));
					info.setAppend_buf(JsonBeanUtil.getString(o, "content"));
					break;
				case 326:
					info.setClub_id(JsonBeanUtil.getString(o, "s_gfid"));
					info.setClub_name(JsonBeanUtil.getString(o, "s_nick"));
					info.setProject_id(JsonBeanUtil.getString(o, "apply_id"));
					info.setMember_type(JsonBeanUtil.getString(o, "type"));
					info.setAppend_buf(JsonBeanUtil.getString(o, "content"));
					break;
				case 327:
					info.setClub_id(JsonBeanUtil.getString(o, "id"));
					info.setClub_name(JsonBeanUtil.getString(o, "club_name"));
					info.setAppend_buf(JsonBeanUtil.getString(o, "content"));
					info.setProject_name(JsonBeanUtil.getString(o, "project_name"));
					info.setProject_id(JsonBeanUtil.getStringOrDefault(o, "project_id", "0"));
					break;
			}
		}
		return info;
	}

	/**
	 * Returns the first returned record's M_MESSAGE decoded once from base64, or "" on no response
	 * or a non-zero error.
	 */
	public static String fetchMessageContentById(String messageid) {
		String buf = "";
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "get_offline_msg_by_mssid");
		params.putInt("gfid", AppState.userId);
		params.putString("message_id", messageid);
		String url = ApiUrls.getGfimInfoUrl();
		JSONObject object = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (object == null) return buf;
		int error = JsonBeanUtil.getIntOrDefault(object, "error", 1);
		if (error == 0) {
			JSONArray datas = JsonBeanUtil.getJsonArray(object, "datas");
			JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, 0);
			buf = TextHelper.decodeBase64(JsonBeanUtil.getString(item, "M_MESSAGE"));
		}
		return buf;
	}

	/**
	 * Keeps qualification_type as member_type, which buildNotifyInfo's 306 branch maps to a title;
	 * it returns null when the text does not parse.
	 */
	public static InviteInfo parseQualificationInvite(String buf) {
		JSONObject o = JsonBeanUtil.parseJsonObject(buf);
		InviteInfo info = null;
		if (o != null) {
			info = new InviteInfo();
			info.setClub_id(JsonBeanUtil.getStringOrDefault(o, "club_id", "0"));
			info.setClub_name(JsonBeanUtil.getString(o, "club_name"));
			info.setProject_name(JsonBeanUtil.getString(o, "project_name"));
			info.setProject_id(JsonBeanUtil.getStringOrDefault(o, "project_id", "0"));
			info.setMember_type(JsonBeanUtil.getStringOrDefault(o, "qualification_type", "0"));
			info.setAppend_buf(JsonBeanUtil.getString(o, "content"));
		}
		return info;
	}
	/**
	 * Keeps the sender's id and nick in the club fields and actionType in project_id, which
	 * buildNotifyInfo's 307 branch compares with "1".
	 */
	public static InviteInfo parseProjectInvite(String buf) {
		JSONObject obj = JsonBeanUtil.parseJsonObject(buf);
		InviteInfo info = null;
		if (obj != null) {
			info = new InviteInfo();
			info.setClub_id(JsonBeanUtil.getStringOrDefault(obj, "gfid", "0"));
			info.setClub_name(JsonBeanUtil.getString(obj, "gfnick"));
			info.setProject_name(JsonBeanUtil.getString(obj, "project_name"));
			info.setProject_id(JsonBeanUtil.getStringOrDefault(obj, "actionType", "0"));
			info.setMember_type(JsonBeanUtil.getStringOrDefault(obj, "qualification_type", "0"));
		}
		return info;
	}
	/**
	 * Tries the network first, and that path also refreshes the cached copy. When the request
	 * fails, reports an error or yields no questions, it decodes the cached
	 * "get_safe_question_http" text and parses that instead. The result is null when both sources
	 * fail.
	 */
	public static ArrayList fetchSecretQuestions() {
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "get_secrit_question_list");
		String url = ApiUrls.getUserInfoUrl();
		JSONObject json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		ArrayList data = null;
		if (json != null) {
			int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			JsonBeanUtil.getString(json, "msg");
			JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
			if (error == 0 && datas != null) {
				data = readCachedSecurityQuestionList(json.toString(), false);
			}
		}
		if (data == null) {
			String cache = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, null, "get_safe_question_http");
			cache = TextHelper.decodeBase64(cache);
			data = readCachedSecurityQuestionList(cache, true);
		}
		return data;
	}

}
