/*
 * Runs a bound service whose binder exposes the ChatPicInterface calls to other processes, each
 * one a thin adapter over this process's own state. Most calls either turn a JSON string into a
 * bean and hand it to the video download database and threads, read or write static fields in
 * AppState, or pass arguments straight to messaging, database and routing helpers. The download
 * calls share records in DownloadVideoDb and running threads in DownloadThread, both looked up by
 * URL. Every bind gets the same binder, and the lifecycle overrides only call the superclass.
 */
package cn.pelranor.zsyl.qmdd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;
import cn.pelranor.zsyl.qmdd.friend.db.DBContentProvider;
import cn.pelranor.zsyl.qmdd.friend.db.DatabaseManager;
import cn.pelranor.zsyl.qmdd.friend.db.DatabaseManager2;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.ClubDataApi;
import app.api.JsonBeanUtil;
import app.download.UniMpBridge;
import app.download.UniMpWgtManager;
import app.message.ChatSender;
import app.message.SessionManager;
import app.task2.DownloadThread;
import app.task2.VideoDownloadReporter;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.ImageActionMenu;
import app.ui2.LinkRouter;

import java.io.UnsupportedEncodingException;

public class ChatPicService extends Service
{
	/**
	 * Calls from other processes arrive on the binder thread pool, so these methods can run at the
	 * same time as each other and as the rest of this process.
	 */
	public final ChatPicInterface.Stub chatPicBinder = new ChatPicInterface.Stub() {
		
		@Override
		public void stopDownloadVideo(String str) throws RemoteException {
			DownloadVideoBean b = new DownloadVideoBean();
			JsonBeanUtil.populateFromJsonString(str, b);
			// The record is marked state 1, matched by path and URL, before the thread for that
			// URL is cancelled.
			DownloadVideoDb.updateDownloadState(1, b.getPath(), b.getUrl());
			DownloadThread.cancel(b.getUrl());
		}
		
		@Override
		public void insertDownloadVideo(String str) throws RemoteException {
			DownloadVideoBean b = new DownloadVideoBean();
			JsonBeanUtil.populateFromJsonString(str, b);
			// The record is saved before the thread starts, so getDownloadState can already find
			// it while the download is running; the reporter runs on its own, apart from the
			// download thread.
			DownloadVideoDb.saveDownloadVideo(b);
			new VideoDownloadReporter(b).start();
			DownloadThread t = new DownloadThread(b.getId(), b.getUrl(), b.getPath(), null, null, 2);
			t.start();
		}
		
		@Override
		public int getDownloadState(String bean) throws RemoteException {
			DownloadVideoBean b = new DownloadVideoBean();
			JsonBeanUtil.populateFromJsonString(bean, b);
			// The incoming bean only serves as the lookup key. A missing record gives -1.
			DownloadVideoBean db = DownloadVideoDb.queryDownloadVideo(b);
			int ret = db == null ? -1 : db.getState();
			// state 0 without a running download thread is reset to state 1
			if (ret == 0 && !DownloadThread.isDownloading(db.getUrl())) {
				ret = 1;
				DownloadVideoDb.updateDownloadState(1, db.getPath(), db.getUrl());
			}
			return ret;
		}
		
		@Override
		public void setCarChange() throws RemoteException {
			// Despite its name this clears the flag; together with getCarChange it lets a client
			// read the flag and then reset it.
			AppState.cartChanged = false;
		}
		
		@Override
		public boolean getCarChange() throws RemoteException {
			return AppState.cartChanged;
		}
		
		@Override
		public String QREncode(String url, int w, String classT) throws RemoteException
		{
			return ImageActionMenu.createQrFile(url, w, classT);
		}
		
		@Override
		public void onUniUpade(int type, String u) throws RemoteException 
		{
			UniMpWgtManager.applyUpdate(type, u);
		}
		
		@Override
		public void onUniVer(int v) throws RemoteException 
		{
			UniMpWgtManager.currentVersion = v;
		}
		
		@Override
		public String getUrlProtect() throws RemoteException 
		{
			// The cached entries are joined into one comma-separated string.
			return TextHelper.joinList(ClubDataApi.adCache, ",");
		}
		
		@Override
		public String getUrlConfig() throws RemoteException 
		{
			return JsonBeanUtil.toJsonString(ApiUrls.loadUrlConfig());
		}
		
		@Override
		public void GameRealScoreIm(int type, String str) throws RemoteException
		{
			// Both branches act only when str parses to a positive number, yet the raw string is
			// used as the key: "12" is added or removed under "GE", while "0" is ignored.
			if(type == 1)
			{
				int noSee = FormatUtils.parseInt(str);
				if(noSee > 0)AppState.addEntry(str, "GE");
			}
			else if(type == 2)
			{
				int noSee = FormatUtils.parseInt(str);
				if(noSee > 0)AppState.removeEntryRaw(str, "GE");
			}
		}
		
		@Override
		public void sendLiveMsg(int model, String rid, String myFollow, String fids, String text) throws RemoteException 
		{
			// For models 33 and 34, an empty or null myFollow adds or removes rid under "L" and
			// returns without sending. Otherwise myFollow is added or removed under "LP" and the
			// call falls through to send the text. Any other model sends straight away.
			if(model == 33)
			{
				if(FormatUtils.nullToEmpty(myFollow).equals(""))
				{
					AppState.addEntry(rid, "L");
					return;
				}
				else AppState.addEntry(myFollow, "LP");
			}
			else if(model == 34)
			{
				if(FormatUtils.nullToEmpty(myFollow).equals(""))
				{
					AppState.removeEntryRaw(rid, "L");
					return;
				}
				else AppState.removeEntryRaw(myFollow, "LP");
			}
			// myFollow and rid are sent as parsed integers, not as strings.
			ChatSender.sendText(model, FormatUtils.parseInt(myFollow), FormatUtils.parseInt(rid), fids, text, "0", 0, 20);
		}
		
		@Override
		public void sendGameMsg(int model, String rid, String myFollow, String fids, String text) throws RemoteException
		{
			// Models 0 and 1 only change the "GE" entry for myFollow and never send. Every other
			// model sends the text.
			if(model == 0)
				AppState.addEntry(myFollow, "GE");
			else if(model == 1)
				AppState.removeEntryRaw(myFollow, "GE");
			else
				ChatSender.sendText(model, FormatUtils.parseInt(myFollow), FormatUtils.parseInt(rid), fids, text, "0", 0, 20);
		}
		
		@Override
		public String getChatImg(int type, int width, int height, String path) throws RemoteException
		{
			return ChatDb.chatPointJson(type, width, height, path);
		}
		
		@Override
		public void AliveIm() throws RemoteException
		{
			DateTimeUtils.onViewResumed(null, null);
		}
		
		@Override
		public String getRealInfo() throws RemoteException {
			return JsonBeanUtil.toJsonString(AppState.realNameInfo);
		}
		
		@Override
		public String ShareMenu() throws RemoteException
		{
			return ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, String.valueOf(29), "get_memu_setting");
		}

