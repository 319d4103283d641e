/*
 * Lets the user pick favorite projects from a list loaded off the UI thread and returns the picks
 * to the caller. onCreate reads the already chosen IDs from the "favorite" extra, shows a wait
 * dialog and starts loadRunnable, which reads ProjectDb, marks matching projects through
 * updateSelection and posts message 1. The handler then builds the FavoriteProjectAdapter on the
 * UI thread, passing it the handler and the preloaded count, and refreshes the button text on
 * message 2. Pressing the confirm button calls collectSelection, which sets the activity result
 * before finish.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.home.menu.FavoriteProjectAdapter;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class PersonalFavoriteActivity extends MyBaseActivity {
	private SideBar sideBar;
	private final String logTag = "PersonalDigitalActivity";
	Button okButton;
	ListView listView;
	FavoriteProjectAdapter adapter;
	/**
	 * Shared between the loader thread and the UI thread; the loader's writes and onDestroy's
	 * clearing both hold this list's own lock.
	 */
	ArrayList projects = new ArrayList();
	Thread loadThread;
	ArrayList selectedIds = new ArrayList();
	/**
	 * Counts the projects marked from selectedIds during loading; it seeds adapter.selectedCount,
	 * and after that the button reads the adapter's count instead.
	 */
	int selectedCount = 0;

	 @Override public void LoginClick(View view) { switch (view.getId()) {
	 case R.id.back: finish();break;
	 case R.id.more:
	 	// The result must be set before finish, or the caller would not receive the "favor" extra.
	 	collectSelection();
	 	finish();
		break; } }

	public Runnable loadRunnable=new Runnable() {
		@Override public void run() { try { ArrayList list = ProjectDb.queryProjects(PersonalFavoriteActivity.this, false, true);
			if(list!=null) {
				synchronized (projects) {
					// The query result is appended rather than assigned and the temporary list
					// emptied; marking runs inside the same lock, so onDestroy cannot clear the
					// list midway.
					projects.addAll(list); list.clear();
					updateSelection();
				}
				// Message 1 moves the adapter and view setup to the UI thread, since views must
				// not be touched from this thread.
				handler.sendEmptyMessage(1);
			}
			loadThread = null; } catch (Exception e) { e.printStackTrace(); } } };

	/**
	 * Marks each project whose numeric ID appears in selectedIds; for selectedIds ["3","7"] and a
	 * project with id 7, the second entry matches, setSelection(true) runs and selectedCount
	 * becomes 1. The break stops at the first match, so a project is counted once even if its ID
	 * is listed twice. A null selectedIds marks nothing.
	 */
	public void updateSelection(){
		for (int i = 0; i < projects.size(); i++) {
			if(selectedIds==null) continue;
			for (int j = 0; j < selectedIds.size(); j++) {
				int selectedId = FormatUtils.parseInt((String) selectedIds.get(j));
				if(((ClubProject)projects.get(i)).getId()==selectedId){
					((ClubProject)projects.get(i)).setSelection(true);
					selectedCount++;
					break;
				}
			}
		}
	}
	/**
	 * Joins the chosen projects as "id:title" pairs separated by "|", skipping any without sort
	 * letters; ids 3 "Swim" and 7 "Run" give "3:Swim|7:Run", and no choice gives an empty string.
	 */
	public void collectSelection(){
		String favor = "";
		for (int i = 0; i < projects.size(); i++) {
			if(((ClubProject)projects.get(i)).getSortLetters()==null) continue;
			if(((ClubProject)projects.get(i)).isSelection()){
				if(!favor.equals("")) favor +="|";
				favor +=((ClubProject)projects.get(i)).getId()+":"+((ClubProject)projects.get(i)).getTitle();
			}
		}
		Intent intent = new Intent();
		intent.putExtra("favor",favor);
		setResult(RESULT_OK,intent);
	}

	public Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) { try { AppState.logEvent(logTag, logTag + "--- handler msg->" + msg.what);
			switch (msg.what) {
				case 0: //数据加载错误
					if (dialog != null) dialog.dismiss();
					String content = (String) msg.obj;
					DateTimeUtils.showToastText(PersonalFavoriteActivity.this, content);
					break;
				case 1:
					if (dialog != null) dialog.dismiss();
					adapter = new FavoriteProjectAdapter(PersonalFavoriteActivity.this, logTag, projects, handler);
					// The adapter continues counting from the picks restored during loading.
					adapter.selectedCount = selectedCount;
					okButton.setText(getString(R.string.ok_num_btn,selectedCount,10));
					listView.setAdapter(adapter);
					break;
				case 2: //选中项目
					okButton.setText(getString(R.string.ok_num_btn,adapter.selectedCount,10));
					break;
			} super.handleMessage(msg); } catch (Exception e) { } } };
			
	@Override
	protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_favorite);
		selectedIds = getIntent().getStringArrayListExtra("favorite");
		TextView title = (TextView)findViewById(androidx.media.R.id.title);
		title.setText(R.string.mine_favorite_title);
		okButton = (Button)findViewById(R.id.more);
		okButton.setText(R.string.ok_btn);
		okButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		okButton.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
		okButton.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.gray_content);
		okButton.setPadding(15, 10, 15, 10);
		okButton.setVisibility(View.VISIBLE);
		listView = (ListView)findViewById(R.id.favorite_list);
		TextView selectText = (TextView) findViewById(io.dcloud.base.R.id.select_text);
		sideBar = (SideBar) findViewById(R.id.sidrbar);

		sideBar.setTextView(selectText);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no project starts with that letter, and
				// the list then stays where it is.
				if(position != -1){
					listView.setSelection(position);
				}
			}
		});

		dialog = DialogUtil.showTimedWaitDialog(this,"",false);
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}

	@Override
	protected void onDestroy() { super.onDestroy();
		if(adapter!=null) adapter.clearCache();
		// Cleared under the same lock the loader uses, so a late load cannot interleave with the
		// clearing.
		synchronized (projects) {
			projects.clear();
			if(selectedIds!=null) selectedIds.clear();
		}
	}

	@Override
	protected void onResume() { super.onResume(); }
}
