/*
 * Lets the user pick files to send to one chat target, either from earlier chat file messages
 * (view_pos 0) or by browsing device storage from currentPath. onRetry starts loadRunnable on a
 * worker thread, which posts its list to handler as what 0. A what 2 message with a folder path
 * moves into that folder and reloads. The search screen is opened with request 1038 and its
 * selection is copied back in onActivityResult. The send dialog returns the chosen files and the
 * typed explanation to the caller through setResult.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.bean.FileSelectInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.MediaLoader;
import cn.pelranor.zsyl.qmdd.tool.picture.ImageBean;
import cn.pelranor.zsyl.qmdd.tool.picture.TextListAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import java.util.ArrayList;

import app.image.ImageCache;
import app.ui2.PermissionUtil;
import app.widget.FileSelectAdapter;

public class FileSelectActivity extends NetworkTipsBaseActivity {
	private final String tag = FileSelectActivity.class.getSimpleName();
	public FileSelectAdapter fileAdapter;
	int page = 0;
	FileSelectInfo selectInfo = new FileSelectInfo();
	private ListView listView;
	int gfId;
	int welteTec;
	String iconUrl;
	String gfName;
	Button selectTypeButton;
	int group = 0;
	/**
	 * Stays "" for the chat-file source. For the storage source it starts at storageRoot and
	 * follows folder navigation.
	 */
	String currentPath = "";
	Thread loadThread;
	public Context context;
	String storageRoot;
	/**
	 * These flags make the storage permission request and the all-files settings screen run at
	 * most once per activity instance.
	 */
	boolean permissionWarned = false;
	boolean allFilesRequested = false;
	TextListAdapter typeAdapter;

	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.sel_type:
				showTypePopup();
				break;
			case R.id.header_search_view: {
				Intent intent = new Intent(context, FileSelectSearchActivity.class);
				intent.putParcelableArrayListExtra("file", fileAdapter.getSelectedFiles());
				intent.putExtra("page", selectInfo.view_pos);
				intent.putExtra("path", currentPath);
				// The search screen gets the same total_sel limit this screen
				// received.
				intent.putExtra("total_sel", selectInfo.total_sel);
				// The result arrives in onActivityResult under the same request code 1038.
				startActivityForResult(intent, 1038);
			}
			break;
			case R.id.more:
				showSendDialog(fileAdapter.getSelectedFiles());
				break;
		}
	}

	/**
	 * Filled on the first showTypePopup call, and reused by typeAdapter afterwards.
	 */
	ArrayList typeNames = new ArrayList();
	private Runnable loadRunnable = new Runnable() {
		public void run() {
			// view_pos 0 lists chat file messages. Any other position lists the entries of
			// currentPath on storage.
			if(selectInfo.view_pos == 0) {
				ArrayList list = ChatDao.loadFileMessages();
				handler.sendMessage(handler.obtainMessage(0, list));
			} else {
				ArrayList list = MediaLoader.listFiles(currentPath, "", null);
				handler.sendMessage(handler.obtainMessage(0, list));
			}
			// A null loadThread means no load is running. handleCustomMessage's folder navigation
			// relies on this.
			loadThread = null;
		}
	};
	@Override
	public void handleCustomMessage(Message msg) {
		switch(msg.what) {
			case 0:
				if(dialog != null)
					dialog.dismiss();
				if(msg.obj != null) {
					ArrayList list = (ArrayList)msg.obj;
					fileAdapter.setList(list);
				}
				// An empty result shows state 2 with a "no files" text. Otherwise state 0 shows
				// the list.
				if(fileAdapter.items.size() == 0)
					showStateWithTextRes(2, R.string.im_share_msg_file_search_none);
				else
					showState(0);
				break;
			case 2:
				if(dialog != null)
					dialog.dismiss();
				// Navigation is ignored while a load is still running, or when the message carries
				// no path string.
				if(loadThread == null && msg.obj != null && (msg.obj instanceof String)) {
					// remember the scroll position of the folder being left
					fileAdapter.imageCache.put(currentPath, listView.getFirstVisiblePosition());
					currentPath = msg.obj.toString();
					// The folder being entered starts at position 0 in imageCache, which here maps
					// paths to scroll positions.
					fileAdapter.imageCache.put(currentPath, 0);
					dialog = DialogUtil.showWaitDialog(this);
					loadThread = new Thread(loadRunnable);
					loadThread.start();
				}
				break;
		}
	}

	@Override
	public void onRetry() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}

	public PopupWindow showTypePopup() {
		PopupWindow popup = ChannelFactory.showBottomListCancel(this, true);
		// The two source names and their adapter are built once and kept for later popups.
		if(typeNames.size() == 0) {
			typeNames.add(getString(R.string.im_share_msg_chat_file));
			typeNames.add(getString(R.string.im_share_msg_file_phone));
			typeAdapter = new TextListAdapter(this, typeNames);
		}
		ListView listView = (ListView)popup.getContentView().findViewById(R.id.listview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(params);
		listView.setAdapter(typeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				// Picking the source already shown only closes the popup, with no reload.
				if(position == selectInfo.view_pos)
					return;
				currentPath = position == 0? "" : storageRoot;
				selectInfo.view_pos = position;
				selectTypeButton.setText((String) typeNames.get(position));
				// Only the chat-file source allows checking items, and switching sources reloads
				// through onRetry.
				fileAdapter.setCheckable(position == 0);
				onRetry();
			}
		});
		return popup;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing or empty "file" list from the search screen leaves the current selection
		// untouched.
		if (resultCode == RESULT_OK && data != null && requestCode == 1038) {
			ArrayList<ImageBean> results = data.getParcelableArrayListExtra("file");
			if(results != null &&  results.size() > 0)
			{
				ArrayList<ImageBean> selected = data.getParcelableArrayListExtra("file");
				fileAdapter.setSelectedFiles(selected);
			}
		}
	}
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_sel_right_btn);
		addHeadView(R.layout.header_search_button);
		setContentLayout(R.layout.normal_listview_none_divider);
		context = this;
		Intent intent = getIntent();
		page = intent.getIntExtra("page", 0);
		// The selection limit defaults to 1 when the caller gives none, and is passed on to the
		// search screen.
		selectInfo.total_sel = intent.getIntExtra("total_sel", 1);
		group = intent.getIntExtra("group", 0);
		gfId = intent.getIntExtra("gfid", 0);
		iconUrl = intent.getStringExtra("icon_url");
		gfName = intent.getStringExtra("gf_name");
		welteTec = intent.getIntExtra("gf_account", 0);

		selectTypeButton = (Button)findViewById(R.id.sel_type);
		selectInfo.more = (Button)findViewById(R.id.more);
		selectInfo.more.setText(R.string.send_btn);

		listView = (ListView)findViewById(R.id.normal_listview);
		fileAdapter = new FileSelectAdapter(this, handler, selectInfo);
		listView.setAdapter(fileAdapter);
		storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The first load uses view_pos's initial value, so the chat-file list comes first.
		onRetry();
	}

	protected void onDestroy() {
		if(fileAdapter != null)
			fileAdapter.release();
		// Both the adapter and the shared selectInfo are released before the base class is
		// destroyed.
		selectInfo.destroy();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Once requestPermissionList reports false, later resumes skip the request.
		if(!permissionWarned && !PermissionUtil.requestPermissionList(this, PermissionUtil.getStoragePermissions(), getString(R.string.set_permission_STORAGE)))
			permissionWarned = true;
		String state = Environment.getExternalStorageState();
		// On Android 11 and later without all-files access, the system settings page for this
		// package is opened. It is opened only once per instance, even if access is still missing
		// afterwards.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && !allFilesRequested && !Environment.isExternalStorageManager()) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, 900);
			allFilesRequested = true;
		}
	}
	public void showSendDialog(final ArrayList files) {
		// With nothing selected, a hint toast is shown and no dialog opens.
		if(files == null || files.size() == 0) {
			DateTimeUtils.showToastResource(this, R.string.im_share_msg_file_sel_notify);
			return;
		}
		if(dialog != null)
			dialog.dismiss();
		dialog = DialogUtil.showShareMessageDialog(this);
		ImageView iconView = (ImageView)dialog.findViewById(R.id.icon);
		TextView nameView = (TextView)dialog.findViewById(R.id.name);
		TextView desView = (TextView)dialog.findViewById(R.id.content);
		final EditText explain = (EditText)dialog.findViewById(R.id.edit_normal);
		ImageCache.showPicture(fileAdapter.cacheKeys, iconView, iconUrl, fileAdapter.thumbSize, fileAdapter.thumbSize);
		nameView.setText(gfName);
		// Several files show a count. A single file shows its folderName field.
		desView.setText(files.size() > 1 ?
				getString(R.string.im_share_msg_file_num, files.size())
				: getString(R.string.im_share_msg_file, ((ImageBean)files.get(0)).folderName));
		dialog.findViewById(R.id.to_detail_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With several files, the detail link opens a list screen. With one file, it opens
				// that file directly.
				if(files.size() > 1) {
					Intent intent = new Intent(FileSelectActivity.this, FileSelectShowListActivity.class);
					intent.putParcelableArrayListExtra("file", files);
					startActivity(intent);
				} else {
					fileAdapter.openFile((ImageBean) files.get(0));
				}
			}
		});
		dialog.findViewById(R.id.ok_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The caller receives the same files list plus the explanation text, and the
				// screen then closes.
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("file", files);
				intent.putExtra("explain", explain.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		dialog.findViewById(R.id.cancel_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
