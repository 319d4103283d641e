/*
 * Runs one open chat screen for a friend, group or service conversation. It loads stored messages
 * from ChatDao on worker threads and passes them to the main-thread uiHandler by message code.
 * ChatAdapter's item list holds the history that is shown. Outgoing messages go through
 * addChatMessage, which stores a row, adds it to the list and hands uploadable types to
 * ChatSender. The live instance sits in the static sInstance from initChatAdapter until onDestroy,
 * so the static helpers let other code update or send into the open chat; with no screen up they
 * return false, "" or null. Activity results, the long-press menu and the input panel callbacks
 * all feed back into the same send and handler paths.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.bean.MessageList;
import cn.pelranor.zsyl.qmdd.chat.WebRTC.RtcActivity;
import cn.pelranor.zsyl.qmdd.chat.bean.ChatMsgEntity;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.TranslateSetActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.FUserInfoActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendMoreActivity;
import cn.pelranor.zsyl.qmdd.sj.GroupInformation;
import cn.pelranor.zsyl.qmdd.sj.GroupMemberSelectActivity;
import cn.pelranor.zsyl.qmdd.sj.SjSendToActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.ImageBean;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageScanActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogListAdapter;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.TextHelper;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;
import cn.pelranor.zsyl.qmdd.util.ThrottledItemClickListener;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.media.VideoUtils;
import app.message.ChatSender;

import app.api.JsonBeanUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import app.ui2.ActivityNav;
import app.ui2.ItemClickListener;
import app.ui2.TouchTargetFinder;
import app.ui2.VideoThumbnailUtil;

import app.crowd.sync.UserInfoFetcher;

import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.PageNavigator;

import chatcore.ApiConfig;
import chatcore.ChatCallback;
import chatcore.ChatEventListener;
import chatcore.ChatRouter;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;

import customerservice.AddCustomerServiceThread;
import customerservice.EvaluationSubmitThread;

import app.audio.SpeechRecognizeThread;
import app.audio.VoiceRecorder;

import imaging.BitmapUtils;

import app.im.task.ClearChatMessagesTask;
import app.im.task.DeleteMessageTask;
import app.im.task.ReadMessageTask;
import app.im.task.RecallMessageTask;

import app.image.ImageCache;

import app.widget.ChatAdapter;
import app.widget.FrameAnimator;

import app.log.AppLog;

import app.task2.TranslateTask;

/**
 * Implements ChatEventListener so the static helpers can reach the live screen through sInstance;
 * the SurfaceHolder callbacks only toggle surfaceReady.
 */
public class ChatActivity extends MyBaseActivity  implements SurfaceHolder.Callback , ChatEventListener {
	/**
	 * Set to this in initChatAdapter and cleared in onDestroy. Each static helper copies it into a
	 * local before the null check, so a clear that lands between the check and the call cannot hit
	 * a null field.
	 */
	private static ChatEventListener sInstance;

	/**
	 * Forwards to the open chat's onGroupClosed, which finishes the screen when both numbers match
	 * its chat; with no open chat nothing happens.
	 */
	public static void ClearChat(int gfid, int group) {
		var listener = sInstance;
		if (listener != null) {
			listener.onGroupClosed(gfid, group);
		}
	}

	/**
	 * Forwards to onMemberRemoved, which finishes the open screen when both numbers match its
	 * chat; with no open chat nothing happens.
	 */
	public static void DelMember(int gfid, int group) {
		var listener = sInstance;
		if (listener != null) {
			listener.onMemberRemoved(gfid, group);
		}
	}

	/**
	 * Only states 0 and 2 are forwarded. Any other zt, or no open chat, returns false without
	 * touching the list. Otherwise the result is onMsgStateChanged's: true when a shown row
	 * matched msg_id.
	 */
	public static boolean SendMsgState(int gfid, int group, String row_id, String msg_id, int zt, String msg_url, String msg, String imgurl, int msgtype, String name) {
		var listener = sInstance;
		if (listener == null || !(zt == 0 || zt == 2)) {
			return false;
		}
		return listener.onMsgStateChanged(gfid, group, row_id, msg_id, zt, msg_url, msg, imgurl, msgtype, name);
	}

