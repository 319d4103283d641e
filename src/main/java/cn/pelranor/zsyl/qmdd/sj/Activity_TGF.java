/*
 * Shows a member's profile page for the user id carried by the launching intent. A worker thread
 * loads cached profile JSON, then fresh data from the server, and passes each result to the UI
 * through handler message 0, which calls bindUser to fill the header views and a form of typed
 * info rows. Message 1 restarts loading. The buttons open chat, a friend request, profile
 * settings, a background picker or an avatar preview, depending on whether the id is the logged-in
 * user and whether a friendship exists. A static reference lets other code ask a live page to
 * reload.
 */
package cn.pelranor.zsyl.qmdd.sj;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.bean.UserBean;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.personal.PersonalRegistrationActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.xq.PersonCareerActivity;
import cn.pelranor.zsyl.qmdd.xq.PhotoPictrue;
import app.connection.JsonHelper;
import app.api.ImServerApi;
import app.api.JsonBeanUtil;
import app.contacts.ListCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_TGF extends NetworkTipsBaseActivity implements ListCallback {
	/**
	 * Set in onCreate and cleared in onDestroy, so reloadIfActive reaches only a page that has not
	 * been destroyed.
	 */
	private static ListCallback instance;
	public final String tag = Activity_TGF.class.getSimpleName();
	Bitmap bitmap;
	ImageView backgroundView;
	ImageView avatar;
	TextView nameView;
	TextView contentView;
	LinearLayout infoLayout;
	Button moreButton;
	Button addButton;
	Resources resources;
	UserBean user = null;
	String avatarUrl = "";

	/**
	 * Passed to every ImageCache request for the avatar and the background.
	 */
	ArrayList<String> requestTags = new ArrayList<String>();

	int friendId;
	int imageHeight;
	boolean isFriend = false;
	String crowdName;
	String friendMemo;
	int addType = 0;
	int addPosition = 0;

	View addView;

	// List
	BaseTypeFormAdapter infoAdapter;
	ArrayList<BaseTypeInforBean> infoItems = new ArrayList<BaseTypeInforBean>();
	/**
	 * Maps each row's type key to its position in infoItems and is built once in onCreate. Every
	 * key looked up later (mood_pic, registration_dates) must exist in the member_information_json
	 * template, because the returned Integer is unboxed.
	 */
	HashMap<String, Integer> keyIndex = new HashMap<String, Integer>();

	/**
	 * Acts as a token for the current load. The runnable publishes data only while this still
	 * equals its own thread, onNewIntent nulls it so a running load is discarded, and onRetry
	 * refuses to start while it is non-null.
	 */
	Thread loadThread;
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// Load Cache
			final int id = friendId;
			String cache = ChatDao.loadJsonBaseByTag(Activity_TGF.this, id,
					"user_info", "");
			// Cached data is used only if this run is still current. isshow is forced to 0, so
			// bindUser hides the mood picture of other users until fresh server data says
			// otherwise.
			if (cache.length() > 0 && loadThread == Thread.currentThread()) {
				org.json.JSONObject jReader = JsonHelper.parseJsonObject(cache);
				JsonHelper.putSafe(jReader, "isshow", 0);
				infoItems = BaseTypeUtil.parseBaseTypes(
						getString(R.string.member_information_json), jReader);
				handler
						.sendMessage(handler.obtainMessage(0));
			}
			// This is a blocking network call. If the run was superseded while it waited, the
			// result is dropped and nothing is posted.
			UserBean fetched = ImServerApi.fetchUserInfo(id);
			if (loadThread != Thread.currentThread()) {
				return;
			}
			// On failure user becomes null, but message 0 is still sent so the wait dialog is
			// dismissed. bindUser then changes no views.
			user = fetched;
			if (user != null) {
				org.json.JSONObject jsonUser = JsonBeanUtil.toJsonObject(user);
				infoItems = BaseTypeUtil.parseBaseTypes(
						getString(R.string.member_information_json), jsonUser);
				ChatDao.saveJsonData(id, "user_info", "", jsonUser.toString());
			}
			handler
					.sendMessage(handler.obtainMessage(0));
			// Clearing the token lets the next onRetry start a new load.
			loadThread = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.sj_member_information);

		TextView titleView = (TextView) this.findViewById(cn.pelranor.zsyl.R.id.title);
		titleView.setText(R.string.friend_data);
		instance = this;
		resources = this.getResources();
		moreButton = (Button) this.findViewById(R.id.more);
		moreButton.setVisibility(View.GONE);

		styleButton(moreButton, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid,
				cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title,
				R.string.more2);

		backgroundView = (ImageView) findViewById(R.id.infor_bg);
		avatar = (ImageView) this.findViewById(R.id.infor_icon);
		nameView = (TextView) this.findViewById(R.id.infor_name);
		contentView = (TextView) this.findViewById(R.id.infor_content);
		infoLayout = (LinearLayout) this.findViewById(R.id.information_show);
		infoAdapter = new BaseTypeFormAdapter(infoLayout, this, new ItemClickListener() {
			@Override
			public void onItemClick(int parentIndex, int index) {
				// The row state decides the action: 51 opens the career page for this friend.
				int typeState = infoAdapter.items.get(index).getState();

				// The registration row opens its own screen, and only when checkLogin(false)
				// passes.
				if (index == keyIndex.get("registration_dates")) {
					if (checkLogin(false)) {
						Intent intent = new Intent();
						intent.setClass(Activity_TGF.this, PersonalRegistrationActivity.class);
						intent.putExtra("title", infoAdapter.items.get(index).getType_title());
						startActivity(intent);
					}
				} else {
					if (typeState == 51) {// career
						Intent intent = new Intent();
						intent.setClass(Activity_TGF.this,
								PersonCareerActivity.class);
						intent.putExtra("f_gfid", friendId);
						Activity_TGF.this.startActivity(intent);
					}
				}
			}
		});
		// All margins are multiples of the shared spacing unit.
		infoAdapter.setLayoutOptions(8 * spacing, spacing, 0);
		infoAdapter.setDividerWithMargins((int) (0.5 * AppState.screenScale),
				cn.pelranor.zsyl.qmdd.zxing.R.color.dark_line,
				spacing, 0);

		// The rows are built before any user data exists, so the key-to-position map below can be
		// filled from the template order.
		infoItems = BaseTypeUtil.parseBaseTypes(getString(R.string.member_information_json),
				JsonBeanUtil.toJsonObject(user));
		int index1 = 0;
		for (BaseTypeInforBean item : infoItems) {
			keyIndex.put(item.getType_key(), index1);
			index1++;
		}
		// Both rows start hidden, and bindUser decides their visibility once data arrives.
		int index = keyIndex.get("mood_pic");
		infoItems.get(index).setHide_set(true);
		int index2 = keyIndex.get("registration_dates");
		infoItems.get(index2).setHide_set(true);
		infoAdapter.setItems(infoItems);

		// 添加按钮
		addView = this.findViewById(R.id.add_view);
		// Stays hidden until bindUser shows it for another user's profile.
		addButton = (Button) this.findViewById(androidx.appcompat.R.id.add);
		addButton.setVisibility(View.GONE);

		loadFromIntent(getIntent());
	}

	private void loadFromIntent(Intent intent) {
		// Add types 3 and 4 select the greeting text sent with a friend request; type 3 also reads
		// the crowd name.
		addType = intent.getIntExtra("add", 0);
		addPosition = intent.getIntExtra("add_position", 0);
		// gfid may arrive as an int or as a string. An int value of 0 triggers the string parse.
		friendId = intent.getIntExtra("gfid", 0);
		if (friendId == 0) {
			friendId = FormatUtils.parseInt(intent.getStringExtra("gfid"));
		}
		if (addType == 3) {
			crowdName = intent.getStringExtra("crowd");
		}
		// An empty url only sizes the background view and starts no image download.
		loadBackground("");
		refreshAvatar();
		onRetry();
	}

	@Override
	public void onRetry() {
		// Ignored while a load is running, so repeated refresh requests do not start parallel
		// threads.
		if (loadThread != null)
			return;

		// Any earlier wait dialog is dismissed first, so only one is ever shown.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Nulling the token invalidates the running load and allows onRetry in loadFromIntent to
		// start a new one at once.
		loadThread = null;
		user = null;
		loadFromIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the user's own profile, an avatar changed elsewhere and stored in AppState.userIcon
		// is picked up when the page resumes.
		if (friendId == AppState.userId
				&& !avatarUrl.equals(AppState.userIcon)) {
			avatarUrl = AppState.userIcon;
			if (user != null) {
				user.setTX(avatarUrl);
			}
			refreshAvatar();
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		user = null;
		backgroundView = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;

		// Cases fall through on purpose: every handled result refreshes the background
		switch (requestCode) {
			// Request 1010 returns from the settings screens opened by the more button, 1021 from
			// the friend request, and 1005 from the background picker.
			case 1010:
				returnResult = true;// 信息编辑后back刷新标题活动
				onRefresh2();
			case 1021:
				returnResult = true;
			case 1005:
				if (AppState.userId == friendId) {
					user.setIcon_bg(AppState.myIconBg);
					loadBackground(AppState.myIconBg);
				}
				break;
		}
	}

	@Override
	protected boolean closeActivity(boolean gesture) {
		// When a result was marked, the caller receives the current display name as noteName.
		if (returnResult && user != null) {
			Intent data = new Intent();
			data.putExtra("noteName", user.getShowName());
			setResult(RESULT_OK, data);
		}
		// finish is called only for non-gesture closes; the return value echoes the gesture flag.
		if (!gesture)
			finish();
		return gesture;
	}

	@Override
	public void LoginClick(View v) {
		// Until a user is loaded, only the back button responds, because every other branch reads
		// user.
		if (user == null && v.getId() != R.id.back) {
			return;
		}
		switch (v.getId()) {
			case R.id.back: // 返回
				closeActivity(false);
				break;
			case R.id.infor_bg:
				// Only the user's own background can be changed, and only while external storage
				// is mounted.
				if (AppState.userId != friendId)
					break;

				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					Intent intent = new Intent();
					intent.setClass(this, PhotoPictrue.class);
					intent.putExtra("gfid", AppState.userId);
					startActivityForResult(intent, 1005);
				}
				break;
			case R.id.more: // 更多
				// The own profile opens the detail editor. Another user's profile opens the mode
				// screen with that friend's memo, visibility and share/report flags. Both use
				// request 1010, so a reload follows on success.
				if (AppState.userId == friendId) {
					Intent intent = new Intent(this, MyInformationDetailActivity.class);
					startActivityForResult(intent, 1010);
				} else {
					Intent intent = new Intent();
					intent.putExtra("gfid", friendId);
					intent.putExtra("account", user.getGF_ACCOUNT());
					intent.putExtra("name", user.getGF_NAME());
					intent.putExtra("tx", user.getTX());
					intent.putExtra("friend_memo", user.friend_memo);
					intent.putExtra("is_look", user.look_his);
					intent.putExtra("is_show", user.show_mine);
					intent.putExtra("share_type", user.share_type);
					intent.putExtra("report_type", user.report_type);
					intent.setClass(this, ModeActivity.class);
					startActivityForResult(intent, 1010);
				}
				break;
			case androidx.appcompat.R.id.add: // 好友按钮
				// An existing friend opens chat; otherwise a friend request is prepared below.
				if (isFriend) {
					Intent intent = new Intent();
					intent.putExtra("gfid", friendId);
					intent.putExtra("name", user.getGF_NAME());
					intent.putExtra("account", user.getGF_ACCOUNT());
					intent.putExtra("tTX", "");
					intent.putExtra("icon", user.getTX());
					intent.putExtra("fromClass", tag);
					intent.setClass(this, ChatActivity.class);
					startActivity(intent);
				} else {
					if (friendId != AppState.userId) {
						if (isFriend) {
							DateTimeUtils.showToastObject(this, getString(R.string.has_been_your_friend, user.getGF_NAME()));
						} else if (friendId == AppState.userId) {
							DateTimeUtils.showToastObject(this, getString(R.string.cannot_addself, user.getGF_NAME()));
						} else {
							Intent intent = new Intent();
							String addMsg = getString(R.string.add_friend_by_search);
							// With add type 3 the greeting includes the crowd name from the
							// intent; type 4 uses another fixed string; any other type uses the
							// search greeting.
							if (addType == 3) {
								addMsg = getString(R.string.add_friend_by_crowd, crowdName);
							} else if (addType == 4) {
								addMsg = getString(R.string.add_friend_by_ewm);
							}
							intent.putExtra("add_msg", addMsg);
							intent.putExtra("gfid", friendId);
							intent.putExtra("name", user.getGF_NAME());
							intent.putExtra("account", user.getGF_ACCOUNT());
							intent.putExtra("age", user.getAGE());
							intent.putExtra("countries", user.getCOUNTRY());
							intent.putExtra("province", user.getPROVINCE());
							intent.putExtra("icon", user.getTX());
							intent.putExtra("swx", user.getSEX());
							intent.setClass(this, FriendApplyActivity.class);
							startActivityForResult(intent, 1021);
						}
					}
				}
				break;
			case R.id.infor_icon:
				Intent intent = new Intent();
				intent.setClass(this, IconPreview.class);
				intent.putExtra("gfid", friendId);
				intent.putExtra("icon", user.getTX());
				startActivity(intent);
				break;
		}

	}

	/**
	 * Runs from handler message 0 and does nothing while user is null. It stores the avatar in
	 * ChatDao, refreshes the header, sets row visibility and chooses which buttons to show.
	 */
	public void bindUser() {
		if (user != null) {
			ChatDao.updateUserIcon(friendId, user.getTX());
			avatarUrl = user.getTX();
			refreshAvatar();
			loadBackground(user.getIcon_bg());
			nameView.setText(user.getGF_NAME());
			StringBuffer buffer = new StringBuffer();
			// A parsed sex of 0 shows the female label and any other value the male label; for
			// example "1" gives male.
			if (FormatUtils.parseInt(user.getSEX()) == 0) {
				buffer.append(getString(R.string.female));
			} else {
				buffer.append(getString(R.string.male));
			}
			buffer.append("  ");
			buffer.append(user.getAGE());

			buffer.append("  ");
			buffer.append(user.getCOUNTRY());
			buffer.append(user.getPROVINCE());
			buffer.append(user.getCITY());

			// contentView keeps its previous text when the joined text is blank.
			if (buffer.toString().trim().length() > 0) {
				contentView.setText(buffer);
			}

			// The mood picture shows on the user's own profile or when isshow is 1. The
			// registration rows show only on the user's own profile.
			infoItems.get(keyIndex.get("mood_pic")).setHide_set(friendId != AppState.userId && user.isshow != 1);
			infoItems.get(keyIndex.get("registration_dates")).setHide_set(friendId != AppState.userId);
			infoAdapter.setItems(infoItems);

			if (friendId == AppState.userId) { // 本人自己的资料
				addButton.setVisibility(View.GONE);
				moreButton.setVisibility(View.VISIBLE);
			} else {
				// Friendship is read from the local FriendDb, not from the server response.
				isFriend = FriendDb.isFriendWithKey(friendId);
				friendMemo = user.getFriend_memo();
				if (isFriend) {
					// A memo is shown before the real name, e.g. memo "Al" and name "Alan" give
					// "Al(Alan)".
					if (friendMemo != null && !friendMemo.equals("")) {
						nameView.setText(friendMemo + "(" + user.getGF_NAME() + ")");
					} else {
						nameView.setText(user.getGF_NAME());
					}
					addButton.setText(R.string.friend_chat);
					addButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.VISIBLE);
				} else {
					addButton.setText(R.string.friend_add);
					addButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
				}
				// Posted so addView has been laid out and has a height. Example: screenHeight
				// 1920, view height 1200 and spacing 10 give a top padding of 1920 - 1200 - 50 =
				// 670, which pushes the buttons toward the bottom. A pad of zero or less falls
				// back to spacing.
				addButton.post(new Runnable() {
					@Override
					public void run() {
						int top = spacing;
						int viewHeight = addView.getHeight();
						int maxHeight = AppState.screenHeight;
						int pad = maxHeight - viewHeight - spacing * 5;
						if (pad > 0) {
							top = pad;
						}
						addView.setPadding(spacing, top, spacing, spacing);
					}
				});
			}
		}
	}

	/**
	 * 刷新头像
	 */
	public void refreshAvatar() {
		// Falls back to the user's own avatar when no url has been set yet. The image is a square
		// 80 units wide, scaled by screenScale.
		if (avatarUrl.equals("") && user != null) {
			avatarUrl = user.getTX();
		}
		int tagWidth = (int) (80 * AppState.screenScale);
		ImageCache.loadCover(requestTags, avatarUrl, null, avatar,
				tagWidth, tagWidth, 2, false);
	}
	
	/**
	 * 加载背景图片
	 */
	public void loadBackground(String iconBg) {
		String url = FormatUtils.nullToEmpty(iconBg);
		// Keeps the background's aspect ratio at full screen width; float division avoids integer
		// truncation. Example: a screen width of 1080 with bgWidth 720 and bgHeight 400 gives a
		// scale of 1.5 and a height of 600.
		float scale = (float)AppState.screenWidth / AppState.bgWidth;
		imageHeight = (int) (AppState.bgHeight * scale);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
		backgroundView.setLayoutParams(params);
		backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (url.length() > 0)
			ImageCache.showPicture(requestTags, backgroundView, url,
					AppState.screenWidth, 0);
	}

	@Override
	public void handleCustomMessage(Message msg) {
		// Message 0 comes from the load worker and message 1 from onRefresh2.
		switch (msg.what) {
			case 0:
				bindUser();
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			case 1:
				onRetry();
				break;
		}
	}

	@Override
	public void onRefresh2() {
		// Queued as message 1 instead of calling onRetry directly, so any caller reaches onRetry
		// through handleCustomMessage.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onSearch(String msg) {
		onRefresh2();
	}

	/**
	 * Returns false when no page is alive, so the caller knows no reload was queued.
	 */
	public static boolean reloadIfActive() {
		if (instance == null) {
			return false;
		}
		instance.onRefresh2();
		return true;
	}
}
