/*
 * Lets the user pick projects from a locally stored list, indexed by a letter side bar, and
 * returns the chosen ids and names to the caller. onCreate reads the already chosen id strings
 * from the launching intent, shows a wait dialog and starts loadProjectsTask on a background
 * thread. That task fills projects, marks the preselected ones and sends message 1, and the
 * handler then builds the adapter on the UI thread. The "more" button builds the result before
 * finishing, while back finishes without setting one.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter2.ClubProjectAdapter;
import app.text.FormatUtils;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class ClubProjectActivity extends MyBaseActivity {
	private final String logTag = ClubProjectActivity.class.getSimpleName();

	ListView listView;
	Button confirmButton;
	Thread loadThread;
	ClubProjectAdapter projectAdapter;
	ArrayList<ClubProject> projects = new ArrayList();
	ArrayList<String> selectedIds = new ArrayList();

	private SideBar sideBar;
	int selectedCount = 0;

	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.more:
				buildSelectionResult();
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on the load thread before the adapter exists. Each project is matched against the
	 * parsed selected ids, and the inner loop breaks on the first match, so a duplicate id counts
	 * a project once. Example: projects 3, 5 and 7 with selectedIds "5" and "7" gives
	 * selectedCount 2.
	 */
	public void markSelectedProjects() {
		for (int i = 0; i < projects.size(); i++) {
			// selectedIds is null when the caller passed no "project_id" extra.
			if (selectedIds != null)
				for (int j = 0; j < selectedIds.size(); j++) {
					int intproject_id = FormatUtils.parseInt(selectedIds.get(j));
					if (projects.get(i).getId() == intproject_id) {
						projects.get(i).setSelection(true);
						selectedCount++;
						break;
					}
				}
		}
	}

	/**
	 * Only selected projects with non-null sort letters are counted. The separators go before
	 * every item but the first, so ids 3 and 7 titled A and B give "3,7" and "A、B".
	 */
	public void buildSelectionResult() {
		StringBuffer ps = new StringBuffer();
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < projects.size(); i++) {
			if (projects.get(i).getSortLetters() != null) {
				if (projects.get(i).isSelection()) {
					if (ps.length() > 0) {
						ps.append(",");
						names.append("、");
					}
					ps.append(projects.get(i).getId());
					names.append(projects.get(i).getTitle());
				}
			}
		}

		// With nothing selected, setResult is not called here.
		if (ps.length() > 0) {
			// The launching intent is reused as the result, so its other extras go back with it.
			Intent returnIntent = getIntent();
			returnIntent.putExtra("project_id", TextHelper.splitToList(ps.toString(), ",", true));
			returnIntent.putExtra("project_name", names.toString());
			setResult(RESULT_OK, returnIntent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.personal_favorite);
		// This list is both the input for marking and the list cleared in onDestroy.
		selectedIds = getIntent().getStringArrayListExtra("project_id");

		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		title.setText(R.string.select_project);

		confirmButton = (Button) findViewById(R.id.more);
		confirmButton.setText(R.string.ok_btn);
		confirmButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		confirmButton.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
		confirmButton.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.gray_content);
		confirmButton.setPadding(15, 10, 15, 10);
		confirmButton.setVisibility(View.VISIBLE);

		listView = (ListView) this.findViewById(R.id.favorite_list);

		TextView text = (TextView) findViewById(io.dcloud.base.R.id.select_text);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView(text);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The first character of the touched letter is mapped to a list position, and -1
				// means no project has that section.
				int position = projectAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		dialog = DialogUtil.showWaitDialog(this);
		loadThread = new Thread(loadProjectsTask);
		loadThread.start();
	}


	public Runnable loadProjectsTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs off the UI thread, so the adapter is only built in the handler after
				// projects is complete.
				ArrayList tempList = ProjectDb.queryProjects(ClubProjectActivity.this, false, true);
				if (tempList != null) {
					projects.addAll(tempList);
					// Only the temporary list is cleared; the items already copied into projects
					// stay.
					tempList.clear();
					markSelectedProjects();
					handler.sendEmptyMessage(1);
				}
				// Not reached if the query throws, and then no message is sent, so the wait dialog
				// stays up.
				loadThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				AppState.logEvent(logTag, logTag + "--- handler msg->" + msg.what);

				switch (msg.what) {
					case 0:
						if (dialog != null)
							dialog.dismiss();
						// msg.obj must be a String here.
						DateTimeUtils.showToastText(ClubProjectActivity.this, (String) msg.obj);
						break;
					case 1:
						if (dialog != null)
							dialog.dismiss();

						projectAdapter = new ClubProjectAdapter(ClubProjectActivity.this, logTag, projects, handler);
						listView.setAdapter(projectAdapter);

						// Passes the count found during marking to the adapter.
						projectAdapter.selectedCount = selectedCount;
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (projectAdapter != null)
			projectAdapter.clearCache();
		projects.clear();
		if (selectedIds != null)
			selectedIds.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