	/**
	 * Static send path usable when the screen may be closed. sendGroup is checked as the chat group and
	 * send_dest_id as the peer. msgType is the message type, as in addChatMessage. If that chat
	 * is open, the live activity handles store and send. Otherwise the row is inserted directly
	 * and ChatSender is called from here.
	 */
	public static String chatMsgSend(int send_dest_id, int sendGroup, int account, String send_msg, int msg_time, String files_url, int msgType, int is_gif) {
		// When the target chat is open, the live activity stores, shows and uploads the message in
		// its own chat through addChatMessage, with msgType as the type and send_type 1. The
		// result is then that activity's row id.
		if (getonView(sendGroup, send_dest_id)) {
			return sendMessage("0", "", send_msg, msg_time, msgType, 1, true, true, 0, "0", files_url, AppState.userId);
		}
		String send_time = DateTimeUtils.getNowTime();
		// The row key comes from the wall clock and is recorded in AppState.sentRowids, as
		// addChatMessage does with its rowids.
		String rowid = String.valueOf(System.currentTimeMillis());
		AppState.sentRowids.add(rowid);
		String newid = "";
		String fileExt = "";
		// base_flag turns false only when a local file that the type needs is missing. In that
		// case the row is still stored but ChatSender is skipped.
		boolean base_flag = true;
		if (msgType == 1) {
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "", "", 3, send_time, sendGroup, "0", send_dest_id, "0");
		} else if (msgType == 2) {
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "" + msg_time, send_msg, 3, send_time, sendGroup, "0", send_dest_id, "0");
			// A missing voice file keeps the stored row but blocks the upload. The toast reports
			// low storage when less than 102400 bytes (100 KB) are free at basePath, and the
			// permission hint otherwise.
			if (!new File(send_msg).exists()) {
				base_flag = false;
				if (!MediaFileUtils.hasEnoughSpace(AppState.basePath, 102400L)) {
					DateTimeUtils.showToastText(DateTimeUtils.getCurrentContext(), DateTimeUtils.getCurrentContext().getResources().getString(R.string.sorry_storagespace_less_hundredKB_storage_failure));
				} else {
					DateTimeUtils.showToastText(DateTimeUtils.getCurrentContext(), DateTimeUtils.getCurrentContext().getResources().getString(R.string.please_insure_getvoicepermission_app));
				}
			}
		} else if (msgType == 16) {
			// Type 16 stores audioPath joined with getFileName(send_msg) as the row's path, where
			// type 2 stores send_msg itself.
			String imgurl = AppState.audioPath + MediaFileUtils.getFileName(send_msg);
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "" + msg_time, imgurl, 3, send_time, sendGroup, "0", send_dest_id, "0");
		} else if (msgType == 3) {
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "", "", 3, send_time, sendGroup, "0", send_dest_id, "0");
		} else if (msgType == 4) {
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "", send_msg, 3, send_time, sendGroup, "0", send_dest_id, "0");
			// The extension is taken only for an existing file, e.g. /p/a.jpg gives jpg, and is
			// passed to ChatSender as fileExt.
			if (!new File(send_msg).exists()) {
				base_flag = false;
			} else {
				int index = send_msg.lastIndexOf(".");//返回最后一个点的位置
				fileExt = send_msg.substring(index + 1, send_msg.length());//获取后缀名。
			}
		} else if (msgType == 17) {
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "", "", 3, send_time, sendGroup, "0", send_dest_id, "0");
			// Type 17 takes the extension without a file check. With no dot, lastIndexOf gives -1
			// and the whole string becomes fileExt.
			int index = send_msg.lastIndexOf(".");//返回最后一个点的位置
			fileExt = send_msg.substring(index + 1, send_msg.length());//获取后缀名。
		}else if (msgType == 302) {
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "", "", 3, send_time, sendGroup, "0", send_dest_id, "0");
		} else if (msgType == 18) {
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "", "", 3, send_time, sendGroup, "0", send_dest_id, "0");
		} else if (msgType == 29 || msgType == 30) {
			// Call messages carry JSON. Anything but an offer names an earlier invite by msg_id;
			// that invite's stored status is updated and the id is kept in this row. An offer
			// stores an empty id.
			JSONObject data = JsonBeanUtil.parseJsonObject(send_msg);
			String msg_id = "";
			if(!JsonBeanUtil.getString(data,"type").equals("offer")) {
				msg_id = JsonBeanUtil.getString(data, "msg_id");
				ChatDao.updateInviteStatus(msg_id, send_msg, send_time);
			}
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "", msg_id, 3, send_time, sendGroup, "0", send_dest_id, "0");
		} else if (msgType == 19) {
			// A video needs an existing file. A path with no dot returns "" and no row is stored.
			if (new File(send_msg).exists()) {
				String video_img;
				int index = send_msg.lastIndexOf(".");
				if(index==-1){
					return "";
				}
				// The thumbnail path swaps the extension for .jpg, so /v/clip.mp4 gives
				// /v/clip.jpg. The thumbnail is only generated when that path is not yet valid.
				video_img = send_msg.substring(0, index)+ ".jpg";
				if (!MediaFileUtils.isValidPath(video_img)) {
					VideoThumbnailUtil.saveVideoThumbnail(send_msg);
				}
				// The caller's msg_time is replaced by the clip's duration in milliseconds, cast
				// to int.
				msg_time = (int) VideoUtils.getDurationMillis(send_msg);

				newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "" + msg_time, send_msg, 2, send_time, sendGroup, "0", send_dest_id, "0");
			}else {
				base_flag = false;
				if (!MediaFileUtils.hasEnoughSpace(AppState.basePath, 102400L)) {
					DateTimeUtils.showToastText(DateTimeUtils.getCurrentContext(), DateTimeUtils.getCurrentContext().getResources().getString(R.string.sorry_storagespace_less_hundredKB_videostorage_failure));
				} else {
					DateTimeUtils.showToastText(DateTimeUtils.getCurrentContext(), DateTimeUtils.getCurrentContext().getResources().getString(R.string.please_insure_videoexits));
				}
			}
		} else if (msgType == 20) {
			// Type 20 keeps the remote send_msg and stores videoPath plus its file name as the
			// local path, with 1 in place of the 3 used by most types.
			String imgurl = AppState.videoPath + MediaFileUtils.getFileName( send_msg);
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "" + msg_time, imgurl, 1, send_time, sendGroup, "0", send_dest_id, "0");
		} else {
			newid = ChatDao.insertCustomerChatMessage(msgType, AppState.userId, send_dest_id, 1, "" + rowid, send_msg, "", "", 3, send_time, sendGroup, "0", send_dest_id, "0");
		}
		// Upload happens only when the files checked above exist and a row was stored. An empty
		// newid means nothing went to ChatSender, and "" is returned.
		if(base_flag && !newid.equals("")){
			ChatSender.sendMessage(msgType, send_dest_id, account, send_msg, rowid, newid, msg_time, sendGroup, fileExt, 0, "0");
		}
		return newid;
	}
    public static AudioManager getAudio_manager() {
		var listener = sInstance;
		return listener != null ? listener.getAudioManager() : null;
	}

	/**
	 * True only while the open chat is between onResume and onStop, that is while isResumed is
	 * set.
	 */
	public static boolean getonView() {
		var listener = sInstance;
		return listener != null ? listener.isActivityResumed() : false;
	}

	/**
	 * True when the open chat has this group and gfid. For group 2 with an open group chat, it is
	 * true when gfid is a member of that group.
	 */
	public static boolean getonView(int group, int gfid) {
		var listener = sInstance;
		return listener != null ? listener.canAccessChat(group, gfid) : false;
	}

	public final String tag = ChatActivity.class.getSimpleName();
	/**
	 * Rows per page for older and newer loads, and the lowest count loadHistoryTask loads.
	 */
	final int pageSize = 20;
	/**
	 * Peer or group id of the chat shown. onNewIntent can switch it and onDestroy sets it to 0.
	 */
	public int gfId;
	private int isMall = 0;
	public int account;
	/**
	 * The chat kind read from the intent. In addChatMessage a parameter with the same name holds
	 * the message type, so the kind is read there as this.group.
	 */
	public int group = 0;
	private ChatAdapter chatAdapter = null;
	public String name;
	public String iconUrl;
	public int projectId;
	public String projectName;
	private ImageView moreImageView;
	private MsgListView msgListView;
	TextView titleView;
	ChatEditView chatEditView;
	InputMethodManager inputMethodManager;
	public PopupWindow menuPopup;
	private boolean touchFlag;
	/**
	 * Id of the first row in the last batch appended. loadOlderTask reads rows before it, and
	 * onRefresh fills it from the first shown row when it is empty.
	 */
	String lastMsgId = "";
	int maxBubbleWidth;
	public int state = 0;
	Bitmap backgroundBitmap;
	private String noteName;
	boolean surfaceReady = false;
	private int imageWidth;
	private int imageHeight;
	int lastX = 0, lastY = 0, lastZ = 0;
	public String customTypeJson;
	public String webLink;
	TextView noReadView;
	/**
	 * noReadCount feeds the unread banner text and readMarkPosition is the id bound for
	 * loadUnreadTask. Both are filled by handler code 5; a readMarkPosition of -1 means no banner.
	 */
	int noReadCount = 0;
	int readMarkPosition = -1;
	private View mallInfoView;
	private MyImageView mallImage;
	private TextView mallTitle;
	private TextView mallContent;
	/**
	 * Set when the unread banner is tapped, so the next older batch scrolls the list to the top
	 * instead of keeping its place.
	 */
	boolean scrollToTopPending = false;
	View chatMoreSelectMenu;
	View chatEditContainer;
	/**
	 * When false, image-ready messages (code 16) only set chatAdapter.imageLoadPending instead of
	 * drawing.
	 */
	public boolean imageLoadEnabled = true;
	/**
	 * True while a pull-to-refresh is running; code 10 completes the list's refresh only in that
	 * case.
	 */
	boolean refreshing = false;
	/**
	 * The user id seen when the screen was created or last re-opened. onResume finishes the screen
	 * when a different user is logged in.
	 */
	int currentUid = 0;
	/**
	 * First load or full reload, run on its own thread. For a friend not yet in the friend list it
	 * fetches the profile; for a service chat it registers with the service, which replies as code
	 * 1010. It then loads the latest rows and reports the chat as read.
	 */
	private Runnable loadLatestTask = new Runnable() {
		@Override
		public void run() {
			if(group==0&&!FriendDb.isFriendWithKey(gfId)){
				(new UserInfoFetcher(gfId)).start();
			}

			if(group == 5) {
				new AddCustomerServiceThread(projectId, gfId, customTypeJson, uiHandler, 1010).start();
			}
			loadLatestMessages();
			ReadMessageTask.reportRead(group, gfId, null, 0);
			// Clears the guard so that onResume or a page replay can start another loader.
			if (workerThread != null) {
				workerThread = null;
			}
		}
	};
	/**
	 * Pull-to-refresh page. Reads up to pageSize rows older than lastMsgId and the first row's
	 * date, and sends them as code 9 to be put in front; 500 ms later code 10 ends the refresh. An
	 * empty page ends the refresh with arg1 1, which shows the no-more toast.
	 */
	private Runnable loadOlderTask = new Runnable() {
		@Override
		public void run() {
			// With nothing shown, the date bound is empty.
			String creat_time = chatAdapter.items.isEmpty() ? "" : ((ChatMsgEntity) chatAdapter.items.get(0)).getDate();
			var datas = ChatDao.loadOlderChats(lastMsgId, creat_time, gfId, group, pageSize);
			if (!datas.isEmpty()) {
				uiHandler.sendMessage(uiHandler.obtainMessage(9, datas));
	
				// 延迟500ms后重置刷新状态
				try {
					Thread.sleep(500);
				} catch (InterruptedException ignored) {
				} finally {
					uiHandler.sendMessage(uiHandler.obtainMessage(10));
				}
			} else {
				onHistoryLoaded(datas);
				uiHandler.sendMessage(uiHandler.obtainMessage(10, 1, 0));
			}
		}
	};
	/**
	 * Catch-up after resume or a replay marker: reads up to pageSize rows after the last shown row
	 * and appends them through code 8. An empty list loads nothing.
	 */
	private Runnable loadNewerTask = new Runnable() {
		@Override
		public void run() {
			if (chatAdapter.items.size() > 0) {
				ChatMsgEntity entity = (ChatMsgEntity) chatAdapter.items.get(chatAdapter.items.size() - 1);
				String rowid = entity.getId();
				String time = entity.getDate();
				var datas = ChatDao.loadNewerChats(rowid, time, gfId, group, pageSize);
				if (datas.size() > 0) {
					uiHandler.sendMessage(uiHandler.obtainMessage(8, datas));
	
					// 延迟500ms后重置刷新状态
					try {
						Thread.sleep(500);
					} catch (InterruptedException ignored) {
					} finally {
						uiHandler.sendMessage(uiHandler.obtainMessage(10));
					}
				}
			}
			if (workerThread != null) {
				workerThread = null;
			}
		}
	};
	/**
	 * Run from the unread banner. Loads the rows between the first shown id and readMarkPosition,
	 * clears the marker so the banner stays hidden, and sends the rows to be put in front (code
	 * 9).
	 */
	private Runnable loadUnreadTask = new Runnable() {
		@Override
		public void run() {
			var datas = ChatDao.loadChatBetween(gfId, FormatUtils.parseLong(((ChatMsgEntity) chatAdapter.items.get(0)).getId()), readMarkPosition, group);
			readMarkPosition = -1;
			noReadCount = 0;
			uiHandler.sendMessage(uiHandler.obtainMessage(9, datas));
		}
	};
	/**
	 * Reload of the same chat after the screen was left. Reads the stored unread count for the
	 * chat kind and loads that many recent rows, but never fewer than pageSize, then appends them
	 * and resets the count. For example, 7 unread loads 20 rows, 35 loads 35, and 0 loads nothing.
	 */
	private Runnable loadHistoryTask = new Runnable() {
		@Override
		public void run() {
			int total_num = 0;
			if (group == 0) {
				total_num = ChatDao.getFriendNum(gfId);
			} else if (group == 5) {
				total_num = ChatDao.getClubUnreadNum(gfId);
			} else {
				total_num = ChatDao.getCrowdNum(gfId);
			}
			if (total_num > 0) {
				if (total_num < pageSize) {
					total_num = pageSize;
				}
				var datas = ChatDao.loadRecentChats(gfId, total_num, group, null, 0);
				if (datas.size() > 0) {
					onHistoryLoaded(datas);
					uiHandler.sendMessage(uiHandler.obtainMessage(8, datas));
				}
				if (group == 0) {
					ChatDao.updateFriendNum(gfId, 0, 0);
				} else if (group == 5) {
					ChatDao.updateCustomerServiceNum(gfId, 0, 0, "");
				} else {
					ChatDao.updateCrowdNum(gfId, 0, 0);
				}
			}
			if (workerThread != null) {
				workerThread = null;
			}
		}
	};
	/**
	 * Set by loadLatestMessages; from then on each code 8 batch jumps to the end of the list.
	 */
	public boolean autoScrollToBottom = false;
	boolean isResumed;
	/**
	 * Guard for the loaders started through this field. A new loader starts only when it is null,
	 * and those tasks set it back to null when done.
	 */
	Thread workerThread;
	HashMap tempParams = new HashMap();
	int themeVersion;
	/**
	 * Set when the screen is left (onPause, onStop, the more button). onNewIntent for the same
	 * chat then runs loadHistoryTask once and clears it.
	 */
	boolean needReload = false;
	/**
	 * Time of the last type 3 send attempt; a second attempt within 100 ms is dropped.
	 */
	long lastSendTime = System.currentTimeMillis();

    /**
     * The list height that adjustListScroll compares against; it stays 0 until the first call.
     */
    int baseListHeight = 0;

	/**
	 * Main-thread hub. Workers, tasks, the adapter and the static helpers post codes here, so
	 * every change to the list and its views happens on the UI thread. An exception inside any
	 * case is printed and the message is dropped, so a stale position does not crash the screen.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				AppState.logEvent(tag, tag + " fHandler mag-> " + msg.what + " arg=" + msg.arg1 + "," + msg.arg2);
				switch (msg.what) {
					case 0: {
						int inputState = chatEditView.inputMode;
						// Code 0 toggles panel mode 2: from 2 it goes to 0, from any other mode to
						// 2. Code 3 does the same with mode 5.
						chatEditView.setInputMode(inputState, inputState == 2 ? 0 : 2);
						break;
					}
					case 1:
						chatEditView.speechPanel.cancel();
						break;
					case 3: {
						int inputState = chatEditView.inputMode;
						chatEditView.setInputMode(inputState, inputState != 5 ? 5 : 0);
						break;
					}
					case 4:
						if (msg.obj != null) {
							// Code 4 appends the text at the end of the input, not at the cursor.
							chatEditView.messageEdit.getText().insert(chatEditView.messageEdit.getText().toString().length(), (String) msg.obj);
						}
						break;
					case 5:
						// Code 5 comes from the first recent-chats load, because
						// loadLatestMessages passes uiHandler and 5. A zero count leaves the
						// unread marker as it is.
						if (msg.arg1 > 0) {
							noReadCount = msg.arg1;
							readMarkPosition = msg.arg2;
						}
						break;
					case 6:
						if (msg.arg1 == 1) {
							// VoiceRecorder.loadDuration has put the panel into preview mode and
							// hands over the recorded file (obj): play it.
							if (msg.obj != null && isAudioActive() && msg.arg2 == 2) {
								chatEditView.speechPanel.startPlayback((String) msg.obj);
							}
						} else if (msg.arg1 == 2) {
							// The panel asks to stop a preview (or any playing voice).
							chatEditView.speechPanel.stopPlayback();
							stopAudio();
						}
						break;
					case 47: {
						// Download progress for a video row. The view's tag must still equal the
						// url, so a recycled row now showing another message is not touched. arg1
						// up to 100 shows the bar and percent, 101 hides both, and 102 hides the
						// bar but shows the text.
						if (msg.obj == null) {
							return;
						}
						DownLoadVideoProgress progress = (DownLoadVideoProgress) msg.obj;
						String url = msg.getData().getString("url");
						if (progress != null && progress.progress_view.getTag() != null
								&& progress.progress_view.getTag().equals(url)) {
							if (msg.arg1 <= 100) {
								progress.progress.setVisibility(View.VISIBLE);
								progress.progress.setProgress(msg.arg1);
								progress.percent.setText(msg.getData().getString("progress"));
								progress.progress_view.setVisibility(View.VISIBLE);
							} else if (msg.arg1 == 101) {
								progress.progress.setVisibility(View.GONE);
								progress.progress_view.setVisibility(View.GONE);
							} else if (msg.arg1 == 102) {
								progress.progress.setVisibility(View.GONE);
								progress.percent.setText(msg.getData().getString("progress"));
								progress.progress_view.setVisibility(View.VISIBLE);
							}
						}
						break;
					}
					case 99:
						if (msg.obj != null) {
							String text = msg.obj.toString();
							chatEditView.messageEdit.setText(text);
							chatEditView.messageEdit.setSelection(text.length());
						}
						break;
					case 8:
						// Code 8 appends rows at the end. setSelection(items.size() + 1) targets a
						// position past the last message, so the list sits at its end.
						if (msg.obj instanceof ArrayList) {
							appendMessages(true, (ArrayList) msg.obj);
						}
						if (msgListView != null && autoScrollToBottom) {
							msgListView.setSelection(chatAdapter.items.size() + 1);
						}
						break;
					case 9:
						// Code 9 puts an older batch in front of the shown rows.
						if (msg.obj instanceof ArrayList) {
							appendMessages(false, (ArrayList) msg.obj);
						}
						break;
					case 10:
						// Code 10 ends a pull-to-refresh; arg1 1 means the page was empty.
						if (msgListView != null && refreshing) {
							msgListView.completeRefresh(true);
						}
						refreshing = false;
						if (msg.arg1 == 1) {
							DateTimeUtils.showToastResource(ChatActivity.this, R.string.no_more_chat);
						}
						break;
					case 11: {
						// Code 11 moves voice playback to another row. The row that was playing
						// gets its still icon and bf false, but only if the stored position still
						// holds the stored rowid; a rowid of "0" means nothing was playing. The
						// new row is then marked read (zt 0), animated and set to bf true under
						// the same check.
						if (!chatAdapter.playingRowid.equals("0")
								&& ((ChatMsgEntity) chatAdapter.items.get(chatAdapter.playingPosition)).getRowid().equals(chatAdapter.playingRowid)) {
							ChatMsgEntity playing = (ChatMsgEntity) chatAdapter.items.get(chatAdapter.playingPosition);
							setReadStatusIcon(playing.getSend_rec(), false, chatAdapter.playingView);
							playing.setBf(false);
						}
						chatAdapter.playingPosition = msg.arg1;
						chatAdapter.playingRowid = msg.getData().getString("rowid");
						chatAdapter.playingView = (ImageView) msg.obj;
						if (!chatAdapter.playingRowid.equals("0")
								&& ((ChatMsgEntity) chatAdapter.items.get(chatAdapter.playingPosition)).getRowid().equals(chatAdapter.playingRowid)) {
							ChatMsgEntity playing = (ChatMsgEntity) chatAdapter.items.get(chatAdapter.playingPosition);
							playing.setZt(0);
							setReadStatusIcon(playing.getSend_rec(), true, chatAdapter.playingView);
							playing.setBf(true);
						}
						break;
					}
					case 12:
						// Code 12 redraws one row when obj is that row's rowid, arg1 is in range
						// and the row is on screen; otherwise it redraws the whole list. For
						// example, with one header, first visible position 5 and arg1 6, firstVis
						// is 4 and child 2 is redrawn.
						if (chatAdapter != null) {
							int headerCount = msgListView.getHeaderViewsCount();
							int firstVis = msgListView.getFirstVisiblePosition() - headerCount;
							int lastVis = msgListView.getLastVisiblePosition() - headerCount;
							if (msg.obj instanceof String
									&& msg.arg1 < chatAdapter.items.size()
									&& msg.obj.equals(((ChatMsgEntity) chatAdapter.items.get(msg.arg1)).getRowid())
									&& firstVis <= msg.arg1 && lastVis >= msg.arg1) {
								// 只刷新可见的单条消息
								chatAdapter.updateItemView(msg.arg1, msgListView.getChildAt(msg.arg1 - firstVis));
								break;
							}
							chatAdapter.notifyDataSetChanged();
						}
						break;
					case 13: {
						// Drains AppState.pageIds on the UI thread. An entry with
						// getbefore starts loadNewerTask unless a worker is already running, and
						// stops the loop. Every entry is replayed with bf false, so addChatMessage
						// only adds the row: the date comes from the item time, rowid from item
						// row and id from item id. Nothing is stored or uploaded here.
						int size = AppState.pageIds.size();
						for (int i = 0; i < size; i++) {
							MessageList item = (MessageList) AppState.pageIds.get(i);
							if (item.getbefore) {
								if (workerThread == null) {
									workerThread = new Thread(loadNewerTask);
									workerThread.start();
								}
								// Later entries stay in AppState.pageIds for the next code 13.
								AppState.pageIds.remove(i);
								break;
							}
							int type = item.getType();
							// Types 2, 16, 19 and 20 pass data2 as the duration, the image url and
							// state 1. Types 3, 4 and 17 pass zero and state 0. Types 303 and 304
							// force send_type to 0.
							if (type == 2 || type == 16 || type == 19 || type == 20) {
								sendChatMessage(item.getId(), item.getTime(), item.getData1(), FormatUtils.parseInt(item.getData2()), type, item.getFf(), false, true, 1, item.getRow(), item.getImgurl(), item.getGfid(), item.getRecall());
							} else if (type == 3 || type == 4 || type == 17) {
								sendChatMessage(item.getId(), item.getTime(), item.getData1(), 0, type, item.getFf(), false, true, 0, item.getRow(), "", item.getGfid(), item.getRecall());
							} else if (type == 26) {
								sendChatMessage(item.getId(), item.getTime(), item.getData1(), 0, type, item.getFf(), false, true, 1, item.getRow(), item.getImgurl(), item.getGfid(), item.getRecall());
							} else if (type == 303 || type == 304) {
								sendChatMessage(item.getId(), item.getTime(), item.getData1(), 0, type, 0, false, true, 1, item.getRow(), "", item.getGfid(), item.getRecall());
							} else {
								if (type == 30 || type == 29) {
									// Call types also open the call screen before their row is
									// added.
									openCall(type, item.getData1());
								}
								sendChatMessage(item.getId(), item.getTime(), item.getData1(), 0, type, item.getFf(), false, true, 0, item.getRow(), "", item.getGfid(), item.getRecall());
							}
							// The index steps back after each removal, so the entry that shifted
							// into slot i is not skipped.
							AppState.pageIds.remove(i--);
							size--;
						}
						break;
					}
					case 14:
						// Code 14 closes the screen, as sent through sendUiMessage.
						finish();
						break;
					case 15:
						if (dialog != null) {
							dialog.dismiss();
						}
						// Code 15 shows noteName, which is set by the profile screen's result
						// (request 20).
						titleView.setText(noteName);
						break;
					case 16:
						// Image-ready: drawn only if the view's tag still equals the url and the
						// cached bitmap exists and is not recycled. The minimum size comes from
						// ImageCache.getImageSize, bounded by the adapter's imageMaxSize.
						if (imageLoadEnabled) {
							ImageView imageView = (ImageView) msg.obj;
							String url = msg.getData().getString("url");
							if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
								Bitmap bitmap = (Bitmap) ImageCache.bitmapCache.get(url);
								if (bitmap != null && !bitmap.isRecycled()) {
									int[] size = ImageCache.getImageSize(url, chatAdapter.imageMaxSize);
									imageView.setMinimumWidth(size[0]);
									imageView.setMinimumHeight(size[1]);
									imageView.setImageBitmap(bitmap);
								}
							}
						} else {
							chatAdapter.imageLoadPending = true;
						}
						break;
					case 17: {
						// Speech-to-text result for the row at pos, dropped if that slot now holds
						// another id. translating 2 ends the progress state that was set to 1 at
						// start. arg1 0 with non-empty text stores the result; anything else shows
						// a generic failure toast.
						Bundle data = msg.getData();
						if (data != null) {
							int pos = data.getInt("pos");
							String id = data.getString("id");
							if (chatAdapter != null && ((ChatMsgEntity) chatAdapter.items.get(pos)).getId().equals(id)) {
								ChatMsgEntity entity = (ChatMsgEntity) chatAdapter.items.get(pos);
								entity.translating = 2;
								entity.translation = "";
								if (msg.arg1 == 0 && msg.obj != null && msg.obj.toString().length() > 0) {
									entity.translation = msg.obj.toString();
								} else {
									DateTimeUtils.showToastResource(ChatActivity.this, R.string.im_msg_so_toword_fail);
								}
								if (chatAdapter != null) {
									chatAdapter.notifyDataSetChanged();
								}
							}
						}
						break;
					}
					case 18:
						// Codes 18 and 20 re-read the title for group and friend chats and pass it
						// to the adapter as chatName.
						if (group == 1) {
							name = ChatDao.getCrowdName(ChatActivity.this, gfId);
							titleView.setText(name);
							if (chatAdapter != null) {
								chatAdapter.chatName = name;
							}
						}
						break;
					case 19:
						// Code 19 drops the adapter's member and name caches, so rows look up
						// names again on redraw.
						if (chatAdapter != null) {
							chatAdapter.memberCache.clear();
							chatAdapter.nameCache.clear();
							chatAdapter.notifyDataSetChanged();
						}
						break;
					case 20:
						if (group == 0) {
							name = FriendDb.getDisplayName(AppState.userId, gfId);
							titleView.setText(name);
							if (chatAdapter != null) {
								chatAdapter.chatName = name;
							}
						}
						break;
					case 21: {
						// Translation result, with the same position guard as code 17. On failure,
						// obj is shown as the error text when it is present.
						Bundle data = msg.getData();
						if (data != null) {
							int pos = data.getInt("pos");
							String id = data.getString("id");
							if (chatAdapter != null && ((ChatMsgEntity) chatAdapter.items.get(pos)).getId().equals(id)) {
								ChatMsgEntity entity = (ChatMsgEntity) chatAdapter.items.get(pos);
								entity.translating = 2;
								entity.translation = "";
								if (msg.arg1 == 0 && msg.obj != null && !msg.obj.toString().isEmpty()) {
									entity.translation = msg.obj.toString();
								} else {
									DateTimeUtils.showErrorToast(ChatActivity.this, msg.obj != null ? msg.obj.toString() : getString(R.string.im_msg_so_toword_fail));
								}
								if (chatAdapter != null) {
									chatAdapter.notifyDataSetChanged();
								}
							}
						}
						break;
					}
					case 1006:
						// Code 1006 redraws, then selects arg1; when arg1 equals the item count it
						// selects one further so the end of the list shows.
						if (chatAdapter != null) {
							chatAdapter.notifyDataSetChanged();
						}
						if (msg.arg1 > 0) {
							msgListView.setSelection(msg.arg1 + (msg.arg1 == chatAdapter.items.size() ? 1 : 0));
						}
						break;
					case 1007:
						// arg1 above 0 restores a position, with arg2 as the top offset. Otherwise
						// the list jumps to its end, which is the delayed scroll used after
						// appends and sends.
						if (msg.arg1 > 0) {
							msgListView.setSelectionFromTop(msg.arg1, msg.arg2);
							break;
						}
						msgListView.setSelection(chatAdapter.items.size() + 1);
						break;
					case 1008:
						adjustListScroll(msg.arg1);
						break;
					case 1009:
						// Mode 3 is switched to mode 1 only if it is still open when the message
						// arrives.
						if (chatEditView.inputMode == 3) {
							chatEditView.setInputMode(3, 1);
						}
						break;
					case 1010:
						// Reply of AddCustomerServiceThread: with arg2 0 and arg1 1, a non-null
						// obj becomes the adapter's serviceId, which later sends pass to
						// ChatSender.
						if (msg.arg2 == 0 && msg.arg1 == 1) {
							chatAdapter.serviceId = msg.obj == null ? chatAdapter.serviceId : (String) msg.obj;
						}
						break;
					case 1011: {
						// Submits the evaluation held in the row at arg2 behind a wait dialog. The
						// reply comes back as code 1012 with the position in arg1.
						if (dialog != null) {
							dialog.dismiss();
						}
						dialog = DialogUtil.showWaitDialog(ChatActivity.this);
						int pos = msg.arg2;
						ChatMsgEntity entity = (ChatMsgEntity) chatAdapter.items.get(pos);
						new EvaluationSubmitThread(entity.getId(), entity.getText(), pos, uiHandler, 1012).start();
						break;
					}
					case 1012: {
						if (dialog != null) {
							dialog.dismiss();
						}
						// On success (arg2 0) for a row with an id, commit 1 is put into the row's
						// JSON text so it redraws as submitted. A JSON error is printed and leaves
						// the text as it was.
						ChatMsgEntity entity = (ChatMsgEntity) chatAdapter.items.get(msg.arg1);
						if (entity.getId().length() > 0 && msg.arg2 == 0) {
							try {
								JSONObject object = JsonBeanUtil.parseJsonObject(entity.getText());
								object.put("commit", 1);
								entity.setText(object.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							chatAdapter.notifyDataSetChanged();
						}
						break;
					}
					case 1013:
						// Recall notice from onMessageRecalled, which puts s_gfid in arg1 and
						// msg_id in arg2. The row with that id is removed when arg1 is 47 and
						// marked recalled otherwise; only the first match is handled.
						if (msg.arg2 > 0 && chatAdapter != null) {
							String msgId = String.valueOf(msg.arg2);
							int size = chatAdapter.items.size();
							for (int i = 0; i < size; i++) {
								if (((ChatMsgEntity) chatAdapter.items.get(i)).getId().equals(msgId)) {
									if (msg.arg1 == 47) {
										chatAdapter.items.remove(i);
									} else {
										((ChatMsgEntity) chatAdapter.items.get(i)).setRecall(true);
									}
									if (chatAdapter != null) {
										chatAdapter.notifyDataSetChanged();
									}
									break;
								}
							}
						}
						break;
					case 1014:
						// Reply of RecallMessageTask: arg1 0 with a positive id marks that row as
						// recalled. obj, when present, is shown as a toast.
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						if (msg.arg1 == 0 && msg.arg2 > 0) {
							String msgId = String.valueOf(msg.arg2);
							int size = chatAdapter.items.size();
							for (int i = 0; i < size; i++) {
								if (((ChatMsgEntity) chatAdapter.items.get(i)).getId().equals(msgId)) {
									((ChatMsgEntity) chatAdapter.items.get(i)).setRecall(true);
									if (chatAdapter != null) {
										chatAdapter.notifyDataSetChanged();
									}
									break;
								}
							}
						}
						if (msg.obj != null) {
							DateTimeUtils.showToastText(ChatActivity.this, msg.obj.toString());
						}
						break;
					case 1015:
						// Clear-all reply: arg2 1 with arg1 0 empties the list.
						if (msg.arg2 == 1 && msg.arg1 == 0) {
							chatAdapter.clearMessages();
						}
						if (msg.obj != null) {
							DateTimeUtils.showToastText(ChatActivity.this, msg.obj.toString());
						}
						break;
					case 1016:
						// Delete reply. With more 0, the single row at pos is removed only if it
						// still holds id. Otherwise, after a multi-delete, the selection and
						// select mode end and the chat reloads from the latest rows.
						if (msg.arg2 == 1 && msg.arg1 == 0) {
							Bundle data = msg.getData();
							if (data != null && data.getInt("more", 0) == 0) {
								int pos = data.getInt("pos", 0);
								String id = data.getString("id");
								if (((ChatMsgEntity) chatAdapter.items.get(pos)).getId().equals(id)) {
									chatAdapter.items.remove(pos);
									chatAdapter.notifyDataSetChanged();
								}
							} else {
								chatAdapter.selectedMap.clear();
								closeActivity(false);
								chatAdapter.clearSelection();
								new Thread(loadLatestTask).start();
							}
						}
						if (msg.obj != null) {
							DateTimeUtils.showToastText(ChatActivity.this, msg.obj.toString());
						}
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on a worker thread. uiHandler and code 5 are passed only when nothing is shown yet, so
	 * the unread marker comes from the first load alone. The 20 newest rows are appended through
	 * code 8, and 500 ms later code 10 ends any refresh.
	 */
	private void loadLatestMessages() {
		autoScrollToBottom = true;
		ArrayList datas;
		if (chatAdapter != null && chatAdapter.items != null && chatAdapter.items.size() != 0) {
			datas = ChatDao.loadRecentChats(gfId, 20, group, null, 0);
		} else {
			datas = ChatDao.loadRecentChats(gfId, 20, group, uiHandler, 5);
		}
		if (datas.size() > 0) {
			onHistoryLoaded(datas);
			uiHandler.sendMessage(uiHandler.obtainMessage(8, datas));
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException ignored) {
		} finally {
			uiHandler.sendMessage(uiHandler.obtainMessage(10));
		}
	}

	@Override
	public boolean isActivityResumed() {
		return isResumed;
	}

	/**
	 * Deletes all selected ids in one task, with position 0 and all set.
	 */
	public void ChatMDelete(View v) {
		confirmDeleteMsg(0, chatAdapter.getSelectedIds(), true);
	}

	/**
	 * Forwards the selected rows. The menu position (0 one by one, 1 merged) goes to
	 * buildForwardJson and becomes send_type. When nothing selected can be forwarded, the notify
	 * text is shown instead. A successful forward returns as request 1001, which ends select mode.
	 */
	public void ChatMSend(View v) {
		if (chatAdapter.selectedMap.size() == 0) {
			DateTimeUtils.showToastResourceShort(this, R.string.select_chat_msg);
			return;
		}

		final PopupWindow popup = ChannelFactory.showBottomList(this, 0, true);
		ArrayList<String> menus = new ArrayList<String>();
		menus.add(getString(R.string.share_immsg_onebyone));
		menus.add(getString(R.string.share_immsg_merge));
		popup.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
		ListView listView = (ListView) popup.getContentView().findViewById(R.id.listview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(params);
		DialogListAdapter adapter = new DialogListAdapter(this, menus);
		adapter.setGravity(Gravity.CENTER);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ThrottledItemClickListener() {
			@Override
			public void onThrottledItemClick(AdapterView parent, View view, int position, long id) {
				JSONObject send = chatAdapter.buildForwardJson(name, position);
				if(JsonBeanUtil.getJsonArray(send,"datas").length()==0){
					popup.dismiss();
					DateTimeUtils.showToastText(ChatActivity.this, JsonBeanUtil.getString(send,"notify"));
				}else{
					send.remove("notify");
					Intent intent = new Intent();
					intent.putExtra("msg_type", 46);
					intent.putExtra("msg_str", send.toString());
					intent.putExtra("send_type", position);
					intent.setClass(ChatActivity.this, SjSendToActivity.class);
					startActivityForResult(intent, 1001);
					popup.dismiss();
				}
			}
		});
	}

	/**
	 * Steps back one level per call. Select mode ends first; a pending recording blocks closing;
	 * with finishFlag (the back key) an open input panel is only closed. A false result tells
	 * onKeyDown to consume the key. Only the last level cancels speech, opens TabBar if it is not
	 * running, and closes the screen.
	 */
	@Override
	protected boolean closeActivity(boolean finishFlag) {
		if (chatAdapter.selectMode) {
			setSelectMode(false);
		}else {
			if(chatEditView.speechPanel != null && chatEditView.speechPanel.hasPendingRecording()) {
				DateTimeUtils.showToastResource(this, R.string.stop_recording_first);
			}else{
				if (finishFlag && chatEditView.inputMode != 0) {
					chatEditView.setInputMode(chatEditView.inputMode, 0);
					return false;
				}

				if(chatEditView.speechPanel != null){
					chatEditView.speechPanel.cancel();
				}

				if (!TabBar.isOn()) {
					Intent intent = new Intent(this, TabBar.class);
					startActivity(intent);
				}
				return super.closeActivity(finishFlag);
			}
		}
		return false;
	}

	/**
	 * A second tap within isDoubleClick's window is ignored.
	 */
	@Override
	public void LoginClick(View v) {
		if(isDoubleClick()){
			return;
		}
		switch (v.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.more:
                // The more button first stops recording and saves the draft. If a recording is
                // still pending afterwards, the screen stays where it is.
                stopRecording();
				chatEditView.saveDraft();
				if(chatEditView.speechPanel != null && chatEditView.speechPanel.hasPendingRecording()) {
					DateTimeUtils.showToastResource(this, R.string.stop_recording_first);
					return;
				}
				stopAudio();

				if (chatEditView.inputMode != 0) {
					chatEditView.setInputMode(chatEditView.inputMode, 0);
				}

				// Set before navigating away, so a return through onNewIntent reloads the unread
				// rows.
				needReload = true;
				Intent intent = new Intent();
				if (group == 5) {
					if(isMall == 1) {
						PageNavigator.openShopIndex(this, String.valueOf(gfId));
					}else {
						ActivityNav.openClubInformation(this, gfId, name, projectId, projectName, 20);
					}
				} else if (group == 1) {
					intent.putExtra("crowd_id", gfId);
					intent.setClass(this, GroupInformation.class);
					startActivityForResult(intent, 20);
				} else {
					// A friend chat that was opened from the profile screen returns to it instead
					// of stacking another profile.
					if(!fromClass.equals(FUserInfoActivity.class.getSimpleName())){
						intent.putExtra("gfid", gfId);
						intent.setClass(this, FUserInfoActivity.class);
						startActivityForResult(intent, 20);
					}else {
						finish();
					}
				}
				break;
			case R.id.mall_send:
				// Sends the product link as type 23 and hides its card.
				if (webLink != null) {
					sendChatMessage("", "", webLink, 0, 23, 1, true, true, 0, "0", "", AppState.userId, false);
					mallInfoView.setVisibility(View.GONE);
				}
				break;
			case R.id.mall_close:
				if(mallInfoView != null){
					mallInfoView.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Posts code 1008, so the adjustment runs later on the UI thread.
	 */
	public void postAdjustScroll(int bottomPadding) {
		uiHandler.sendMessage(uiHandler.obtainMessage(1008, bottomPadding, 0));
	}

	/**
	 * Keeps the same rows in view when the list's height changes. The first call stores the height
	 * plus p as the base. When the height changes and rows are shown, the first visible row is
	 * moved by the difference: base 1200, new height 900 and top -10 give an offset of -310, so
	 * the lower rows stay in place. When the end is visible and the list grew, only the base is
	 * updated.
	 */
	public void adjustListScroll(int p) {
		int listHeight = msgListView.getHeight();

		if (baseListHeight == 0) {
			baseListHeight = listHeight + p;
		}

		int count = chatAdapter.items.size();
		if(baseListHeight != listHeight && count !=0){
			int firstVis = msgListView.getFirstVisiblePosition();
			int lastVis = msgListView.getLastVisiblePosition();
			int offSet = msgListView.getChildAt(0).getTop() ;
			if(lastVis == (count + 1) && baseListHeight < listHeight){
				baseListHeight = listHeight;
				return;
			}
			offSet += (listHeight - baseListHeight);
			baseListHeight = listHeight;
			msgListView.smoothScrollToPositionFromTop(firstVis, offSet);
		}
	}

	/**
	 * Null until the voice panel exists.
	 */
	@Override
	public AudioManager getAudioManager() {
		if(chatEditView != null && chatEditView.speechPanel != null){
			return chatEditView.speechPanel.audioManager;
		}
		return null;
	}
	/**
	 * Long-press menu for the row at position; ignored in select mode or for a position past the
	 * list. Any open dialog and earlier popup are closed first, and the popup is kept within the
	 * list's vertical span on screen. Each action arrives as a code from ChatRouter's menu.
	 */
	@Override
	public void showMessageMenu(View menuAnchor, final int position, final int msg_type, final String id, final String msg, final int msg_time, final String msg_url, final ProgressBar progress, final ImageView pro_img) {
        if(position < chatAdapter.items.size()) {
            if(chatAdapter.selectMode){
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }

            if (menuPopup != null) {
                menuPopup.dismiss();
            }

            int top = DateTimeUtils.getViewY(msgListView);
            final ChatMsgEntity entity = (ChatMsgEntity) chatAdapter.items.get(position);
            menuPopup = ChatRouter.showMenu(this, menuAnchor, top, top + msgListView.getHeight(), entity, new ItemClickListener() {
                @Override
                public void onItemClick(int item, int action) {
                    menuPopup.dismiss();

                    switch (action) {
                        case 0: {
                            // 重新发送
                            String rowid = entity.getRowid();
                            // Resend: marks the row as sending (zt 3) and redraws it, then uploads
                            // again under the stored rowid and id. Types 4 and 17 pass their file
                            // extension; types outside the list are only redrawn.
                            entity.setZt(3);
                            uiHandler.sendMessage(uiHandler.obtainMessage(12, position, 0, rowid));
                            if (progress != null && pro_img != null) {
                                pro_img.setVisibility(View.GONE);
                            }
                            String ext = "";
                            if (msg_type == 4 || msg_type == 17) {
                                ext = msg.substring(msg.lastIndexOf(".") + 1, msg.length());
                            } else if (!(msg_type == 1 || msg_type == 2 || msg_type == 3 || msg_type == 16
                                    || msg_type == 18 || msg_type == 19 || msg_type == 20 || msg_type == 23
                                    || msg_type == 26 || msg_type == 29 || msg_type == 30 || msg_type == 46)) {
                                break;
                            }
                            try {
                                ChatSender.sendMessage(msg_type, gfId, account, msg, rowid, id, msg_time, group, ext, chatAdapter.serviceType, chatAdapter.serviceId);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 1:
                            TextHelper.copyToClipboard(ChatActivity.this, msg);
                            break;
                        case 2:
                            Intent intent = new Intent();
                            // Forward builds an intent for SjSendToActivity; msg_local carries the
                            // row's url.
                            intent.putExtra("msg_local", msg_url);
                            AppState.logEvent(tag, msg_type + " send to " + entity.getSend_rec() + " -" + msg + " " + msg);
                            // A type 4 with an http address is downloaded to imagesPath and
                            // forwarded as type 17; a local path stays type 4.
                            if (msg_type == 4) {
                                if (!msg.equals("") && msg.indexOf("http") != -1) {
                                    intent.putExtra("msg_str", msg);//转发直接下载原图
                                    MediaFileUtils.download(msg, msg, AppState.imagesPath);
                                    intent.putExtra("msg_type", 17);
                                } else {
                                    intent.putExtra("msg_str", msg);
                                    if (msg.indexOf("http") == -1) {
                                        intent.putExtra("msg_type", 4);
                                    } else {
                                        intent.putExtra("msg_type", 17);//转发直接下载原图
                                    }
                                }
                            } else if (msg_type == 2) {
                                // Voice is forwarded as type 16; a remote one is also downloaded
                                // to audioPath from msg_url.
                                if (!msg.equals("") && msg.indexOf("http") != -1) {
                                    intent.putExtra("msg_str", msg);
                                    MediaFileUtils.download(msg_url, msg, AppState.audioPath);
                                } else {
                                    intent.putExtra("msg_str", msg);
                                }
                                intent.putExtra("msg_type", 16);
                            } else if (msg_type == 19 || msg_type == 20) {
                                // Video: a remote clip goes as type 20 and, when no copy exists
                                // under videoPath, is downloaded along with a thumbnail. A valid
                                // local path goes as type 19. Anything else ends with a toast and
                                // nothing is forwarded.
                                String img_url;
                                if (!msg.equals("") && msg.indexOf("http") != -1) {
                                    intent.putExtra("msg_type", 20);
                                    intent.putExtra("msg_str", msg);
                                    img_url = AppState.videoPath + MediaFileUtils.getFileName(msg);
                                    if (!msg.equals(img_url) &&  !MediaFileUtils.isValidPath(img_url)) {
                                        MediaFileUtils.download(msg, img_url, AppState.videoPath);
                                        VideoThumbnailUtil.saveVideoThumbnail(img_url);
                                    }
                                    AppState.logEvent("send_im_z", msg_type + "--1>" + msg);
                                } else if (!msg.equals("") && (msg.indexOf("http") != -1 || MediaFileUtils.isValidPath(msg))) {
                                    intent.putExtra("msg_type", msg.indexOf("http") != -1 ? 20 : 19);
                                    intent.putExtra("msg_str", msg);
                                } else {
                                    DateTimeUtils.showToastResource(ChatActivity.this, R.string.im_video_noexit);
                                    return;
                                }
                            } else {
                                intent.putExtra("msg_type", msg_type);
                                intent.putExtra("msg_str", msg);
                            }
                            intent.putExtra("msg_time", msg_time);
                            intent.putExtra("send_type", 1);
                            intent.setClass(ChatActivity.this, SjSendToActivity.class);
                            startActivity(intent);
                            break;
                        case 3:
                            // The recall runs behind a wait dialog, and its reply arrives as code
                            // 1014.
                            dialog = DialogUtil.showWaitDialog(ChatActivity.this);
                            new RecallMessageTask(entity.getId(), group, gfId, uiHandler, 1014).start();
                            break;
                        case 4:
                            confirmDeleteMsg(position, id, false);
                            break;
                        case 5:
                            // The row is added to selectedMap only once, keyed by id with its
                            // position, before select mode opens.
                            if (chatAdapter.selectedMap.get(id) == null) {
                                entity.is_sel = true;
                                chatAdapter.selectedMap.put(id, position);
                            }
                            setSelectMode(true);
                            break;
                        case 6:
                            confirmDeleteAll();
                            break;
                        case 7:
                            if (chatEditView != null && chatEditView.speechPanel != null) {
                                chatEditView.speechPanel.setSpeakerphone(false);
                            }
                            break;
                        case 8:
                            if (chatEditView != null && chatEditView.speechPanel != null) {
                                chatEditView.speechPanel.setSpeakerphone(true);
                            }
                            break;
                        case 9:
                            // translating 1 shows progress until code 17 arrives carrying pos and
                            // id.
                            entity.translating = 1;
                            chatAdapter.notifyDataSetChanged();
                            String url_path = msg;
                            Bundle data = new Bundle();
                            data.putInt("pos", position);
                            data.putString("id", id);
                            data.putString("path", msg);
                            (new SpeechRecognizeThread(url_path, uiHandler, 17, data)).start();
                            break;
                        case 10:
                            // A translation that is shown is cleared in memory and in ChatDb.
                            // Otherwise a TranslateTask is started and replies as code 21.
                            if (entity.translation != null && !entity.translation.isEmpty()) {
                                entity.translation = null;
                                chatAdapter.notifyDataSetChanged();
                                ChatDb.updateTranslation(id, "");
                            } else {
                                data = new Bundle();
                                data.putInt("pos", position);
                                data.putString("id", id);
                                new TranslateTask(msg, true, data, uiHandler, 21).start();
                            }
                            break;
                        case 11:
                            // Opens the translation settings with the row's text; their result
                            // (request 21) starts the translation in onActivityResult.
                            intent = new Intent(ChatActivity.this, TranslateSetActivity.class);
                            intent.putExtra("pos", position);
                            intent.putExtra("id", id);
                            intent.putExtra("str", FormatUtils.nullToEmpty( entity.getText()));
                            startActivityForResult(intent, 21);
                            break;
                        default:
                            break;
                    }
                }
            });
        }else {
            return;
        }
	}

	/**
	 * On a press, taps on back, the more buttons or the message list hide the keyboard and then
	 * dispatch as usual. For any other target chatEditView.handleTouch decides, and a false from
	 * it swallows the press. touchFlag is reset on every event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		touchFlag = false;
		if (event != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				View view = TouchTargetFinder.findTouchTarget(this, (int) event.getX(), (int) event.getY());
				if(view!=null&&(view.getId() == R.id.back||view.getId() == R.id.iv_rmore||view.getId() == R.id.bt_rmore||view.getId() == R.id.chatting_history_lv||view.getId() == R.id.chatting_history_lv)){
					chatEditView.hideKeyboard(view.getWindowToken());
				}else if(view != null && !chatEditView.handleTouch(view, event)){
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Reads the chat from the intent and builds the screen. It runs from onCreate after
	 * msgListView is found, which the listener and refresh setup below need. It ends by creating
	 * the adapter, which publishes sInstance, and by starting the first load.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		// group : 0朋友 1群 5客服
		group = intent.getIntExtra("group", 0);
		isMall = intent.getIntExtra("is_mall", 0);
		name = FormatUtils.nullToEmpty(intent.getStringExtra("name"));
		gfId = intent.getIntExtra("gfid", 0);
		projectId = intent.getIntExtra("project_id", 0);
		projectName = intent.getStringExtra("project_name");
		account = intent.getIntExtra("account", 0);
		iconUrl = intent.getStringExtra("tTX");
		customTypeJson = FormatUtils.nullToEmpty(intent.getStringExtra("custome_type_json"));
		webLink = FormatUtils.nullToEmpty(intent.getStringExtra("web_link"));

		// A blank name falls back to the friend's display name or the group's name; service chats
		// keep an empty title.
		if (name.trim().length() == 0) {
			if (group == 0) {
				name = FriendDb.getDisplayName(AppState.userId, gfId);
			} else if (group == 1) {
				name = ChatDao.getCrowdName(this, gfId);
			} else {
				name = "";
			}
		}

		// A call's notification opens the chat with the call (ask_video, msg_type 29 or 30): the
		// call screen opens on it.
		String askVideo = FormatUtils.nullToEmpty(intent.getStringExtra("ask_video"));
		if (askVideo.length() > 0) {
			openCall(intent.getIntExtra("msg_type", 29), askVideo);
		}

		// A friend chat with an unknown peer stores a record built from the intent, so friend
		// lookups can find it.
		if (!FriendDb.hasFriend(gfId)) {
			if (group == 0) {
				FriendDb.saveFriendFromSearch(gfId, account, name, iconUrl, "", "", 0, 0);
			}

		}
		// Pending sends are queued again only when ChatSender's resend map is empty.
		if (ChatSender.resendMap.size() == 0) {
			ChatDb.resendPendingMessages();
		}
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(androidx.media.R.id.title);
		moreImageView = (ImageView) findViewById(R.id.more);
		// Service chats marked as mall show the shop icon on the more button.
		if (group == 5 && isMall == 1) {
			moreImageView.setImageResource(R.drawable.shangjia_black_60x60);
		} else {
			moreImageView.setImageResource(R.drawable.gd_black_66x66);
		}
		imageWidth = AppState.screenWidth;
		imageHeight = AppState.screenHeight;
		applyBackground();

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		msgListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});
		titleView.setText(this.name);

		chatEditContainer = findViewById(R.id.chat_edit_view);
		chatEditContainer.setVisibility(View.VISIBLE);
		chatEditView = new ChatEditView(this, inputMethodManager, dialog, new ChatCallback() {
			@Override
			public void onEvent(int type, String text) {
				switch (type){
					// Code 0: typed text is cleared and sent as type 1. Code 10: the panel's
					// height change, given as text, drives adjustListScroll. Code 11: playback
					// ended, so the playing row returns to its still icon and playingRowid becomes
					// "0".
					case 0:
						chatEditView.messageEdit.setText("");
						sendChatMessage("", "", text, 0, 1, 1, true, true, 0, "0", "", AppState.userId, false);
						break;
					case 10:
						postAdjustScroll(FormatUtils.parseInt(text));
						break;
					case 11:
						if(chatAdapter.playingRowid.equals("0")==false){
							if(((ChatMsgEntity) chatAdapter.items.get(chatAdapter.playingPosition)).getRowid().equals(chatAdapter.playingRowid)==true){
								int send_rec = ((ChatMsgEntity) chatAdapter.items.get(chatAdapter.playingPosition)).getSend_rec();
								setReadStatusIcon(send_rec, false, chatAdapter.playingView);
								((ChatMsgEntity) chatAdapter.items.get(chatAdapter.playingPosition)).setBf(false);
							}
						}
						chatAdapter.playingRowid = "0";
						break;
					default:
						break;
				}
			}

			@Override
			public void onVoiceSend(String sendStr, int duration) {
				// A recording goes out as type 2 with its duration, and its file path is also
				// given as files_url.
				sendChatMessage("", "", sendStr, duration, 2, 1, true, true, 0, "0", sendStr, AppState.userId, false);
			}

			@Override
			public boolean isEnabled() {
				return true;
			}
		}, uiHandler);

		chatEditView.insertEmojiDraft(gfId, group, account, name, iconUrl, group == 5 && isMall == 1);
		chatEditView.messageEdit.addTextChangedListener(new ChatTextWatcher());

		// Screens at least 480 pixels wide get 150, narrower ones 80.
		if (imageWidth >= 480) {
			maxBubbleWidth = 150;
		} else {
			maxBubbleWidth = 80;
		}

		msgListView.hideHeaderTips();
		msgListView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With nothing shown and no anchor it loads the latest rows. Otherwise it loads
				// older rows before lastMsgId, which is filled from the first row when it is
				// empty.
				refreshing = true;
				AppState.logEvent(tag, chatAdapter.items.size() + " times=" + lastMsgId);
				if (lastMsgId.isEmpty() && chatAdapter.items.isEmpty()) {
					new Thread(loadLatestTask).start();
				} else {
					if (lastMsgId.isEmpty()) {
						lastMsgId = ((ChatMsgEntity) chatAdapter.items.get(0)).getId();
					}
					new Thread(loadOlderTask).start();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onTouch(MotionEvent event){
				TouchUtils.handleTouch(this, event);
			}
		});

		// Must run before any static helper can reach this screen, since it sets sInstance.
		initChatAdapter();

		refreshMallInfo();

		// The first load goes through workerThread, so onResume does not start a second loader
		// while it runs.
		workerThread = new Thread(loadLatestTask);
		workerThread.start();
	}

	/**
	 * Returns whether an open screen received the code; sendUiMessage then posts only its listed
	 * codes.
	 */
	public static boolean sendHandler(int what) {
		var listener = sInstance;
		if (listener == null) {
			return false;
		} else {
			listener.sendUiMessage(what);
			return true;
		}
	}

	/**
	 * Shows and sends on the open screen; returns "" when no screen is open.
	 */
	public static String sendMessage(String from, String rowid, String send_msg, int send_time, int group, int send_type, boolean bf, boolean add, int zt, String files_id, String files_url, int gfid) {
		return sendMessage(from, rowid, send_msg, send_time, group, send_type, bf, add, zt, files_id, files_url, gfid, "");
	}

	public static String sendMessage(String from, String rowid, String send_msg, int send_time, int group, int send_type, boolean bf, boolean add, int zt, String files_id, String files_url, int gfid, String img_url) {
		var listener = sInstance;
		if (listener == null) {
			return "";
		} else {
			// b_chartLog is passed as false, so the new row is not marked as recalled.
			return listener.addChatMessage(from, rowid, send_msg, send_time, group, send_type, bf, add, zt, files_id, files_url, gfid, false, img_url);
		}
	}

	public static void setrecallMsg(int group, int gfid, int msg_id, int s_gfid) {
		var listener = sInstance;
		if (listener != null) {
			listener.onMessageRecalled(group, gfid, msg_id, s_gfid);
		}
	}

	/**
	 * Reuses this screen for a new chat or for the same one. The local group shadows the field
	 * until the switch below. Name, account, icon and the mall extras are replaced in every case,
	 * while isMall keeps the value from the first intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		currentUid = AppState.userId;
		AppState.logEvent(tag, gfId + " new now=");
		name = FormatUtils.nullToEmpty(intent.getStringExtra("name"));
		account = intent.getIntExtra("account", 0);
		iconUrl = intent.getStringExtra("tTX");
		int gf_id = intent.getIntExtra("gfid", 0);
		int group = intent.getIntExtra("group", 0);
		customTypeJson = FormatUtils.nullToEmpty(intent.getStringExtra("custome_type_json"));
		webLink = FormatUtils.nullToEmpty(intent.getStringExtra("web_link"));

		if (name.trim().length() == 0) {
			if (group == 0) {
				name = FriendDb.getDisplayName(AppState.userId, gf_id);
			} else if (group == 1) {
				name = ChatDao.getCrowdName(this, gf_id);
			} else {
				name = "";
			}
		}

		if (group == 0 && !FriendDb.hasFriend(gf_id)) {
			FriendDb.saveFriendFromSearch(gf_id, account, name, iconUrl, "", "", 0, 0);
		}

		// The adapter is switched before gfId and this.group change.
		if (chatAdapter != null) {
			chatAdapter.switchChat(group, gf_id);
		}
		applyBackground();
		refreshMallInfo();
		// Same chat: rows reload only if the screen was left since the last load. Another chat
		// with a non-zero gfid: the fields, title, draft and list are reset and the latest rows
		// load. A zero gfid changes nothing more.
		if(gf_id == gfId && group == this.group){
			if (needReload) {
				needReload = false;
				workerThread = new Thread(loadHistoryTask);
				workerThread.start();
			}
		}else {
			if (gf_id != 0) {
				gfId = gf_id;
				this.group = group;
				if (this.group == 5 && isMall == 1) {
					moreImageView.setImageResource(R.drawable.shangjia_black_60x60);
				} else {
					moreImageView.setImageResource(R.drawable.gd_black_66x66);
				}

				titleView.setText(name);
				chatEditView.insertEmojiDraft(gfId, this.group, account, name, iconUrl, this.group == 5 && isMall == 1);
				if (chatAdapter != null) {
					chatAdapter.clearMessages();
				}
				workerThread = new Thread(loadLatestTask);
				workerThread.start();
			}
		}
	}

	/**
	 * Runs on the UI thread for codes 8 and 9, and in both cases sets lastMsgId to the batch's
	 * first row. Older batches go in front, and the list scrolls so the previous first row stays
	 * at the top; 20 new rows put old row 0 at position 20. After the banner was tapped, the list
	 * scrolls to the top instead.
	 */
	private void appendMessages(boolean bNew, ArrayList datas) {
		lastMsgId = ((ChatMsgEntity) datas.get(0)).getId();
		int origNum = datas.size();
		if (bNew) {
			chatAdapter.addNewer(datas);
		} else {
			chatAdapter.addOlder(datas, true, 0);
		}

		// The banner shows while unread rows lie before the oldest row shown. With
		// readMarkPosition 500 and a first id of 520 it appears with noReadCount; -1 hides it.
		if (readMarkPosition > -1
			&& chatAdapter.items.size() > 0
			&& FormatUtils.parseLong(((ChatMsgEntity) chatAdapter.items.get(0)).getId()) > readMarkPosition) {
			noReadView.setVisibility(View.VISIBLE);
			noReadView.setText(getString(R.string.sj_chat_noread_view_notify, noReadCount));
		} else {
			noReadView.setVisibility(View.GONE);
		}

		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
			if (!bNew && scrollToTopPending) {
				scrollToTopPending = false;
				msgListView.smoothScrollToPositionFromTop(0, 0);
			} else if (!bNew){
				msgListView.smoothScrollToPositionFromTop(origNum, 0);
			}
		}

		// New batches scroll to the end 500 ms later, through code 1007 posted from a short-lived
		// thread.
		if (bNew) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					uiHandler.sendMessage(uiHandler.obtainMessage(1007));
				}
			}).start();
		}
		// The flag is cleared after any batch, so a tap on the banner affects one load only.
		if(scrollToTopPending){
			scrollToTopPending = false;
		}

	}

	/**
	 * Swaps the input bar for the multi-select menu. The menu stub is inflated on first use and
	 * reused afterwards. Leaving select mode also resets the panel mode to 0.
	 */
	private void setSelectMode(boolean select) {
		if(!select){
			if (chatMoreSelectMenu != null) {
				chatMoreSelectMenu.setVisibility(View.GONE);
			}
			chatEditView.setInputMode(0, 0);
			chatEditContainer.setVisibility(View.VISIBLE);
			chatAdapter.setMultiSelect(false);
		}else {
			chatEditContainer.setVisibility(View.GONE);
			if (chatMoreSelectMenu == null) {
				ViewStub stub = (ViewStub) findViewById(R.id.chat_more_select_menu);
				View inflated = stub.inflate();
				chatMoreSelectMenu = inflated.findViewById(R.id.chat_more_select_menu);
			}
			chatMoreSelectMenu.setVisibility(View.VISIBLE);
			chatAdapter.setMultiSelect(true);
        }
	}

	/** Opens the call screen (request 1040) on a call message of this chat; apply is its payload. */
	private void openCall(int type, String apply) {
		Intent intent = new Intent();
		intent.setClass(ChatActivity.this, RtcActivity.class);
		intent.putExtra("chat_gfid", gfId);
		intent.putExtra("chat_weltetec", account);
		intent.putExtra("chat_group", group);
		intent.putExtra("gfname", name);
		intent.putExtra("icon", iconUrl);
		intent.putExtra("msg_type", type);
		intent.putExtra("apply", apply);
		startActivityForResult(intent, 1040);
	}

	/** True while the voice panel previews its recording. */
	public boolean isAudioActive() {
		if(chatEditView != null && chatEditView.speechPanel != null){
			return chatEditView.speechPanel.playingBack;
		}
		return false;
	}

	/**
	 * Request 1043 is handled whatever the result. All other requests need RESULT_OK, and all
	 * except 1001 also need an intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1043) {
			if(MyBaseActivity.BandPhoneOrReal()){
				closeActivity(false);
			}
			return;
		}
		
		if (resultCode != RESULT_OK) {
			return;
		}

        // After a forward, select mode ends and the selection is cleared.
        if (requestCode == 1001) {
			if(chatAdapter.selectMode){
				setSelectMode(false);
			}
            chatAdapter.selectedMap.clear();
            chatAdapter.notifyDataSetChanged();
            return;
        }

		if (intent == null) {
			return;
		}

		// The profile screen returns the note name, which replaces the title and is kept for code
		// 15.
		if (requestCode == 20) {
			String notename = intent.getStringExtra("noteName");
			noteName = notename;
			titleView.setText(notename);
		} else if (requestCode == 21) {
			// Result of the translation settings: the returned text is translated for the row at
			// pos.
			Bundle data = new Bundle();
			data.putInt("pos", intent.getIntExtra("pos", 0));
			data.putString("id", intent.getStringExtra("id"));
			new TranslateTask(intent.getStringExtra("str"), true, data, uiHandler, 21).start();
		} else {
			if (requestCode == 1003) {// 分享相册选择照片返回
				if (intent.getStringArrayListExtra("pic") != null
						&& intent.getStringArrayListExtra("pic").size() > 0) {
					ArrayList<String> picList = intent.getStringArrayListExtra("pic");
					for (String path : picList) {
						if(path != null || MediaFileUtils.isValidPath(path) == true){
							// Each picked file is sent as its own message: .mp4 paths as video
							// (type 19), any other path as type 4.
							if(path.toLowerCase().endsWith(".mp4")) {
								sendChatMessage("", "", path, 0, 19, 1, true, true, 0, "0", "", AppState.userId, false);
							}else {
								sendChatMessage("", "", path, 0, 4, 1, true, true, 0, "0", "", AppState.userId, false);
							}
						}
					}
				}
			} else if (requestCode == 1004) { // 相册选择照片返回
				String path = FormatUtils.nullToEmpty(intent.getStringExtra("pic"));
				if (path.trim().length() > 0) {
					// A single picked picture opens a preview screen first; its result comes back
					// as request 1005.
					Intent aIntent = new Intent();
					aIntent.setClass(this, ShowImageScanActivity.class);
					aIntent.putExtra("path", path);
					aIntent.putExtra("send_str", getString(R.string.send_btn));
					startActivityForResult(aIntent, 1005);
				}
			} else if (requestCode == 1005) {// 图片裁剪后返回
				String path = FormatUtils.nullToEmpty(intent.getStringExtra("pic_cut"));
				if (!path.equals("")) {
					sendChatMessage("", "", path, 0, 4, 1, true, true, 0, "0", "", AppState.userId, false);
				}
			} else if (requestCode == 1007) {
				// Sends whatever type the other screen chose, with sendStr and duration; -1 means
				// no type was chosen.
				int send_type = intent.getIntExtra("msg_type", -1);
				if (send_type != -1) {
					sendChatMessage("", "", FormatUtils.nullToEmpty(intent.getStringExtra("sendStr")), intent.getIntExtra("duration", 0), send_type, 1, true, true, 0, "0", "", AppState.userId, false);
				}
			} else if (requestCode == 1008) {// 选择@群成员返回
				if (intent.hasExtra("result")) {
					// The picked member's text and a space are appended to the input.
					String text = chatEditView.messageEdit.getText().toString() + intent.getStringExtra("result") + " ";
					chatEditView.messageEdit.setText(text);
					chatEditView.messageEdit.setSelection(text.length());
 				}
			}  else if (requestCode == 1038) {// 选择文件返回
				if (intent.<ImageBean>getParcelableArrayListExtra("file") != null
						&& intent.getParcelableArrayListExtra("file").size() > 0) {
					ArrayList<ImageBean> selectList = intent.getParcelableArrayListExtra("file");
					for (int i = 0; i < selectList.size(); i++) {
						String sendStr = selectList.get(i).topImagePath;
						// filetype 0 is sent as type 4 and 2 as type 19. Any other filetype is
						// sent as a type 26 JSON with fileUrl, title and the formatted size.
						switch (selectList.get(i).filetype){
							case 0:
								sendChatMessage("", "", sendStr, 0, 4, 1, true, true, 0, "0", "", AppState.userId, false);
								break;
							case 2:
								sendChatMessage("", "", sendStr, 0, 19, 1, true, true, 0, "0", "", AppState.userId, false);
								break;
							default:
								JSONObject ofile = new JSONObject();
								try {
									ofile.put("fileUrl", sendStr);
									ofile.put("title", selectList.get(i).folderName);
									ofile.put("size", FormatUtils.formatByteSize(String.valueOf(selectList.get(i).size),""));

								} catch (JSONException e) {
									e.printStackTrace();
								}

								sendChatMessage("", "", ofile.toString(), 0, 26, 1, true, true, 0, "0", "", AppState.userId, false);
						}
					}
					// The explanation text, if any, is sent after the files as a type 1 message.
					String exciting = FormatUtils.nullToEmpty(intent.getStringExtra("explain"));
					if (exciting.trim().length() > 0) {
						sendChatMessage("", "", exciting, 0, 1, 1, true, true, 0, "0", "", AppState.userId, false);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The window draws the status bar with a light style and the layout extends under it, so the
	 * root gets a top padding equal to the status bar height. msgListView must be found before
	 * readIntentExtras uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().setStatusBarColor(-1);
		setContentView(R.layout.chat_activity);
		findViewById(R.id.chat_activity).setPadding(0, getStatusBarHeight(), 0, 0);
		msgListView = (MsgListView) findViewById(R.id.chatting_history_lv);
		// Stays in AppState.activityList until onDestroy removes it.
		AppState.activityList.add(this);
		AppState.currentPageTag = tag;
		currentUid = AppState.userId;
		themeVersion = ApiConfig.themeVersion;
		readIntentExtras();
	}

	/**
	 * Removes queued handler messages, so loaders that are still running post to nothing that
	 * touches views. It also clears sInstance, so the static helpers stop reaching this screen,
	 * and recycles the background bitmap.
	 */
	@Override
	protected void onDestroy() {
		if(chatAdapter!=null){
			if (chatAdapter.playingView != null) {
				chatAdapter.playingView = null;
			}
			chatAdapter.clearMessages();
		}
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		lastX = 0;
		lastZ = 0;
		lastY = 0;
		chatEditView.resetPanels();
		gfId = 0;
		account = 0;
		needReload = false;
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if(tempParams != null){
			tempParams.clear();
		}
		uiHandler.removeCallbacksAndMessages(null);
		sInstance = null;
		AppState.activityList.remove(this);

		System.gc();
	}

	/**
	 * Back goes through closeActivity(true), and a false result consumes the key so only one level
	 * closes. Volume keys go to the voice panel's controller when it exists; otherwise the system
	 * handles them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (!closeActivity(true)) {
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (chatEditView != null && chatEditView.speechPanel != null && chatEditView.speechPanel.volumeController != null) {
					chatEditView.speechPanel.volumeController.increaseVolume();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (chatEditView != null && chatEditView.speechPanel != null && chatEditView.speechPanel.volumeController != null) {
					chatEditView.speechPanel.volumeController.decreaseVolume();
					return true;
				}
				break;
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * ApiConfig.chatBackground holds either a code or a file path: empty or "0" gives gray, "1" to
	 * "3" give fixed colors, and anything else is read as an image. A bounds-only decode checks
	 * the file first, where outWidth -1 means it could not be read. The image is then decoded
	 * scaled to imageWidth and cropped to fill.
	 */
	public void applyBackground() {
		ImageView chatting_img = (ImageView) findViewById(R.id.img);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageHeight);
		chatting_img.setLayoutParams(params);
		chatting_img.setBackgroundColor(getResources().getColor(R.color.gray_f5f5f5));
		if (ApiConfig.chatBackground.equals("") || ApiConfig.chatBackground.equals("0")) {
			chatting_img.setBackgroundColor(getResources().getColor(R.color.gray_f5f5f5));
		} else if (ApiConfig.chatBackground.equals("1")) {
			chatting_img.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lightblue));
		} else if (ApiConfig.chatBackground.equals("2")) {
			chatting_img.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.palegreen));
		} else if (ApiConfig.chatBackground.equals("3")) {
			chatting_img.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.pink));
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(ApiConfig.chatBackground, options);
			if (options.outWidth != -1 && options.outHeight != -1) {
				backgroundBitmap = BitmapUtils.decodeFileScaled(ApiConfig.chatBackground, imageWidth, 0);
			}
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				chatting_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				chatting_img.setImageBitmap(backgroundBitmap);
			}
		}
	}

	// 设置语音消息图标，播放时显示动画
	public void setReadStatusIcon(int send_rec, boolean this_task, ImageView tom_id) {
		// While playing, send_rec 0 animates message2 and send_rec 1 animates message1. When not
		// playing, send_rec 1 gets the yy icon and every other case the yywd icon.
		int readed = 0;
		int icon = R.drawable.yywd_gray_57x57_a3;
		if(this_task == true && send_rec == 0){
			readed = R.drawable.message2;
		}else {
			if (send_rec != 0) {
				if (this_task == true && send_rec == 1) {
					readed = R.drawable.message1;
				} else if (send_rec == 1) {
					icon = R.drawable.yy_gray_57x57_a3;
				}
			}
		}

		// Each ImageView has one FrameAnimator, cached in the adapter. Its timer is cancelled
		// before the view changes, so an old animation does not draw over the new image. The tag
		// records the drawable now shown.
		FrameAnimator anim = (FrameAnimator) chatAdapter.animators.get(tom_id);
		if(anim == null){
			anim = new FrameAnimator(this, tom_id);
			chatAdapter.animators.put(tom_id, anim);
		}
		anim.cancelTimer();
		if (readed > 0) {
			tom_id.setTag(readed);
			anim.startWithView(readed, tom_id);
		} else {
			tom_id.setTag(icon);
			tom_id.setImageBitmap(ImageCache.getLocalBitmapWithKey(null, icon, "anim_"+icon));
		}
	}

	/**
	 * Publishes this screen as sInstance and builds the adapter with it. Tapping the unread banner
	 * hides it and loads the unread span, scrolling to the top afterwards.
	 */
	private void initChatAdapter(){
		sInstance = this;
		chatAdapter = new ChatAdapter(this, tag, uiHandler, sInstance);
		chatAdapter.init(group, gfId, account, name, iconUrl);
		msgListView.setAdapter(chatAdapter);

		// 初始化"未读"View
		noReadView = (TextView) findViewById(R.id.noread_view);
		noReadView.setVisibility(View.GONE);
		noReadView.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				noReadView.setVisibility(View.GONE);
				scrollToTopPending = true;
				new Thread(loadUnreadTask).start();
			}
		});
	}

	// 初始化商品信息
	private void refreshMallInfo() {
		if (customTypeJson.length() > 0 && webLink.length() > 0) {
			HashMap custom = JsonBeanUtil.parseStringToMap(webLink);
			if (custom.get("id") != null && ((String) custom.get("type_id")).equals("1")) {
				if (mallInfoView == null) {
					ViewStub stub = (ViewStub) findViewById(R.id.chatting_mall_infor);
					View inflated = stub.inflate();
					mallInfoView = inflated.findViewById(R.id.chatting_mall_infor_tosend);
					mallImage = (MyImageView) inflated.findViewById(R.id.mall_img);
					mallTitle = (TextView) inflated.findViewById(R.id.mall_title);
					mallContent = (TextView) inflated.findViewById(R.id.mall_content);
				}
				mallInfoView.setVisibility(View.VISIBLE);
				mallTitle.setText(FormatUtils.nullToEmpty((String) custom.get("title")));
				mallContent.setText(getString(R.string.rmb_symbol, FormatUtils.nullToEmpty((String) custom.get("price"))));

				String avatar = FormatUtils.nullToEmpty((String) custom.get("imgurl"));
				if (avatar.length() > 0) {
					int avatarDp = spacing*54/10;
					ImageCache.displayImage(mallImage, avatar, avatarDp, avatarDp);
				}
			}
		} else {
			if(mallInfoView != null){
				mallInfoView.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Leaving the screen stops recording, saves the draft and stops playback. needReload and
	 * themeVersion let the return decide what to reload or redraw.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        stopRecording();
		chatEditView.saveDraft();
		stopAudio();
		needReload = true;
		themeVersion = ApiConfig.themeVersion;
	}

	/**
	 * Clearing isResumed makes getonView() false. The stored unread count for this chat kind is
	 * set to 0.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isResumed = false;
		chatEditView.saveDraft();
		stopAudio();
		needReload = true;

		if(group == 0) {
			ChatDao.updateFriendNum(gfId, 0, 0);
		}else if(group == 5) {
			ChatDao.updateCustomerServiceNum(gfId, 0, 0, "");
		}else {
			ChatDao.updateCrowdNum(gfId, 0, 0);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

    private void stopAudio() {
		if(chatEditView != null && chatEditView.speechPanel != null){
			chatEditView.speechPanel.stopPlayer();
		}
    }

	public void stopRecording() {
		if(chatEditView != null && chatEditView.speechPanel != null){
			chatEditView.speechPanel.finishRecording();
		}
	}

	/**
	 * Finishes when the logged-in user is 0 or differs from currentUid. Otherwise it resets the
	 * unread count and cancels the notification tagged group_gfid (for example 1_42). It then
	 * loads newer rows unless a loader is running, and redraws the list after a theme change.
	 */
	@Override
	protected void onResume() {
		// 如果帐号有切换，则退出程序。
		this.isResumed = true;
		AppState.currentPageTag = this.tag;
		super.onResume();

		if (AppState.accountChanged) {
			AppState.accountChanged = false;
			finish();
			return;
		}

		if (AppState.userId != 0 && (this.currentUid == 0 || this.currentUid == AppState.userId)) {
			// A clear done on the friend settings screen empties the list here once.
			if (FriendMoreActivity.chatCleared) {
				chatAdapter.clearMessages();
				FriendMoreActivity.chatCleared = false;
			}
			if (this.group == 0) {
				ChatDao.updateFriendNum(this.gfId, 0, 0);
			} else if (this.group == 5) {
				ChatDao.updateCustomerServiceNum(gfId, 0, 0, "");
			} else {
				ChatDao.updateCrowdNum(this.gfId, 0, 0);
			}

			NotificationHelper.cancelTaggedNotification(this.group + "_" + this.gfId, 2);
			if (workerThread == null) {
				workerThread = new Thread(loadNewerTask);
				workerThread.start();
			}
			if(themeVersion != ApiConfig.themeVersion){
				themeVersion = ApiConfig.themeVersion;
				chatAdapter.notifyDataSetChanged();
			}
		} else {
			finish();
		}
	}

    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!surfaceReady) {
			surfaceReady = true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	@Override
	public void onGroupClosed(int group, int gfid) {
		if (group == this.group && gfid == gfId) {
			finish();
		}
	}

	@Override
	public void onMemberRemoved(int group, int gfid) {
		if (group == this.group && gfid == gfId) {
			finish();
		}
	}

	/**
	 * Searches from the newest row for one whose rowid equals msg_id. A type 23 row in this chat
	 * that reaches state 2 is sent again with sound, and false is returned. Otherwise the state,
	 * text and url are updated in memory and in ChatDao, the row is redrawn through code 12, and
	 * true is returned. No match gives false.
	 */
	@Override
	public boolean onMsgStateChanged(int group, int gfid, String row_id, String msg_id, int zt, String msg_url, String msg, String img_url, int msgtype, String name) {
		int size = chatAdapter.items.size() - 1;
		for (int i = size; i >= 0; i--) {
			ChatMsgEntity entity = (ChatMsgEntity) chatAdapter.items.get(i);
			if (entity.getRowid().equals(msg_id)) {
				if (gfid == this.gfId && entity.getMsgType() == 23 && zt == 2) {
					ChatSender.sendWithSound(23, this.gfId, this.account, entity.getText(), entity.getRowid(), entity.getId(), 100, 0, chatAdapter.serviceType, chatAdapter.serviceId);
					break;
				}
				// State 3 leaves the gif flag as it was.
				if (zt != 3) {
					entity.setGif(zt);
				}
				entity.setZt(zt);
				if (msg.length() > 0) {
					entity.setText(msg);
				}
				if (FormatUtils.nullToEmpty(msg_url).length() > 0) {
					entity.setMsg_url(msg_url);
				}
				ChatDao.updateChatStatus(entity.getId(), zt, msg_url, msg, img_url, name);
				AppLog.logDebug(this.gfId + " MsgStateChanged " + this.group, gfid + " zt=" + msgtype);
				uiHandler.sendMessage(uiHandler.obtainMessage(12, i, 0, msg_id));
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts code 1013 only when the recall belongs to the open chat, as canAccessChat decides.
	 */
	@Override
	public void onMessageRecalled(int group, int gfid, int msg_id, int s_gfid) {
		if (canAccessChat(group, gfid)) {
			uiHandler.sendMessage(uiHandler.obtainMessage(1013, s_gfid, msg_id));
		}
	}

	/**
	 * Builds a row and shows it; the parameter group is the message type and this.group the chat
	 * kind. With send_type 1 and bf, the message is new: it is stored, added and, for listed
	 * types, uploaded. Otherwise a known row is replayed: rowid carries the date, files_id the
	 * rowid, zt the state and from the id, and nothing is stored or uploaded. Returns the stored
	 * id, from when replaying, or "" when a send is refused.
	 */
	@Override
	public String addChatMessage(String from, String rowid, String send_msg, int send_time, int group, int send_type, boolean bf, boolean add, int zt, String files_id, String files_url, int gfid, boolean b_chartLog, String img_url) {
		ChatMsgEntity entity = new ChatMsgEntity();

		String send_time_s = "";
		boolean first_msg = false;
		int req_friend = 3;
		// A new message gets the current time, and its rowid comes from the server clock.
		if (send_type == 1 && bf) {
			send_time_s = DateTimeUtils.getNowTime();
			entity.setGif(1);
			rowid = String.valueOf(ApiRequester.currentServerTime());

			// In a friend chat with someone not in the friend list, the row gets gif 2 and
			// req_friend 2, which blocks its upload below. The message also sets first_msg unless
			// the last shown row already is a type 24.
			if (this.group == 0 && group != 24 && !FriendDb.isFriendWithKey(this.gfId)) {
				int datacount = chatAdapter.items.size();
				if (datacount != 0 && ((ChatMsgEntity) chatAdapter.items.get(datacount - 1)).getMsgType() == 24) {
				} else {
					first_msg = true;
				}
				entity.setGif(2);
				req_friend = 2;
			}

		} else {
			send_time_s = rowid;
			req_friend = zt;
			rowid = files_id;
		}

		String msg_url = files_url;
		// A voice send whose two paths are both invalid points its url at audioPath plus the file
		// name.
		if(send_type == 1 && group ==  2 && !MediaFileUtils.isValidPath(files_url) && !MediaFileUtils.isValidPath(send_msg)){
			msg_url = AppState.audioPath + MediaFileUtils.getFileName(send_msg);
		}
		AppState.sentRowids.add(rowid);
		// base_flag: 需要上传；add_flag: 加入列表
		boolean base_flag = true;
		boolean add_flag = true;
		String fileExt = "txt";
		entity.setRowid(rowid);
		entity.setZt(zt);
		entity.setRecall(b_chartLog);
		entity.setMsgType(group);
		entity.setText(send_msg);
		entity.setMsg_url(msg_url);
		entity.setDate(send_time_s);
		entity.setTime(send_time);
		entity.setSend_rec(send_type);
		entity.setBf(false);
		entity.setS_gfid(gfid);
		// Group chats show the sender's member name: the user's own name for sent rows, gfid's
		// name otherwise.
		entity.setName(this.group == 1 ? ChatDao.getMemberName(this, this.gfId, entity.getSend_rec() == 1 ? AppState.userId : gfid) : "");

		AppState.logEvent(tag, send_type + " send " + send_msg + " " + group);

		if (send_type == 1 && bf) {
			// Types 1, 23, 18 and 46 are stored as they are and uploaded further down.
			if (group == 1 || group == 23 || group == 18 || group == 46) {
				from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, "", "", req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
			} else if(group == 29 || group == 30) {
				JSONObject data = JsonBeanUtil.parseJsonObject(send_msg);
				String msg_id = "";
				// A call message that is not an offer updates the earlier invite and is not added
				// to the list again.
				if(!JsonBeanUtil.getString(data,"type").equals("offer")) {
					msg_id = JsonBeanUtil.getString(data, "msg_id");
					ChatDao.updateInviteStatus(msg_id, send_msg, send_time_s);
					add_flag = false;
				}
				from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, "", msg_id, req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
			} else if (group == 2) {
				from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, "" + send_time, send_msg, req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
				// A missing voice file keeps the row but blocks the upload, with a storage or
				// permission toast.
				if (!new File(send_msg).exists()) {
					base_flag = false;
					if (!MediaFileUtils.hasEnoughSpace(AppState.basePath, 102400L)) {
						DateTimeUtils.showToastText(this, getString(R.string.sorry_storagespace_less_hundredKB_storage_failure));
					} else {
						DateTimeUtils.showToastText(this, getString(R.string.please_insure_getvoicepermission_app));
					}
				}
				fileExt = "arm";
			} else if (group == 16) {
				String imgurl = AppState.audioPath + MediaFileUtils.getFileName(send_msg);
				from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, "" + send_time, imgurl, req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
				fileExt = "arm";
			} else if (group == 3) {
				long now = System.currentTimeMillis();
				// A second type 3 within 100 ms returns "" with no row stored or shown; the time
				// is still updated.
				if (now - lastSendTime < 100) {
					lastSendTime = now;
					return "";
				}
				lastSendTime = now;
				from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, "", "", req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
				fileExt = "gif";
			} else if (group == 4) {
				from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, FormatUtils.nullToEmpty(img_url), send_msg, req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
				// A missing picture file keeps the row but blocks the upload.
				if (!new File(send_msg).exists()) {
					base_flag = false;
					DateTimeUtils.showToastResource(this,R.string.photo_gallery_pictrue_no_exist);
				}else{
					fileExt = MediaFileUtils.getFileExtension(send_msg, "");
				}
			} else if (group == 17) {
				String imgurl = AppState.imagesPath + MediaFileUtils.getFileName(send_msg);
				from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, FormatUtils.nullToEmpty(img_url), imgurl, req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
				fileExt = MediaFileUtils.getFileExtension(send_msg, "");
			}else if (group == 302) {
				// Type 302 is stored and shown but not uploaded here.
				from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, "", "", req_friend, send_time_s, this.group, "0", this.gfId, "0");
				base_flag = false;
			}else if (group == 19) {
				String video_img;
				fileExt = MediaFileUtils.getFileExtension(send_msg, "");
				if (new File(send_msg).exists()) {
					int index = send_msg.lastIndexOf(".");
					if(index==-1){
						return "";
					}
					video_img = send_msg.substring(0, index)+ ".jpg";
					if (!MediaFileUtils.isValidPath(video_img)) {
						VideoThumbnailUtil.saveVideoThumbnail(send_msg);
					}
					// The video's duration replaces the send_time passed in.
					send_time = (int) VideoUtils.getDurationMillis(send_msg);
					// An existing video starts in state 2; a path with no dot returns "" before
					// anything is stored.
					entity.setZt(2);
					from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, "" + send_time, send_msg, req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
				}else {
					base_flag = false;
					if (!MediaFileUtils.hasEnoughSpace(AppState.basePath, 102400L)) {
						DateTimeUtils.showToastText(this, getString(R.string.sorry_storagespace_less_hundredKB_videostorage_failure));
					} else {
						DateTimeUtils.showToastText(this, getString(R.string.please_insure_videoexits));
					}
				}
			} else if (group == 20) {
				String imgurl = AppState.videoPath + MediaFileUtils.getFileName(send_msg);
				// A remote video starts in state 1.
				entity.setZt(1);
				from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, "" + send_time, imgurl, req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
			} else if (group == 26) {
				JSONObject data = JsonBeanUtil.parseJsonObject(send_msg);
				String tempFileUrl = JsonBeanUtil.getString(data, "fileUrl");
				File file = new File(tempFileUrl);
				fileExt = MediaFileUtils.getFileExtension(tempFileUrl, "");
				if (file.exists()) {
					long fileSize = file.length();
					// A file message needs at least the file's size free at basePath; otherwise ""
					// is returned and nothing is stored.
					if(!MediaFileUtils.hasEnoughSpace(AppState.basePath,fileSize)) {
						DateTimeUtils.showToastText(this, getString(R.string.sorry_storagespace_less_storage_failure));
						return "";
					}else {
						entity.setZt(2);
						from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, "", tempFileUrl, req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
					}
				} else {
					base_flag = false;
					DateTimeUtils.showToastText(this, getString(R.string.please_insure_videoexits));
				}
			} else {
				from = ChatDao.insertCustomerChatMessage(group, AppState.userId, this.gfId, send_type, "" + rowid, send_msg, "", "", req_friend, send_time_s, this.group, "0", this.gfId, chatAdapter.serviceId);
				// Any other type is stored and shown but not uploaded.
				base_flag = false;
			}
		} else {
			base_flag = false;
		}
		entity.setId(from);
		// add true puts the row at the end and false at the front. A call update with add_flag
		// false is skipped.
		if (add_flag) {
			if (add) {
				chatAdapter.items.add(entity);
			} else {
				chatAdapter.items.add(0, entity);
			}
		}

		if (chatAdapter != null) {
			uiHandler.sendMessage(uiHandler.obtainMessage(12));
		}

		// The type 24 notice goes through this same method; as type 24 it takes the stored-only
		// branch.
		if (base_flag && group != 24 && this.group == 0 && first_msg) {
			sendChatMessage("", "", getString(R.string.member_no_friend), 0, 24, 1, true, true, 0, "0", "", AppState.userId, false);
		}

		// Upload happens only for new uploadable sends with req_friend 3, and the upload thread is
		// kept on the row.
		if ((base_flag == true) && (req_friend == 3)) {
			if (group == 1 || group == 2 || group == 3 || group == 4 || group == 23 || group == 26 || group == 46 || group == 29 || group == 30 || group == 16 || group == 17 || group == 18 || group == 19 || group == 20) {
				entity.uploadThread = ChatSender.sendMessage(group, this.gfId, this.account, send_msg, rowid, from, send_time, this.group, fileExt, chatAdapter.serviceType, chatAdapter.serviceId);
			}
		}
		// Rows added at the end scroll the list to its end after 500 ms, through code 1007.
		if(add) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					uiHandler.sendMessage(uiHandler.obtainMessage(1007));
				}
			}).start();
		}
		return from;
	}

	/**
	 * Same as addChatMessage with no image url; b_cache becomes the row's recall flag.
	 */
	public String sendChatMessage(String from, String rowid, String send_msg, int send_time, int group, int send_type, boolean bf, boolean add, int zt, String files_id, String files_url, int gfid, boolean b_cache) {
		return addChatMessage(from, rowid, send_msg, send_time, group, send_type, bf, add, zt, files_id, files_url, gfid, b_cache, null);
	}

	/**
	 * Asks with a text that depends on the chat kind, then clears the whole chat through
	 * ClearChatMessagesTask. Its reply, code 1015, empties the list.
	 */
	public void confirmDeleteAll() {
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = DialogUtil.showNormalDialog(
				this,
				getString(this.group == 1 ? R.string.msg_all_delete_group_notify
						: this.group == 5 ? R.string.msg_all_delete_club_notify
						: R.string.msg_all_delete_friend_notify, name),
				"",
				getString(R.string.delete_btn),
				getString(R.string.cancel_btn), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						new ClearChatMessagesTask(group, gfId, 1, uiHandler, 1015).start();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Asks before deleting id at position, or several ids when all is set; the task replies as
	 * code 1016.
	 */
	public void confirmDeleteMsg(final int position, final String id, final boolean all) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.showResDialog(this,
				R.string.msg_delete_notify, 0, R.string.delete_btn,
				R.string.cancel_btn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						new DeleteMessageTask(id, position, all ? 1 : 0, group, gfId, uiHandler, 1016).start();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Listener callback that asks before deleting a single row.
	 */
	@Override
	public void onFinish(int position, String id) {
		confirmDeleteMsg(position, id, false);
	}

    /**
     * Keeps the input panel in step with the text. In group chats it opens the member picker when
     * one '@' is typed at the end, meaning the length grew, one character was inserted and the
     * last one is '@'. Typing '@' in the middle or pasting several characters does not open it.
     */
    public class ChatTextWatcher implements TextWatcher {
		int mOldLength;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Length before the change, used to tell an insertion from a deletion.
			mOldLength = s.length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			chatEditView.onPanelChanged();
			if (group == 1) {
				if(s.length() > mOldLength && count == 1 && s.charAt(s.length() - 1) == '@') {
					Intent intent = new Intent();
					intent.putExtra("crowd_id", gfId );
					intent.putExtra("gfid", AppState.userId);
					intent.setClass(ChatActivity.this, GroupMemberSelectActivity.class);
					ChatActivity.this.startActivityForResult(intent, 1008);
				}
			}
		}

        @Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Passes results on to ResultReceiver unchanged; with a null Handler they are delivered on the
	 * sending thread.
	 */
	public class MyResultReceiver extends ResultReceiver {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
		}

		protected MyResultReceiver() {
			super((Handler) null);
		}
	}

	/**
	 * For a group-2 event while a group chat is open, the result is whether gfid is a member of
	 * that group. Otherwise both numbers must match the open chat.
	 */
	@Override
	public boolean canAccessChat(int group, int gfid) {
		if (group == 2 && this.group == 1) {
			return ChatDao.hasCrowdMember( ChatActivity.this, gfid, gfId);
		}
		return group == this.group && gfid == this.gfId;
	}

	/**
	 * Only codes 12, 13, 14, 18, 19 and 20 are posted; any other code is ignored.
	 */
	@Override
	public void sendUiMessage(int what) {
		switch (what) {
			case 12:
				uiHandler.sendEmptyMessage(12);
				break;
			case 13:
				uiHandler.sendEmptyMessage(13);
				break;
			case 14:
				uiHandler.sendEmptyMessage(14);
				break;
			case 18:
				uiHandler.sendEmptyMessage(18);
				break;
			case 19:
				uiHandler.sendEmptyMessage(19);
				break;
			case 20:
				uiHandler.sendEmptyMessage(20);
				break;
			default:
				break;
		}
	}

	private void onHistoryLoaded(ArrayList entities) {
	}
}