		@Override
		public String getLocalMap() throws RemoteException {
			return "";
		}
		
		@Override
		public String getLoginInfo() throws RemoteException
		{
			return ChatDao.loadLoginUser();
		}

		@Override
		public String getLoginState() throws RemoteException
		{
			return ChatDao.getLastLoginJson();
		}
		
		@Override
		public void Quit() throws RemoteException
		{
			SessionManager.logoutAndExit();
		}

		@Override
		public void adverShow(String str) throws RemoteException
		{
			// A userId of 0 sends the user to the login page instead of opening the advert.
			if(AppState.userId == 0)
			{
				Intent intent = new Intent(DateTimeUtils.getCurrentContext(), LoginPageActivity.class);
				DateTimeUtils.getCurrentContext().startActivity(intent);
			}
			else
			{
				LinkRouter.openAdvert(str);
			}
		}

		@Override
		public String getProject() throws RemoteException
		{
			SimpleBean sb = ChatDao.getDefaultProject(AppState.userId);
			// Returns "id,name", or "0," when there is no default project.
			return sb == null ? "0," : (sb.id+","+sb.name);
		}

		@Override
		public int updateSql(String uriString, String values, String where) throws RemoteException
		{
			Uri uri = Uri.parse(uriString);
			int code = DBContentProvider.getUriCode(uri);
			// The statement is built by plain concatenation, and the where clause is added only
			// when it is non-empty. For example, values "a=1" with a null where gives "update T
			// set a=1". Uri codes 8 and 9 go to DatabaseManager2; every other code goes to
			// DatabaseManager.
			String sql = "update "+DBContentProvider.getTableName(uri)+" set "+values;
			sql += FormatUtils.nullToEmpty(where).length() == 0?"":(" where "+where);
			if(code != 8 && code != 9)
				return DatabaseManager.execSql(sql);
			else return DatabaseManager2.execSql(sql);
		}
		@Override
		public void setCollect_change_id() throws RemoteException
		{
			// Despite its name this clears the id to null, which getCollect_change_id then
			// returns.
			AppState.collectChangeId = null;
		}
		
		@Override
		public String getCollect_change_id() throws RemoteException
		{
			return AppState.collectChangeId;
		}
		
		@Override
		public void setAttantionChange(String pid, String id, int type) throws RemoteException {
			// One key per pid, with id as the tag. An empty result means nothing is stored yet.
			// Type 1 stores the id only when it is absent, type 0 deletes it only when present,
			// and any other type does nothing.
			String key = "qmdd_attantion_"+pid;
			Context context = DateTimeUtils.getCurrentContext();
			String u = ChatDao.loadJsonBaseByTag(context, AppState.userId, key, id);
			if(type == 1)
			{
				if(u.length() == 0)//启用收藏
					ChatDao.saveJsonData(AppState.userId, key, id, id);
			}
			if(type == 0)
			{
				if(u.length() > 0)
					ChatDao.deleteJsonData(AppState.userId, key, id);
			}
		}
		
		@Override
		public void onUniMPEventReceive(String appid, String page, String si) throws RemoteException {
			// si is parsed into a JSON object before it is passed on, and the first argument is
			// null.
			UniMpBridge.handleEvent(null, appid, page, JsonBeanUtil.parseJsonObject(si));
		}
	};  
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Every client gets this one shared binder instance.
		return chatPicBinder;
	}
}
